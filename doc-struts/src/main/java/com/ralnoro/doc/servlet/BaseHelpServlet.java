package com.ralnoro.doc.servlet;

import com.ralnoro.doc.model.Content;
import com.ralnoro.doc.model.ContentNotFoundException;
import com.ralnoro.doc.model.Documentation;
import com.ralnoro.doc.model.SASDocModelException;
import com.ralnoro.doc.struts.HttpHelpSession;
import com.ralnoro.html.parsing.HTMLUrlHandler;
import com.ralnoro.html.parsing.JavascriptIncludeHandler;

import java.io.IOException;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This abstract class serves as the base class for all servlets that retrieve 
 * content from inside the docset.
 */
public abstract class BaseHelpServlet extends HttpServlet {

    private static final long serialVersionUID = -7852116398840270801L;

    /**
     * Gets the content and writes it back to the requester.
     * 
     * @param request HttpServletRequest -> the current request.
     * @param response HttpServletResponse -> the current response.
     * @throws IOException if a problem occurs with the HttpServletResponse.
     * @throws ServletException if a problem occurs with the servlet exception.
     */
    public void doGet(final HttpServletRequest request,
                      final HttpServletResponse response) 
                          throws ServletException, IOException {
        Content content;
        // A missing topic becomes a 404 for the requester. Any other model failure is wrapped so
        // that the container reports it as a servlet error.
        try {
            try {
                content = this.getContent(request);
                writeContent(content,request, response);
            } catch (ContentNotFoundException e) {
                response.sendError(HttpServletResponse.SC_NOT_FOUND);
            }
        } catch (SASDocModelException e) {
            throw new ServletException(e);
        }
    }

    /**
     * Gets the product to show help for.
     * 
     * @return the product.
     * @param request HttpServletRequest -> the current request.
     * @throws ServletException if the product cannot be determined.
     */
    protected abstract String getProduct(final HttpServletRequest request) 
        throws ServletException;

    /**
     * Gets the macro version to show help for.
     * 
     * @return the macro version.
     * @param request HttpServletRequest -> the current request.
     * @throws ServletException if the macro version cannot be determined.
     */
    protected abstract String getMacroVersion(final HttpServletRequest request) 
        throws ServletException;

    /**
     * Gets the relative URL of the path to show help for.
     * This is a URL that can be resolved relative to the root directory
     * of a docset.
     * 
     * @param request HttpServletRequest -> the current request.
     * @return the relative URL.
     */
    protected abstract String getRelativeUrl(final HttpServletRequest request) 
        throws ServletException;
    
    /**
     * Gets the name of the docset to show help for.
     * This default implementation uses the first path element without its
     * four-character extension, for example, sasproc.hlp/pcreate.htm
     * returns "sasproc".
     * 
     * @param request HttpServletRequest -> the current request.
     * @return the docset name.
     */
    protected String getDocsetName(final HttpServletRequest request) 
        throws ServletException {
        String relativeUrl = this.getRelativeUrl(request);
        // Assumes the first path element ends in a four-character extension such as ".hlp". For
        // example, "sasproc.hlp/pcreate.htm" has its slash at 11; 11 - 4 = 7, and substring(0, 7)
        // gives "sasproc".
        final int docsetNameEnd = relativeUrl.indexOf('/') - 4;
        relativeUrl = relativeUrl.substring(0, docsetNameEnd);
        return relativeUrl;
    }

    /**
     * Gets the entry for the docset to show help for.
     * This default implementation uses the remaining part of the path.
     * that is, if the relative path is: sasproc.hlp/pcreate.htm
     * returns the value "pcreate.htm"
     * 
     * @param request HttpServletRequest -> the current request.
     * @return the docset entry.
     */
    protected String getDocsetEntry(final HttpServletRequest request)
    throws ServletException {
        String relativeUrl = this.getRelativeUrl(request);
        // Everything after the first slash is the entry. For example, "sasproc.hlp/pcreate.htm"
        // has its slash at 11, so substring(12) gives "pcreate.htm".
        final int slashIndex = relativeUrl.indexOf('/');
        relativeUrl = relativeUrl.substring(slashIndex + 1);
        return relativeUrl;
    }

    /**
     * Gets the locale to show help for.
     * 
     * @param request HttpServletRequest -> the current request.
     * @return the locale.
     * @throws ServletException if the locale cannot be determined.
     */
    protected abstract Locale getLocale(final HttpServletRequest request) 
        throws ServletException;
    
    /**
     * Writes content back to the browser.
     * 
     * @param content The content to write.
     * @param request The current request.
     * @param response The current response.
     * @throws IOException If a problem occurs writing the response.
     */
    protected abstract void writeContent(
            final Content content,
            final HttpServletRequest request,
            final HttpServletResponse response) 
                throws SASDocModelException, IOException, ServletException;   

    /**
     * Writes content back to the browser.
     * 
     * @param content The content to write.
     * @param response The current response.
     * @param bodyOnly write just the body of an HTML document if <code>true</code>.
     * @throws IOException If a problem occurs writing the response.
     */
    protected void writeContent(final Content content,
                                final HttpServletResponse response,
                                final boolean bodyOnly,
                                final JavascriptIncludeHandler jsIncludeHandler,
                                final HTMLUrlHandler urlHandler,
                                final String query,
                                final String highlightElement,
                                final String highlightCSSClass,
                                final String highlightCSSStyle)
        throws SASDocModelException, IOException {
        // The content type is only set when the model supplies one; otherwise the container
        // default applies.
        final String cType = content.getContentTypeWithEncoding();
        if (cType != null) {
            response.setContentType(content.getContentTypeWithEncoding());
        }
        // The output stream is always closed once obtained, even when the model fails partway
        // through writing.
        ServletOutputStream out = null;
        try {
            out = response.getOutputStream();
            content.write(out,
                      bodyOnly,
                      jsIncludeHandler,
                      urlHandler,
                      query,
                      highlightElement,
                      highlightCSSClass,
                      highlightCSSStyle);
        } finally {
            if (out != null) {
                out.close();
            }
        }      
    }

    /**
     * Looks up the content from this docset Documentation model.
     * 
     * @param request HttpServletRequest -> the current request.
     * @return the content.
     */
    protected Content getContent(final HttpServletRequest request)
    throws ContentNotFoundException, SASDocModelException,
    ServletException {
        Content content;
        // In GetHelp each of these getters throws a ServletException when its value is missing.
        // That makes the request fail as a server error rather than a 404.
        final String product = this.getProduct(request);
        final String macroVersion = this.getMacroVersion(request);
        final String relativeUrl = this.getRelativeUrl(request);
        final Locale locale = this.getLocale(request);
        content = this.getContent(
            request, product, macroVersion, locale, relativeUrl);
        return content;
    }

    /**
     * Looks up the content from this docset Documentation model for the
     * requested locale, using the Documentation held by the help session.
     * 
     * @param request HttpServletRequest -> the current request.
     * @param product String -> the product identifier.
     * @param macroVersion String -> the macro version identifier.
     * @param locale Locale -> the desired locale of content.
     * @param relativeUrl String -> the relative URL of the desired conent.
     * @return the content.
     * @throws ContentNotFoundException If the relative URL is null or the
     * Content cannot be found.
     * @throws SASDocModelException If some other problem occurs.
     */
    private Content getContent(final HttpServletRequest request, 
        final String product,
        final String macroVersion,
        final Locale locale,
        final String relativeUrl)
    throws ContentNotFoundException, SASDocModelException {
        final HttpHelpSession helpSession = HelpContext.getHelpSession(request);
        final Documentation documentation = helpSession.getDocumentation();
        Content content;
        // A null relative URL is reported as not found, so doGet answers with a 404 instead of
        // reaching the model with a null path.
        if (relativeUrl == null) {
            throw new ContentNotFoundException(
                RB.getStringResource("BaseHelpServlet.relative.url.must.not.be.null.log"));
        } else {
            // Product and macro version pick the product in the session's Documentation. Locale
            // and relative URL then pick the content within it.
            content = documentation.getProduct(product,macroVersion).getContent(locale,relativeUrl);
        }
        return content;
    }

}
