/*
 * Stand-in for the outside web application library's servlet helpers: only the method the program calls.
 */
package com.ralnoro.webapp.servlet.util;

import javax.servlet.http.HttpServletRequest;

public final class ServletUtil
{
    private ServletUtil()
    {
    }

    /**
     * Absolute URL of a path within the request's web application: scheme://server[:port]/context/path.
     * The port is left out when it is the scheme's default (80 for http, 443 for https).
     */
    public static String buildFullURL(HttpServletRequest request, String path)
    {
        String scheme = request.getScheme();
        int port = request.getServerPort();
        StringBuilder url = new StringBuilder(scheme).append("://").append(request.getServerName());
        if (!((port == 80 && "http".equalsIgnoreCase(scheme)) || (port == 443 && "https".equalsIgnoreCase(scheme))))
        {
            url.append(':').append(port);
        }
        return url.append(request.getContextPath()).append(path).toString();
    }
}
