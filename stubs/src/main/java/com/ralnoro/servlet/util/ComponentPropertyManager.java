/*
 * Stand-in for the outside servlet utility library: per-session base URLs of component images
 * and styles, kept in the session under "sas_ComponentPropertyManager".
 */
package com.ralnoro.servlet.util;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class ComponentPropertyManager
{
    private static final String KEY = "sas_ComponentPropertyManager";

    private String imageLocation = "";
    private String styleLocation = "";

    public static ComponentPropertyManager getInstance(HttpServletRequest request)
    {
        HttpSession session = request.getSession();
        synchronized (session)
        {
            ComponentPropertyManager cpm = (ComponentPropertyManager) session.getAttribute(KEY);
            if (cpm == null)
            {
                cpm = new ComponentPropertyManager();
                session.setAttribute(KEY, cpm);
            }
            return cpm;
        }
    }

    public String getImageLocation()
    {
        return imageLocation;
    }

    public void setImageLocation(String imageLocation)
    {
        this.imageLocation = imageLocation;
    }

    public void setStyleLocation(String styleLocation)
    {
        this.styleLocation = styleLocation;
    }
}
