package com.ralnoro.doc.servlet;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.net.URLConnection;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Base for servlets that stream a raw resource chosen by the subclass. A null stream from
 * lookupPrivateContent becomes a 404, and any stream that is returned is closed after writing.
 */
public abstract class BasePrivateContentServlet extends HttpServlet {

    private static final long serialVersionUID = -4887270058264043971L;

    /**
     * Gets the content and writes it back to the requester.
     * 
     * @param request HttpServletRequest -> the current request.
     * @param response HttpServletResponse -> the current response.
     * @throws IOException if a problem occurs with the HttpServletResponse.
     * @throws ServletException if a problem occurs with the servlet exception.
     */
    protected void doGet(final HttpServletRequest request, 
                         final HttpServletResponse response)
                             throws ServletException, IOException {
        InputStream helpContentStream;
        // Subclasses return null both for an unknown file and for a rejected path. Either way the
        // requester sees the same 404.
        helpContentStream = this.lookupPrivateContent(request);
        if (helpContentStream != null) {
            try {
                this.writePrivateContent(helpContentStream, request, response);
            } finally {
                helpContentStream.close();
            }
        } else {
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
        }

    }
    
    /**
     * Looks up the private content.
     * 
     * @param request HttpServletRequest -> the current request.
     * @return the content, or null if it's not found.
     */
    protected abstract InputStream lookupPrivateContent(
            final HttpServletRequest request)
    throws ServletException, IOException;
    
    /**
     * Writes content back to the browser.
     * 
     * @param helpContentStream The private help content stream to read.
     * @param request The current request.
     * @param response The current response.
     * @throws IOException If a problem occurs writing the response.
     */
    protected void writePrivateContent(
            final InputStream helpContentStream,
            final HttpServletRequest request,
            final HttpServletResponse response) 
    throws ServletException, IOException {       
        // The MIME type is guessed from the file name in the path info. For example, "/index.htm"
        // maps to text/html. When no type is known the header is left unset.
        final String cType = URLConnection.getFileNameMap().getContentTypeFor(request.getPathInfo());
        if (cType != null) {
            response.setContentType(cType);
        }        
        response.addHeader("Cache-Control","no-cache");
        // Headers have to be set before the first write, because they are fixed once the response
        // is committed.
        response.setCharacterEncoding("UTF-8");
        
        ServletOutputStream out = response.getOutputStream();
        try {
            // Copies the stream in 4096-byte chunks, so a file is never held whole in memory.
            byte[] buffer = new byte[4096];
        int bytesRead;
            while ((bytesRead = helpContentStream.read(buffer)) != -1) {
                out.write(buffer, 0, bytesRead);
        }
        } catch (SocketException e) {
            // The client may have closed the connection (broken pipe);
            // this is ignored.
        } finally {
            out.close();
        }
    }
}
