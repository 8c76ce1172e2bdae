/*
 * Redirects legacy nav.jsp and opennav.jsp requests to a navigation view, passing on product,
 * locale and theme but no topic. The servlet path chooses between the shared /help tree and a
 * per-product /rhelp tree, and _startTab selects the index, search or contents view inside it.
 */
package com.ralnoro.doc.servlet.compatibility;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Implements parameters processing for the {@code nav.jsp} compatibility servlet <br> and <br>
 * {@code /compatibility/opennav.jsp}.
 */
public class NavJsp extends BaseCompatibilityServlet {
	private static final long serialVersionUID = 3256722875066364465L;

	protected void processParameters(HttpServletRequest request, Map parameters, StringBuffer errors) {
        processSelectedProductParameter(request, parameters, errors);    
        processLocaleParameter(request, parameters, errors);
        processThemeParameter(request, parameters, errors);        
    }

	protected void appendRedirectPath(HttpServletRequest request, StringBuffer redirectUrl) {
		String servletPath = request.getServletPath();
		// For opennav.jsp with saspid "a b" and _startTab=search, the path is
		// "/rhelp/a%20b/ui/search"; with no recognized tab it is the contents view.
		if (servletPath.equals("/compatibility/opennav.jsp")) {
			String pid = encodePathSegment(request.getParameter("saspid"));
			redirectUrl.append(computePathFromStartTabParameter(request, 
					"/rhelp/" + pid, 
					MessageFormat.format("/rhelp/{0}/ui/contents", pid)));
		} else {
			redirectUrl.append(computePathFromStartTabParameter(request, 
					"/help", "/help/ui/contents"));
		}
	}

	/**
	 * Spaces become "%20" rather than the form-style "+", so the value works as a path segment.
	 */
	private static String encodePathSegment(String value) {
		if (value == null) {
			return null;
		}
		try {
			return URLEncoder.encode(value, "UTF-8").replaceAll("\\+", "%20");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e.getMessage());
		}
	}
}
