package com.ralnoro.doc.webapp;

import com.ralnoro.doc.model.LocaleSupport;

import java.awt.ComponentOrientation;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.net.SocketException;
import java.text.MessageFormat;
import java.util.HashSet;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;

import javax.servlet.ServletContext;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Serves the application's root page, its OPTIONS description, the configuration log and license
 * texts.
 */
@Controller
public class DocumentationController {

    private static final String RB_KEY = "DocumentationController.";
    private Logger logger = Logger.getLogger(DocumentationController.class);

    @Autowired
    private ServletContext context;

    /**
     * Determines which HTTP methods should be allowed for the resource. The response SHOULD include an Allow header containing a list
     * of valid methods for the requested resource.
     * 
     * @param request
     *            request to process
     * @return a ResponseEntity containing usage notes for the resource, with the allowed methods in its Allow header.
     */
    @RequestMapping(value = "/", method = RequestMethod.OPTIONS)
    @ResponseBody
    public ResponseEntity<String> options(HttpServletRequest request) {

        // header of the response associates the allowable methods to the uri
        HttpHeaders headers = new HttpHeaders();
        // The Allow header lists exactly the methods mapped for "/". The body is HTML usage notes.
        Set<HttpMethod> methodSet = new HashSet<HttpMethod>();
        String body = "<b> /</b>:  USAGE NOTES<br/>" + "<ul><li>GET: -the root- returns links to lower level resources. (200)</li>"
                + "<li>OPTIONS: this response. (200)</li></ul>";

        methodSet.add(HttpMethod.GET);
        methodSet.add(HttpMethod.OPTIONS);
        headers.setAllow(methodSet);
        return new ResponseEntity<String>(body, headers, HttpStatus.OK);
    }

    @RequestMapping(value = "/", method = RequestMethod.GET)
    public String display(HttpServletRequest request, Model uiModel, @RequestParam(value = "_locale", required = false) String _locale)
        throws Exception {

        // An explicit _locale parameter takes precedence over the locale the container derives
        // from the request.
        Locale locale = (_locale != null) ? LocaleSupport.stringToLocale(_locale) : request.getLocale();
        String localeString = locale.getLanguage();
        if ("iw".equals(localeString)) {
            // Java reports Hebrew with the legacy code "iw"
            localeString = "he";
        }
        // Country codes are lower-cased and joined with '-', e.g. zh_TW becomes "zh-tw".
        // Locale.getCountry returns "" when there is none.
        if ((locale.getCountry() != null) && (locale.getCountry().length() != 0)) {
            localeString = localeString + "-" + locale.getCountry().toLowerCase();
        }

        // The bundle may fall back to another locale. Its language is compared below to decide the
        // text direction.
        ResourceBundle bundle = ResourceBundle.getBundle("com.ralnoro.doc.webapp.Resources", locale);
        Locale bundleLocale = bundle.getLocale();

        // Text direction is right to left only when the Locale is right to left and the language of the requested locale and
        // the language of the resource bundle match. If the languages don't match, for example, Hebrew Israel versus English US,
        // then direction is considered left to right.
        ComponentOrientation orientation = ComponentOrientation.getOrientation(locale);
        boolean rightToLeft = ((!orientation.isLeftToRight()) && locale.getLanguage().equals(bundleLocale.getLanguage()));
        String dir = rightToLeft ? "rtl" : "ltr"; // dir="rtl"

        String contextPath = request.getContextPath();
        String title = bundle.getString("documentation.title.txt");
        uiModel.addAttribute("dir", dir);
        uiModel.addAttribute("title", title);
        uiModel.addAttribute("contextPath", contextPath);
        uiModel.addAttribute("userLocale", localeString);

        if (logger.isDebugEnabled()) {
            logger.debug("Responding to request with locale: " + localeString);
        }

        // Logical view name resolved by the configured view resolver.
        return "documentation"; //$NON-NLS-1$
    }

    @RequestMapping(value = "/configDocLog", method = RequestMethod.GET)
    @ResponseBody
    public String getConfigurationLog(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // The path is fixed; there is no request input in it. A missing file still answers 200
        // with a message body.
        return fileToString("/WEB-INF/docproducts/configdoc.log", "UTF-8");
    }

    private String fileToString(String path, String encoding) throws IOException {
        StringWriter writer = new StringWriter();

        Reader in = null;
        try {
            InputStream fileContentStream = context.getResourceAsStream(path);
            if (fileContentStream == null) {
                // A missing resource yields the formatted message as the returned text instead of
                // an exception.
                writer.append(MessageFormat.format(RB.getStringResource(RB_KEY, "trouble.writing.content.fmt.log"), path));
            } else {

                in = new BufferedReader(new InputStreamReader(fileContentStream, encoding));

                // Copies in 4096-char chunks until read returns -1.
                char buffer[] = new char[4096];
                int charsRead;
                while ((charsRead = in.read(buffer)) != -1) {
                    writer.write(buffer, 0, charsRead);
                }
                writer.flush();
            }
        } finally {
            if (in != null) {
                in.close();
                in = null;
            }
        }

        return writer.toString();
    }

    @RequestMapping(value = "/license/{license}", method = RequestMethod.GET)
    public void getLicense(HttpServletRequest request, HttpServletResponse response, @PathVariable(value = "license") String license)
        throws IOException {

        // Only names containing "LICENSE" and ending in ".txt" are served from /WEB-INF/lib;
        // anything else gets 404.
        if (license.contains("LICENSE") && license.endsWith(".txt")) {
            InputStream in = context.getResourceAsStream("/WEB-INF/lib/" + license);
            if (in != null) {
                // The bytes are copied unchanged. The encoding only labels the response and must
                // be set before getOutputStream.
                response.setCharacterEncoding("UTF-8");
                ServletOutputStream out = response.getOutputStream();

                try {
                    byte buffer[] = new byte[4096];
                    int bytesRead;
                    while ((bytesRead = in.read(buffer)) != -1) {
                        out.write(buffer, 0, bytesRead);
                    }
                } catch (SocketException e) {
                    // this can occur when the browser receives some of the data and then indicates it wants no more.
                    return;
                } finally {
                    // Both are closed on every path, including a client that stops reading early.
                    in.close();
                    out.close();
                }
            } else {
                response.sendError(HttpServletResponse.SC_NOT_FOUND);
            }
        } else {
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
        }
    }

}
