package com.ralnoro.doc.webapp;

import com.ralnoro.doc.model.Content;
import com.ralnoro.doc.model.ContentNotFoundException;
import com.ralnoro.doc.model.LocaleSupport;
import com.ralnoro.doc.model.Product;
import com.ralnoro.doc.model.SASDocModelException;
import com.ralnoro.html.parsing.HTMLUrlHandler;
import com.ralnoro.html.parsing.JavascriptIncludeHandler;

import java.io.IOException;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.servlet.HandlerMapping;

/**
 * The quickHelp controller performs the following tasks:
 * <ul>
 * <li>Translates a URL of the form .../quickhelp/&lt;productName&gt;/&lt;macroVersion&gt;/&lt;locale&gt;/product-specific-content
 * to an invocation of the {@link Documentation} macro providing product-specific content
 * <li>Post-processes product-specific content using a {@link ContentUrlHandler}, or a {@link QuickHelpUrlHandler}
 * when the links are to be wired to a Javascript function
 * </ul>
 *
 */
@Controller
public class QuickHelpController {

    /**
     * The reluctant prefix stops at the first slash that is followed by "<name>.hlp/". For
     * "/attic/sas2000.hlp/whatsnew.htm", group 1 is "sas2000.hlp/whatsnew.htm", group 2 "sas2000"
     * and group 3 "whatsnew.htm".
     */
    private static final String TOPIC_EXPRESSION = "^.*?/(([^/]+)\\.hlp/(.+))$";

    private static final Pattern TOPIC_PATTERN = Pattern.compile(TOPIC_EXPRESSION);

    @Autowired
    private Documentation documentation;

    /**
     * Generates the response by delegating to the {@link Documentation} macro.
     * As part of content post-processing, it associates a new
     * {@link ContentUrlHandler} to the incoming {@code content} instance.
     *
     * @param request the servlet request
     * @param response the servlet response
     * @param productName the name of the product in the URL
     * @param macroVersion the macro version in the URL
     * @param localeAsString the locale as string in the URL
     * @param bodyOnly a flag indicating whether only the body portion of the HTML topic should be returned (optional)
     * @param hrefJavascriptWrapper the name of the Javascript function that rewritten links call with their href (optional)
     */
    @RequestMapping(value = "/quickhelp/{productName}/{macroVersion}/{localeAsString}/**",
            method = RequestMethod.GET)
    public void handleCompatibilityQuickHelpPath(
            HttpServletRequest request,
            HttpServletResponse response,
            @PathVariable("productName") String productName,
            @PathVariable("macroVersion") String macroVersion,
            @PathVariable("localeAsString") String localeAsString,
            @RequestParam(value = "bodyOnly", required = false) String bodyOnly,
            @RequestParam(value = "hrefJavascriptWrapper", required = false) String hrefJavascriptWrapper
            ) throws IOException, SASDocModelException {
        // The full path within this handler mapping (i.e. "/attic/sas2000.hlp/whatsnew.htm") is needed
        String path = (String)request.getAttribute(HandlerMapping.PATH_WITHIN_HANDLER_MAPPING_ATTRIBUTE);
        // A path with no "<name>.hlp/" segment cannot be mapped to a docset and gets a 404 in the
        // else branch.
        Matcher pathMatcher = TOPIC_PATTERN.matcher(path);
        if (pathMatcher.matches()) {
            // The relative url is the path format that the macro expects
            String relativeUrl = pathMatcher.group(1);
            // The docsetName ("sas2000") and docsetEntry ("whatsnew") components are used by the ContentUrlHandler to correctly process references that use "../" syntax
            String docsetName = pathMatcher.group(2);
            String docsetEntry = pathMatcher.group(3);
            // The locale comes from the URL segment, not from the request headers.
            Locale locale = LocaleSupport.stringToLocale(localeAsString);
            // These write options are fixed to null on this path; only bodyOnly and the URL
            // handler vary per request.
            String highlightElement = null;
            String highlightCSSClass = null;
            String highlightCSSStyle = null;
            String query = null;
            JavascriptIncludeHandler jsIncludeHandler = null;
            HTMLUrlHandler urlHandler = (hrefJavascriptWrapper == null)
                    ? new ContentUrlHandler(request, response, docsetName, docsetEntry)
                    : new QuickHelpUrlHandler(request, response, docsetName, docsetEntry, hrefJavascriptWrapper);
            // The product is resolved before the try, so only a missing topic, not a missing
            // product, is turned into a 404 below.
            Product product = documentation.getProduct(productName, macroVersion);
            try {
                Content content = product.getContent(locale, relativeUrl);
                String contentTypeWithEncoding = content.getContentTypeWithEncoding();
                // The content type is set only when the content declares one; otherwise the
                // container's default applies.
                if (null != contentTypeWithEncoding)
                    response.setContentType(content.getContentTypeWithEncoding());
                ServletOutputStream out = null;
                try {
                    out = response.getOutputStream();
                    // new Boolean(String) is true only for "true" in any case; a missing parameter
                    // or any other value means the full document.
                    content.write(out,
                                  new Boolean(bodyOnly).booleanValue(),
                                  jsIncludeHandler,
                                  urlHandler,
                                  query,
                                  highlightElement,
                                  highlightCSSClass,
                                  highlightCSSStyle);
                } finally {
                    // Closed in finally so the stream is released even if writing fails.
                    if (out != null)
                        out.close();
                }
            } catch (ContentNotFoundException e) {
                // Only ContentNotFoundException becomes a 404; other model exceptions propagate to
                // the caller.
                response.sendError(HttpServletResponse.SC_NOT_FOUND);
            }
        } else {
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
        }
    }

}
