package com.ralnoro.doc.webapp;

import com.ralnoro.doc.model.Content;
import com.ralnoro.doc.model.ContentNavigation;
import com.ralnoro.doc.model.ContentNotFoundException;
import com.ralnoro.doc.model.LocaleSupport;
import com.ralnoro.doc.model.Product;
import com.ralnoro.doc.model.SASDocModelException;
import com.ralnoro.html.parsing.JavascriptIncludeHandler;
import com.ralnoro.webapp.servlet.util.ServletUtil;

import java.io.IOException;
import java.util.Locale;

import javax.servlet.ServletContext;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.HandlerMapping;

/**
 * Spring MVC controller for docset content and its navigation. Both handlers resolve content
 * through lookupContent, so a change to the lookup rules affects both.
 */
@Controller
public class ContentController {

    @Autowired
    private Documentation documentation;

    @Autowired
    private ServletContext context;

    /**
     * Get the content navigation from the product, locale, docset and content name.
     * 
     * @param request
     *            request to process
     * @param response
     *            response to make
     * @param productName
     *            the product name
     * @param macroVersion
     *            the version, stated as the SASMacro version
     * @param localeAsString
     *            the locale for the document, i.e., en,ja,zh_tw
     * @param docsetName
     *            the docset name
     * @param docsetEntry
     *            the name of the content in the docset
     * @return the ContentNavigation of the content
     * @throws SASDocModelException
     * @throws IOException 
     */
    @RequestMapping(value = "/content", method = RequestMethod.GET, params = "navigation=true")
    @ResponseBody
    public ContentNavigation getContentNavigation(HttpServletRequest request, HttpServletResponse response,
                                                              @RequestParam(value = "productName") String productName,
                                                              @RequestParam(value = "macroVersion") String macroVersion,
                                                              @RequestParam(value = "locale") String localeAsString,
                                                              @RequestParam(value = "docsetName") String docsetName,
                                                              @RequestParam(value = "docsetEntry") String docsetEntry)
        throws SASDocModelException, IOException {
        // Lookup failures propagate to Spring here. Unlike getContent, a ContentNotFoundException
        // is not turned into a 404 by this method.
        Content content = lookupContent(request, productName, macroVersion, localeAsString, docsetName, docsetEntry);

        // With @ResponseBody the navigation object is written by whichever Spring message
        // converter matches, so its wire form depends on the configured converters.
        return content.getNavigation();
    }

    /**
     * Get the content from the product, locale, docset and content name and write it to the response.
     * 
     * @param request
     *            request to process
     * @param response
     *            response to make
     * @param productName
     *            the product name
     * @param macroVersion
     *            the version, stated as the SASMacro version
     * @param localeAsString
     *            the locale for the document, i.e., en,ja,zh_tw
     * @param docsetName
     *            the docset name
     * @param query
     *            optional search query to highlight in the content
     * @throws SASDocModelException
     * @throws IOException 
     */
    @RequestMapping(value = "/content/{productName}/{macroVersion}/{locale}/{docsetName}.hlp/**", method = RequestMethod.GET)
    public void getContent(HttpServletRequest request, HttpServletResponse response,
                                         @PathVariable(value = "productName") String productName,
                                         @PathVariable(value = "macroVersion") String macroVersion,
                                         @PathVariable(value = "locale") String localeAsString,
                                         @PathVariable(value = "docsetName") String docsetName,
                                         @RequestParam(value = "query", required = false) String query)
        throws SASDocModelException, IOException {
        // The entry is not a path variable. It is whatever follows the first ".hlp/" in the path,
        // so it may contain slashes, e.g. "sub/a.htm".
        String docsetEntry = parseDocsetEntry(request);
        // Empty names are answered with 404 before any lookup or handler construction.
        if ("".equals(docsetName) || "".equals(docsetEntry)) {
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }

        // Search matches are wrapped in a span with this class. The style argument stays null so
        // that only the stylesheet decides how highlighting looks.
        String highlightElement = "span";
        String highlightCSSClass = "webdoc-searchHighlight";
        // Highlighting is styled through the CSS class
        String highlightCSSStyle = null;
        // The theme name is used both in the stylesheet path below and by the handler, so changing
        // it changes both.
        String themeName = "corporate";
        String cssUrl = ServletUtil.buildFullURL(request, "/scripts/sas-webdoc/styles/applicationThemes/" + themeName + "/css/sasdoc_helpcontent.css");
        // The constructor throws IllegalArgumentException unless the request URI ends with
        // docsetEntry, and also when docsetEntry ends in "/".
        ContentUrlHandler urlHandler = new ContentUrlHandler(request, response, docsetName, docsetEntry, new String[] { cssUrl }, themeName);
        boolean bodyOnly = false;
        JavascriptIncludeHandler jsIncludeHandler = null;

        try {
            // The lookup happens before the output stream is obtained, so a not-found result can
            // still be answered with sendError.
            Content content = lookupContent(request, productName, macroVersion, localeAsString, docsetName, docsetEntry);

            // See if we have a page request and modify the response contentType
            String contentTypeWithEncoding = content.getContentTypeWithEncoding();
            // The content type is set only when the content reports one, and it must be set before
            // writing starts. Headers cannot change once the response is committed.
            if (null != contentTypeWithEncoding) {
                response.setContentType(content.getContentTypeWithEncoding());
            }

            ServletOutputStream out = null;
            try {
                out = response.getOutputStream();
                // The same handler is passed twice: once to rewrite HTML URLs and once to supply
                // CSS includes.
                content.write(out, bodyOnly, jsIncludeHandler, urlHandler, urlHandler, query, highlightElement,
                        highlightCSSClass, highlightCSSStyle);
            } catch (SASDocModelException exception) {
                // If there is trouble with the query search parse, retry to write without the query
                content.write(out, bodyOnly, jsIncludeHandler, urlHandler, urlHandler, null, highlightElement,
                        highlightCSSClass, highlightCSSStyle);
            } finally {
                // The stream is closed on every path, including when the retry without the query
                // also throws.
                if (null != out) {
                    out.close();
                    out = null;
                }
            }

        } catch (ContentNotFoundException exception) {
            // The 404 is still possible here because the lookup threw before any output was
            // written.
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }

    }

    /**
     * Searches the request attribute  HandlerMapping.PATH_WITHIN_HANDLER_MAPPING_ATTRIBUTE
     * for the docset-entry
     * @param request request to find the docset-entry
     * @return text following {docsetname}.hlp/
     */
    private String parseDocsetEntry(HttpServletRequest request) {
        // Spring stores the part of the path matched by the handler's pattern under this
        // attribute.
        String path = (String)request.getAttribute(HandlerMapping.PATH_WITHIN_HANDLER_MAPPING_ATTRIBUTE);
        // 5 is the length of ".hlp/". For "/content/BASE/9.4/en/proc.hlp/sub/a.htm" the entry is
        // "sub/a.htm". Only the first ".hlp/" counts, so a nested docset's ".hlp/" stays in the
        // entry.
        int docsetEntryStart = path.indexOf(".hlp/") + 5;
        return path.substring(docsetEntryStart);
    }
    
    /***
     * Finds the requested content to service the product, the macroVersion, the locale, the docsetName and the docsetEntry.
     * @param request the request to service.
     * @param productName the name of the product e.g., BASE
     * @param macroVersion the sasmacros version
     * @param localeAsString the locale
     * @param docsetName the name of the documentation product collection
     * @param docsetEntry the entry of the request, e.g., index.htm
     * @return the corresponding content for the request
     * @throws ContentNotFoundException if no content found
     * @throws SASDocModelException if other underlying failure
     */
    private Content lookupContent(HttpServletRequest request, String productName, String macroVersion, String localeAsString, String docsetName, String docsetEntry)
        throws ContentNotFoundException, SASDocModelException {
        Content content = null;

        // get the locale from the locale parameter string
        Locale locale = LocaleSupport.stringToLocale(localeAsString);

        // now find the product
        Product product = documentation.getProduct(productName, macroVersion);

        // Rebuilds the docset-relative key, e.g. "proc.hlp" + "/" + "sub/a.htm" gives
        // "proc.hlp/sub/a.htm", which the product resolves for the locale.
        String relativeUrl = new StringBuilder(docsetName).append(".hlp/").append(docsetEntry)
                .toString();

        // get the content corresponding to the request
        content = product.getContent(locale, relativeUrl);
        return content;
    }
}
