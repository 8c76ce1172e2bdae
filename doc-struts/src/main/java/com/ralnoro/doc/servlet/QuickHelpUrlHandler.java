package com.ralnoro.doc.servlet;

import com.ralnoro.html.parsing.HTMLUrlHandler;

import java.text.MessageFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class QuickHelpUrlHandler implements HTMLUrlHandler {
    private final HttpServletResponse response;
    private final String baseUrl;
    private final String docsetName;
    private final String filename;
    private final String onClickHandler;
    
    /** Regular expression used to recognize relative urls. */
    private static final String RELATIVE_URL_EXPRESSION =
        "^[^:]*(?:#.*)?$";
    private static final Pattern RELATIVE_URL_PATTERN  =
        Pattern.compile(RELATIVE_URL_EXPRESSION);

    public QuickHelpUrlHandler(HttpServletRequest request, HttpServletResponse response, String docsetName, String docsetEntry, String hrefJavascriptFunction) {
        this.response = response;
        this.docsetName = docsetName;
        
        String helpContext = HelpContext.getHelpContext(request);

        String contextPath = request.getContextPath();
        String requestUri = request.getRequestURI();
        // Confirm that this request actually ends in the docsetEntry.
        if (!requestUri.endsWith(docsetEntry)) {
            throw new IllegalArgumentException(MessageFormat.format(
                RB.getStringResource("QuickHelpUrlHandler.request.uri.must.end.in.the.docsetEntry.fmt.log"),
                new Object[]{ requestUri, docsetEntry }));
        }

        // Confirm the docsetEntry does not end with a slash.
        if (docsetEntry.endsWith("/")) {
            throw new IllegalArgumentException(MessageFormat.format(
                RB.getStringResource("QuickHelpUrlHandler.docsetEntry.uri.must.not.end.in.slash.fmt.log"),
                new Object[]{ docsetEntry }));
        }
        
        // Here we construct the base url for this docset entry.  Any relative 
        // links will be built off of this url.  Their relative nature is 
        // defined in {docset}/{macroVersion}/{locale}/{relative URL}, but here 
        // we are only concerned with the last part on relative URLs.  
        // Therefore, this base url is essentially the docset entry file name 
        // with its prefix removed, and here {relative URL} represents all 
        // other relative urls.
        StringBuilder requestUriWithHelpContext = new StringBuilder(request.getRequestURI());
        requestUriWithHelpContext.insert(requestUri.indexOf(contextPath) + contextPath.length(), helpContext);

        // Strip off the docsetEntry, but just off the filename.
        int index = docsetEntry.lastIndexOf('/');   // Find the last slash.
        if(index == -1) {               // if there is no slash just use the file name
            filename = docsetEntry;
        }else {                         // otherwise strip off everything up to and including the last slash
            filename = docsetEntry.substring(index + 1);
        }
                
        baseUrl = requestUriWithHelpContext.substring(0, requestUriWithHelpContext.length() - filename.length());
        
        // Build the onclick handler that passes the link to the javascript function. Only a
        // function name such as "top.showTopic" is taken; any other wrapper gets no handler.
        if (hrefJavascriptFunction == null || !hrefJavascriptFunction.matches("[\\w$]+(\\.[\\w$]+)*")) {
            onClickHandler = null;
        } else {
            onClickHandler = 
                new StringBuilder(hrefJavascriptFunction).append("(this.href);").toString();
        }
    }
    
    // Only links that were actually converted get the onclick handler.
    public boolean applyOnclickAHref(String href, String convertedHref) {
        return     (onClickHandler != null)
                && (href != null)
                && (convertedHref != null)
                && (!href.equals(convertedHref));
    }
    
    public String onclickAHref(String convertedHref) {
        return onClickHandler;
    }
    
    public String convertAHref(String href) {
        String converted;
        
        if (isRelativeURL(href)) {
            converted = response.encodeURL(cleanRelativeURL(href));
            
        } else {
            converted = href;
        }
        return converted;
    }
    
    public String convertImgSrc(String src) {
        if (isRelativeURL(src)) {
            return response.encodeURL(cleanRelativeURL(src));
        }
        return src;
    }
    
    public String convertScriptSrc(String src) {
        if (isRelativeURL(src)) {
            return response.encodeURL(cleanRelativeURL(src));
        }
        return src;
    }
    
    /**
     * Checks whether the url is relative, that is, has no scheme.
     * @param url 
     * @return Returns true if this url is a relative url
     */
    private boolean isRelativeURL(String url){
        Matcher matcher = RELATIVE_URL_PATTERN.matcher(url);
        
        // if we match the pattern then it is a relative URL
        return matcher.matches();
    }
    
    /**
     * Method returns a fully qualified URL for relative URLs.
       
     * @param path relative path
     * @return fully qualified URL (relative to our quickhelp root)
     */
    private String cleanRelativeURL(String path){
                
        StringBuffer buffer = new StringBuffer(this.baseUrl);

        // An empty path, like a bare fragment, refers to this file.
        if (path.length() == 0 || path.charAt(0) == '#') {
            buffer.append(this.filename);
        }else if(path.startsWith("../")){           
            // Here we strip everything up to the root of this docset if we 
            // can find it.
            int index = buffer.indexOf(".hlp");
            if(index != -1) {
                // Let's delete everything from the docset name on, this should 
                // leave us at the root of the docset.
                int totalSubtraction = index - docsetName.length();
                buffer.delete(totalSubtraction, buffer.length());
                path = path.substring(3);            
            }
        } else if (path.startsWith("./")) {
            path = path.substring(2);
        }
        buffer.append(path);        
        return buffer.toString();
    }
}
