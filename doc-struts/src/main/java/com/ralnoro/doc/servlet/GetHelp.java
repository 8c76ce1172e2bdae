package com.ralnoro.doc.servlet;

import com.ralnoro.doc.model.Content;
import com.ralnoro.doc.model.SASDocModelException;
import com.ralnoro.doc.struts.HttpHelpSession;
import com.ralnoro.doc.struts.SASDocStartupPlugin;
import com.ralnoro.html.parsing.HTMLUrlHandler;
import com.ralnoro.html.parsing.JavascriptIncludeHandler;
import com.ralnoro.net.UnicodeURLEncoder;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Serves docset topics for a path info of the form /name.hlp/topic. Product, macro version and
 * locale come from the help session, and the path names the topic.
 */
public class GetHelp extends BaseHelpServlet {
    
    private static final long serialVersionUID = 3257565088104985650L;

    /**
     * Parses the path of the request.
     */
    private static final String PATH_INFO_EXPRESSION = "^/([^/]+\\.hlp/.+)$";
    /**
     * Parsing path of the request.
     */
    private static final Pattern PATH_INFO_PATTERN =
        Pattern.compile(PATH_INFO_EXPRESSION);
    
    /**
     * Request parameter name for query
     */
    public final static String QUERY_PARAM = "query";
    
    /**
     * Request parameter name for element to highlight
     */
    public final static String HIGHLIGHT_ELEMENT_PARAM = "highlightElement";
    
    /**
     * Request parameter name for highlight CSS class
     */
    public final static String HIGHLIGHT_CLASS_PARAM = "highlightClass";
    
    /**
     * Request parameter name for highlight CSS style
     */
    public final static String HIGHLIGHT_STYLE_PARAM = "highlightStyle";
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected Locale getLocale(HttpServletRequest request) throws ServletException {
        // The locale comes only from the help session, never from request headers. A missing value
        // fails the request instead of falling back to a default.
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
     * {@inheritDoc}
     */
    @Override
    protected String getMacroVersion(HttpServletRequest request) throws ServletException {
        // Like the locale, this is taken only from the help session. Null fails the request.
        String macroVersion = null;
        final HttpHelpSession helpSession = HelpContext.getHelpSession(request);
        macroVersion = helpSession.getMacroVersion();
        if (macroVersion == null) {
            throw new ServletException(
                RB.getStringResource(
                    "BaseHelpServlet.generic.unable.to.determine.the.macro.version.of.the.content.log")); 
        }
        return macroVersion;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getProduct(HttpServletRequest request) throws ServletException {
        // The selected product is taken only from the help session. Null fails the request.
        String product = null;
        final HttpHelpSession helpSession = HelpContext.getHelpSession(request);
        product = helpSession.getSelectedProduct();
        if (product == null) {
            throw new ServletException(
                RB.getStringResource(
                    "BaseHelpServlet.generic.unable.to.determine.the.product.of.the.content.log"));
        }
        return product;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getRelativeUrl(HttpServletRequest request) throws ServletException {
        String relativeUrl = null;
        // The path info has the form /docset.hlp/[docset/relative/path/to/topic];
        // the leading slash is dropped, e.g. /proc.hlp/proc.hhc yields
        // proc.hlp/proc.hhc.
        final String pathInfo = request.getPathInfo();
        final Matcher matcher = GetHelp.PATH_INFO_PATTERN.matcher(pathInfo == null ? "" : pathInfo);
        // When there is no match, or no path info, the relative URL stays null and the request
        // fails with a ServletException rather than a 404.
        if (matcher.matches()) {
            relativeUrl = matcher.group(1);
        } else {
            relativeUrl = null;
        }
        if (relativeUrl == null) {
            throw new ServletException(
                RB.getStringResource(
                    "BaseHelpServlet.generic.unable.to.determine.the.relative.url.of.the.content.log"));
        }
        return relativeUrl;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    protected void writeContent(
            final Content content,
            final HttpServletRequest request,
            final HttpServletResponse response) 
                throws SASDocModelException, IOException, ServletException {

        // Body-only content (the bodyOnly parameter, as in QuickHelp) has its "../" links turned into
        // selectTopic URLs; full documents are written as they are. No script handler is used.
        final boolean bodyOnly = new Boolean(request.getParameter(QuickHelp.BODY_ONLY_PARAM)).booleanValue();
        HTMLUrlHandler urlHandler = bodyOnly ? new GetHelpUrlHandler(request, response) : null;
        JavascriptIncludeHandler jsIncludeHandler = null;
        
        // The container has already decoded the parameter once. This strips a further URL-encoding
        // layer, and then the UnicodeURLEncoder form is decoded. Reversing the order would decode
        // the wrong layer first.
        final String encodedQuery = request.getParameter(GetHelp.QUERY_PARAM);
        // Undo the URL encoding first, then the Unicode escapes.
        final String decodedQuery = encodedQuery == null ? null
                                                   : URLDecoder.decode(encodedQuery, "UTF-8");
        final String query = decodedQuery == null ? null
                                            : UnicodeURLEncoder.decode(decodedQuery);
        
        // Only the element is gated by the startup setting. The class and style parameters pass
        // through regardless.
        final String highlightElement = SASDocStartupPlugin.getShouldHighlight() ? request.getParameter(GetHelp.HIGHLIGHT_ELEMENT_PARAM) : null;
        final String highlightCSSClass = request.getParameter(GetHelp.HIGHLIGHT_CLASS_PARAM);
        final String highlightCSSStyle = request.getParameter(GetHelp.HIGHLIGHT_STYLE_PARAM);

        this.writeContent(content,
                          response,
                          bodyOnly,
                          jsIncludeHandler,
                          urlHandler,
                          query,
                          highlightElement,
                          highlightCSSClass,
                          highlightCSSStyle);
    }
}
