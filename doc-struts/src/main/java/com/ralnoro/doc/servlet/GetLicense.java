package com.ralnoro.doc.servlet;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

/**
 * Serves license files from /WEB-INF/lib/ with a single direct lookup, with no locale fallback.
 */
public class GetLicense extends BasePrivateContentServlet {

    private static final long serialVersionUID = -6171680151951400777L;

    /**
     * the license root directory in the context.
     */
    private static final String LICENSE_CONTENT_PATH = "/WEB-INF/lib";

    /**
     * {@inheritDoc}
     */
    @Override
    protected InputStream lookupPrivateContent(HttpServletRequest request)
        throws ServletException, IOException {
        InputStream licenseContentStream = null;
        final String pathInfo = request.getPathInfo();
        // Paths with a ".." segment get a 404 before the context is asked for the resource.
        if (!isWithinContentPath(pathInfo)) {
            return null;
        }
        final String lookupPath = this.computePath(pathInfo);
        licenseContentStream = this.getServletContext().getResourceAsStream(lookupPath);
        return licenseContentStream;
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
        // Splits on both '/' and '\' so that either separator is checked. Only a whole ".."
        // segment is rejected.
        for (final String segment : filePath.split("[/\\\\]")) {
            if ("..".equals(segment)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Builds the context resource path of a license file.
     *
     * @param filePath the requested file path.
     * @return the resource path.
     */
    private String computePath(final String filePath) {
        // For example, "/LICENSE.txt" gives "/WEB-INF/lib/LICENSE.txt". The path info supplies its
        // own leading slash.
        return new StringBuilder(LICENSE_CONTENT_PATH).append(filePath).toString();
    }
}
