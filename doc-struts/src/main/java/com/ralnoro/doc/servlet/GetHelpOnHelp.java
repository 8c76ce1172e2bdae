package com.ralnoro.doc.servlet;

import com.ralnoro.doc.model.LocaleSupport;
import com.ralnoro.doc.struts.HttpHelpSession;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

/**
 * Serves help-on-help files stored per locale under /WEB-INF/HOH/. The session locale is tried
 * first, followed by its fallbacks.
 */
public class GetHelpOnHelp extends BasePrivateContentServlet {

    private static final long serialVersionUID = 4023145418486856937L;

    /**
     * the Help on Help root directory in the context.
     */
    private static final String HOH_CONTENT_PATH = "/WEB-INF/HOH/";

    /**
     * {@inheritDoc}
     */
    @Override
    protected InputStream lookupPrivateContent(HttpServletRequest request)
        throws ServletException, IOException {
        InputStream helpContentStream = null;
        // Any path with a ".." segment is answered as not found before any resource lookup.
        if (!isWithinContentPath(request.getPathInfo())) {
            return null;
        }
        // Locales are tried in lookthrough order, and the first one that holds the file wins. If
        // none has it, the result is null and the requester gets a 404.
        final Iterator i = LocaleSupport.getLookthruPath(this.getLocale(request)).iterator();
        while(i.hasNext()) {
            final Locale lookupLocale = (Locale)i.next();
            final String lookupPath = this.computePath(lookupLocale, request.getPathInfo());
            helpContentStream = this.getServletContext().getResourceAsStream(lookupPath);
            if(helpContentStream != null) {
                break;
            }
        }
        return helpContentStream;
    }
    
    /**
     * Gets the locale to show help on help for.
     * 
     * @param request HttpServletRequest -> the current request.
     * @return the locale.
     * @throws ServletException if the locale cannot be determined.
     */
    private Locale getLocale(final HttpServletRequest request)
        throws ServletException {
        Locale locale = null;
        final HttpHelpSession helpSession = HelpContext.getHelpSession(request);
        locale = helpSession.getLocale();
        if (locale == null) {
            throw new ServletException(
                RB.getStringResource(
                    "BaseHelpServlet.generic.unable.to.determine.the.locale.of.the.content.log"));
        }
        return locale;
    }

    /**
     * Builds the context resource path of a help on help file for a locale.
     *
     * @param lookupLocale the locale directory to look in.
     * @param filePath the requested file path.
     * @return the resource path.
     */
    private String computePath(final Locale lookupLocale, final String filePath) {
        // For example, locale fr_FR and "/index.htm" give "/WEB-INF/HOH/fr_FR/index.htm". The path
        // info brings its own leading slash.
        return new StringBuilder(HOH_CONTENT_PATH).append(lookupLocale.toString()).append(filePath).toString();
    }

    /**
     * Checks that a requested file path does not step out of its root directory.
     *
     * @param filePath the requested file path.
     * @return <code>true</code> if no path segment refers to a parent directory.
     */
    private static boolean isWithinContentPath(final String filePath) {
        if (filePath == null) {
            return true;
        }
        // Splits on both '/' and '\' so that either separator is checked. "/../x" is rejected,
        // while "/a..b" is kept because ".." must be a whole segment.
        for (final String segment : filePath.split("[/\\\\]")) {
            if ("..".equals(segment)) {
                return false;
            }
        }
        return true;
    }
}
