/*
 * Serves quick help content addressed by path info of the form
 * /product/macroVersion/locale/name.hlp/rest. Each of the four getters matches the same pattern
 * against the path info, takes one group, and throws a ServletException with a resource message
 * when it does not match. For example, "/BASE/9.4/en/base.hlp/intro.htm" gives product BASE, macro
 * version 9.4, locale en and relative URL base.hlp/intro.htm. writeContent builds a
 * QuickHelpUrlHandler only for body-only HTML output, and it never applies search highlighting.
 */
package com.ralnoro.doc.servlet;

import com.ralnoro.doc.model.Content;
import com.ralnoro.doc.model.LocaleSupport;
import com.ralnoro.doc.model.SASDocModelException;
import com.ralnoro.html.parsing.HTMLUrlHandler;

import java.io.IOException;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** Serves quick help content.
 */
public class QuickHelp extends BaseHelpServlet {
	private static final long serialVersionUID = 3257565088104985650L;
 
	/** Regular expression used to parse the path info. */
    private static final String PATH_INFO_EXPRESSION =
        "^/([^/]+)/([^/]+)/([^/]+)/([^/]+\\.hlp/.+)$";
    /**
     * The first three groups are single segments without slashes; the fourth must start with a
     * segment ending in ".hlp" followed by a slash and at least one character, so
     * "/BASE/9.4/en/base.hlp/" and "/BASE/9.4/en/intro.htm" do not match.
     */
    private static final Pattern PATH_INFO_PATTERN  =
        Pattern.compile(PATH_INFO_EXPRESSION);
    
    /** Parameter to generate a body only file instead of full HTML document. */
    public static final String BODY_ONLY_PARAM = "bodyOnly";
    
    /**
     * Name of the request parameter whose value is handed to the URL handler as the link wrapper;
     * the getdoc compatibility servlet forwards its own wrapper parameter under this name.
     */
    public static final String HREF_JS_WRAPPER_PARAM = "hrefJavascriptWrapper";


	/**
	 * Derive the file relative URL given the specified request.
	 */
	@Override
	protected String getRelativeUrl(HttpServletRequest request)
		throws ServletException
	{
	    String relativeUrl = null;
		String pathInfo = request.getPathInfo();
		// A missing path info becomes the empty string, which never matches, so the request ends
		// in the exception below rather than a NullPointerException.
		Matcher matcher = PATH_INFO_PATTERN.matcher(pathInfo == null ? "" : pathInfo);
		if (matcher.matches()) {
			// Group 4 keeps the whole remainder from the .hlp segment on, for example
			// base.hlp/procs/print.htm.
			relativeUrl = matcher.group(4);
		} else {
			relativeUrl = null;
		}
		if (relativeUrl == null) {
			throw new ServletException(RB.getStringResource(
			  "BaseHelpServlet.generic.unable.to.determine.the.relative.url.of.the.content.log"
			));
		}

		return relativeUrl;
	}

	/**
	 * Derive the locale of the specified request.
	 */
	@Override
	protected Locale getLocale(HttpServletRequest request)
		throws ServletException
	{
	    String locale = null;
		String pathInfo = request.getPathInfo();
		Matcher matcher = PATH_INFO_PATTERN.matcher(pathInfo == null ? "" : pathInfo);
		if (matcher.matches()) {
			locale = matcher.group(3);
		} else {
			locale = null;
		}
		if (locale == null) {
			throw new ServletException(RB.getStringResource(
			  "BaseHelpServlet.generic.unable.to.determine.the.locale.of.the.content.log")
			);
		}

		// Group 3 is the locale text as written in the path, for example "en".
		return LocaleSupport.stringToLocale(locale);
	}

	/**
	 * Derive the product of the specified request.
	 */
	@Override
	protected String getProduct(HttpServletRequest request)
		throws ServletException
	{
	    String product = null;
		String pathInfo = request.getPathInfo();
		Matcher matcher = PATH_INFO_PATTERN.matcher(pathInfo == null ? "" : pathInfo);
		if (matcher.matches()) {
			product = matcher.group(1);
		} else {
			product = null;
		}
		if (product == null) {
			throw new ServletException(RB.getStringResource(
			  "BaseHelpServlet.generic.unable.to.determine.the.product.of.the.content.log")
			);
		}

		return product;
	}

	/**
	 * Derive the macro version of the specified request.
	 */
	@Override
	protected String getMacroVersion(HttpServletRequest request)
		throws ServletException
	{
	    String macroVersion = null;
		String pathInfo = request.getPathInfo();
		Matcher matcher = PATH_INFO_PATTERN.matcher(pathInfo == null ? "" : pathInfo);
		if (matcher.matches()) {
			macroVersion = matcher.group(2);
		} else {
			macroVersion = null;
		}
		if (macroVersion == null) {
			throw new ServletException(RB.getStringResource(
			  "BaseHelpServlet.generic.unable.to.determine.the.macro.version.of.the.content.log")
			);
		}

		return macroVersion;
	}

	/**
	 * Write the content to the specified response.
	 */
	@Override
	protected void writeContent
    (
		Content content,
		HttpServletRequest request,
		HttpServletResponse response
    )
		throws SASDocModelException, IOException, ServletException
	{
        
        // True only when the parameter is "true" in any case; a missing or other value gives
        // false.
        boolean bodyOnly = new Boolean(request.getParameter(BODY_ONLY_PARAM)).booleanValue();
        
        // Decide if we need to do any rewriting of urls.
        HTMLUrlHandler urlHandler = null;
        
        String contentTypeWithEncoding = content.getContentTypeWithEncoding();
        // Links are rewritten only for body-only HTML; full documents, other types and a null
        // content type keep their URLs as written.
        if (bodyOnly && contentTypeWithEncoding != null && contentTypeWithEncoding.startsWith("text/html")) {
            String docsetName = getDocsetName(request);
            String docsetEntry = getDocsetEntry(request);
            // May be null, in which case the handler adds no onclick; the handler also drops any
            // wrapper that is not a dotted function name, and its constructor throws
            // IllegalArgumentException if the request URI does not end in the docset entry.
            String javascriptWrapper = request.getParameter(HREF_JS_WRAPPER_PARAM);
            urlHandler = new QuickHelpUrlHandler(
                request,
                response,
                docsetName,
                docsetEntry,
                javascriptWrapper
            );
        }
        
		// No search highlighting is applied.
		String query = null;

		String highlightElement = null;

		String highlightCSSClass = null;

		String highlightCSSStyle = null;

		// All highlighting arguments are null, so quick help content is written without search
		// hits marked.
		writeContent(content, response, bodyOnly, null, urlHandler, query, 
			highlightElement, highlightCSSClass, highlightCSSStyle);
	}
}
