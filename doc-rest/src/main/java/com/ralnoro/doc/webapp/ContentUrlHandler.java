package com.ralnoro.doc.webapp;

import com.ralnoro.doc.model.CSSIncludeHandler;
import com.ralnoro.html.parsing.HTMLUrlHandler;

import java.text.MessageFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.util.UrlPathHelper;

/**
 * A URL handler that works in the following manner: A relative url
 * is assumed to be content relative. It is cleansed of "../", "./", #
 * and prefaced with the base of the request URI up to the docset entry's file name,
 * followed by any further relative path -- e.g., nested docsets.
 * 
 * See {@link HTMLUrlHandler} for options on converting a href, img src and script src.
 */
public class ContentUrlHandler implements HTMLUrlHandler, CSSIncludeHandler
{
	private final HttpServletResponse response;
	/**
	 * Request URI with the entry's file name cut off; relative links are appended to it.
	 */
	private final String baseUrl; // for the href
	private final String docsetName;
	private final String filename;
	
	private final String onClickHandler;
        private final String[] cssUrls;
        private final String theme;
	
	/**
	 * Creates a contentUrlHandler given a response, docset name and docsetEntry, css urls
         * and a theme.
	 * @param request request
	 * @param response response
	 * @param docsetName the documentation name
	 * @param docsetEntry the content in the documentation name
         * @param cssUrls the css urls to include in the stylesheet
         * @param theme the application theme to use. 
	 */
	public ContentUrlHandler( HttpServletRequest request, HttpServletResponse response, String docsetName, String docsetEntry, String[] cssUrls, String theme) {
		this.response = response;
		this.docsetName = docsetName;
		
		// Decoded like the path that the entry was taken from.
		String requestUri = new UrlPathHelper().getRequestUri( request);
		// Precondition: baseUrl is derived by trimming the file name off the end of the request
		// URI, which only works when the URI ends with the entry.
		if( ! requestUri.endsWith( docsetEntry)) {
			throw new IllegalArgumentException( MessageFormat.format( RB.getStringResource("ContentUrlHandler.request.uri.must.end.in.the.docsetEntry.fmt.log"),requestUri,docsetEntry));
		}
		
		// An entry ending in "/" would leave an empty file name, and fragment-only links would
		// then point at the directory.
		if(docsetEntry.endsWith("/")) {
            throw new IllegalArgumentException(MessageFormat.format(RB.getStringResource("ContentHelpUrlHandler.docsetEntry.uri.must.not.end.in.slash.fmt.log"), 
                    docsetEntry));
        }
		int index = docsetEntry.lastIndexOf('/');
		if(index == -1) {
			filename = docsetEntry;
		} else {
			filename = docsetEntry.substring(index + 1);
		}
		
		// Example: URI "/ctx/content/BASE/9.4/en/proc.hlp/sub/a.htm" with file name "a.htm" gives
		// "/ctx/content/BASE/9.4/en/proc.hlp/sub/".
		baseUrl = requestUri.substring( 0, requestUri.length() - filename.length());
				
		// This is always non-null, so applyOnclickAHref depends only on whether the href was
		// rewritten.
		this.onClickHandler = "return window.parent.SASWebDocController._linkTo(this.href,this.target);";
                
                this.cssUrls = cssUrls;
                this.theme = theme;
	}
	
    /**
     * Creates a contentUrlHandler given a response, docset name and docsetEntry, without css urls or theme
     * @param request request
     * @param response response
     * @param docsetName the documentation name
     * @param docsetEntry the content in the documentation name
     */
    public ContentUrlHandler( HttpServletRequest request, HttpServletResponse response, String docsetName, String docsetEntry) {
        // With this constructor, cssUrls() and theme() return null.
        this( request, response, docsetName, docsetEntry,null, null);
    }
	
    /**
     * @return true if the converted href differs from the original href and the
     * js onclick handler has been set.
     */
	public boolean applyOnclickAHref( String href, String convertedHref) {
		// Absolute hrefs come back unchanged from convertAHref, so only rewritten relative links
		// get the onclick handler.
		return ( onClickHandler != null) && ( href != null) && ( convertedHref != null) && ( ! href.equals( convertedHref));
	}
	
    /**
     * @return the js onclick handler for hrefs.
     */
	public String onclickAHref( String convertedHref) {
		return onClickHandler;
	}
	
    /**
     * Converts the href to a relative url, cleansed of "../", "./", #.
     * @param href the relative or absolute url to further resolve relative to the web docset.
     * @return the further resolved href.
     */
	public String convertAHref( String href) {
		String converted;
		if( isRelativeURL( href)) {
			// encodeURL lets the container add session information to the rewritten link.
			converted = response.encodeURL( cleanRelativeURL( href));
		} else {
			converted = href;
		}

		return converted;		
	}
	
    /**
     * Converts the image src to a relative url, cleansed of "../", "./", #.
     * @param src the relative or absolute url to further resolve relative to the web docset.
     * @return the further resolved src as a get image request.
     */
	public String convertImgSrc( String src) {
		if( isRelativeURL( src)) {
			return response.encodeURL( cleanRelativeURL( src));
		} else {
			// still want to load data: URLs as-is
			return src;
		}
	}
	
    /**
     * Converts the script src to a relative url, cleansed of "../", "./", #.
     * @param src the relative or absolute url to further resolve relative to the web docset.
     * @return the further resolved src as a get script request.
     */	
	public String convertScriptSrc( String src) {
		if( isRelativeURL( src)) {
			return response.encodeURL( cleanRelativeURL( src));
		} else {
			return src;
		}
	}
	
	// RFC2396 requires that all schemes begin with alphabet and then
	// continue with any combination of alphabets, digits, +, - or .
	// Rather than risk truncating a relative path containing ':'
	// everything containing ':' is considered absolute, and so is a path beginning with '/'.
	private boolean isRelativeURL( String url) {
        Matcher matcher = PATH_INFO_PATTERN.matcher( url);
		
		return matcher.matches() && ! url.startsWith( "/");
	}
	
	private String cleanRelativeURL( String path) {
		StringBuffer buffer = new StringBuffer( baseUrl);
		// A fragment-only link "#sec" becomes baseUrl + filename + "#sec", staying on the current
		// page; an empty link becomes baseUrl + filename, the current page.
		if( path.length() == 0 || path.charAt( 0) == '#') {
			// We are in an href with just the anchoring
			buffer.append( filename);
		} else if( path.startsWith( "../")) {
			// "../" leaves the docset: baseUrl is cut where "{docsetName}.hlp" starts. Example:
			// ".../en/proc.hlp/sub/" with "../other.hlp/x.htm" gives ".../en/other.hlp/x.htm".
			// Only one leading "../" is consumed, and it is kept when baseUrl has no ".hlp".
			int index = buffer.indexOf( ".hlp");
			if((index != -1)) {
				int totalSubtraction = index - docsetName.length();
				buffer.delete( totalSubtraction, buffer.length());
				path = path.substring( 3);
			}
		} else if( path.startsWith( "./")) {
			path = path.substring( 2);
		}
		
		buffer.append( path);
		
		return buffer.toString();
	}
	
	/**
	 * Any run of characters other than ':'. The optional '#' group adds nothing to what matches.
	 */
	private static final String PATH_INFO_EXPRESSION = "^[^:]*(?:#.*)?$";	
	private static final Pattern PATH_INFO_PATTERN = Pattern.compile( PATH_INFO_EXPRESSION);
	
        @Override
        public String[] cssUrls() {
            return cssUrls;
        }

        @Override
        public String theme() {
            return theme;
        }
}
