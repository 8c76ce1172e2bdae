package com.ralnoro.doc.webapp;

import com.ralnoro.html.parsing.HTMLUrlHandler;

import java.text.MessageFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.util.UrlPathHelper;

/**
 * An instance of a {@code QuickHelpUrlHandler} handles the transformations
 * of {@code href} and {@code src} attributes when writing HTML output.
 *
 */
public class QuickHelpUrlHandler implements HTMLUrlHandler {

    // The response object as passed into the constructor
    private final HttpServletResponse response;

    // The base URL including leading path info based on the initial request
    private final String baseUrl;

    // The name of the docset (example: sas2000)
    private final String docsetName;

    // The portion of a URL representing the filename (no leading path info)
    private final String filename;

    // The onclick handler for a link
    private final String onClickHandler;

    // Expression used to determine whether a URL is relative
    private static final String PATH_INFO_EXPRESSION = "^[^:]*(?:#.*)?$";

    // A compiled pattern representing the PATH_INFO_EXPRESSION
    private static final Pattern PATH_INFO_PATTERN = Pattern.compile(PATH_INFO_EXPRESSION);

    /**
     * Constructs a new {@code QuickHelpUrlHandler}.  To correctly resolve paths
     * of a given form: <i>full path</i>/<i>docsetName</i>.hlp/<i>docsetEntry</i>,
     * docsetName and docsetEntry are also needed since the request uri contains
     * only part of the URI (the full path).  The amount of leading information
     * is not the same for all request URIs and can only be determined by comparing
     * the docsetEntry vs the request URI.
     *
     * @param request the HTTP servlet request
     * @param response the HTTP servlet response
     * @param docsetName the name of the docset (example: sas2000)
     * @param docsetEntry the docset entry (example: whatsnew.htm)
     * @param hrefJavascriptFunction the name of the Javascript handler if <a href="..."> anchors should be wired
     */
    public QuickHelpUrlHandler(HttpServletRequest request, HttpServletResponse response,
            String docsetName, String docsetEntry, String hrefJavascriptFunction) {
        this.response = response;
        this.docsetName = docsetName;

        // Decoded like the path that docsetEntry was taken from.
        String requestUri = new UrlPathHelper().getRequestUri(request);
        // baseUrl is cut from the tail of the request URI by the filename length, so the URI must
        // really end with docsetEntry or the cut would land in the wrong place.
        if (!requestUri.endsWith(docsetEntry)) {
            throw new IllegalArgumentException(
                    MessageFormat.format(RB.getStringResource("QuickHelpUrlHandler.request.uri.must.end.in.the.docsetEntry.fmt.log"),
                       requestUri, docsetEntry));
        }

        // A trailing slash would leave filename empty and make baseUrl the whole request URI.
        if (docsetEntry.endsWith("/")) {
            throw new IllegalArgumentException(
                    MessageFormat.format(RB.getStringResource("QuickHelpUrlHandler.docsetEntry.uri.must.not.end.in.slash.fmt.log"),
                       docsetEntry));
        }

        // Parse docsetEntry so that we can initialize filename and baseUrl
        int index = docsetEntry.lastIndexOf('/');
        // Example: URI ".../sas2000.hlp/sub/page.htm" with docsetEntry "sub/page.htm" gives
        // filename "page.htm" and baseUrl ".../sas2000.hlp/sub/".
        if (index == -1) {
            // The docsetEntry does not contain any slash characters
            filename = docsetEntry;
        } else {
            filename = docsetEntry.substring(index + 1);
        }

        // Now that we know the filename, we can initialize the baseUrl
        baseUrl = requestUri.substring(0, requestUri.length() - filename.length());

        // Only a function name such as "top.openTopic" is taken; any other wrapper gets no handler.
        if (hrefJavascriptFunction == null || !hrefJavascriptFunction.matches("[\\w$]+(\\.[\\w$]+)*")) {
            onClickHandler = null;
        } else {
            // For function "openTopic" the handler text is "openTopic(this.href);", so the link's
            // resolved href is read at click time.
            StringBuilder sb = new StringBuilder(hrefJavascriptFunction)
                        .append("(this.href);");
            onClickHandler = sb.toString();
        }
    }

    public boolean applyOnclickAHref(String href, String convertedHref) {
        // An onclick handler is added only when one is configured and the href was actually
        // rewritten; absolute links come back unchanged and keep plain navigation.
        return (onClickHandler != null) && (href != null) && (convertedHref != null) && (!href.equals(convertedHref));
    }

    public String onclickAHref(String convertedHref) {
        // The same handler text is used for every link; convertedHref is not needed because the
        // handler reads this.href.
        return onClickHandler;
    }

    public String convertAHref(String href) {
        String converted;
        if (isRelativeURL(href)) {
            // Relative links are resolved against baseUrl and passed through encodeURL, which lets
            // the container add a session id when cookies are not in use.
            converted = response.encodeURL(cleanRelativeURL(href));
        } else {
            converted = href;
        }
        return converted;
    }

    public String convertImgSrc(String src) {
        if (isRelativeURL(src)) {
            return response.encodeURL(cleanRelativeURL(src));
        } else {
            return src;
        }
    }

    public String convertScriptSrc(String src) {
        if (isRelativeURL(src)) {
            return response.encodeURL(cleanRelativeURL(src));
        } else {
            return src;
        }
    }

    /**
     * Any URL that is just a document name, a document name qualified by
     * directories, or a fragment name is considered to be relative; a path
     * beginning with '/' is not.
     *
     * @param url the URL
     * @return {@code true} if this URL is considered relative
     */
    private boolean isRelativeURL(String url) {
        Matcher matcher = PATH_INFO_PATTERN.matcher(url);
        return matcher.matches() && !url.startsWith("/");
    }

    /**
     *
     * @param path a possibly relative URL
     * @return an absolute URL based on the request
     */
    private String cleanRelativeURL(String path) {
        StringBuffer buffer = new StringBuffer(baseUrl);
        // A fragment-only link such as "#sec2" must point at the current page, so the filename
        // goes back in: baseUrl + "page.htm#sec2". An empty link is the current page: baseUrl + "page.htm".
        if (path.length() == 0 || path.charAt(0) == '#') {
            buffer.append(filename);
        } else if (path.startsWith("../")) {
            // A relative path that begins with ../ needs the right service applied
            // In other words, the PATH is already set and we need to remove the
            // service portion (i.e. ~webappName/servletName/).
            // Replace the ~webappName/servletName portion of the path with the
            // namespace path.
            int index = buffer.indexOf(".hlp");
            // Example: baseUrl "/app/qh/sas2000.hlp/" and path "../other.hlp/x.htm". The buffer is
            // cut back to where docsetName starts before the first ".hlp", giving
            // "/app/qh/other.hlp/x.htm". Only one leading "../" is consumed.
            if (index != -1) {
                int totalSubtraction = index - docsetName.length();
                buffer.delete(totalSubtraction, buffer.length());
                // Remove the leading "../"
                path = path.substring(3);
            }
        } else if (path.startsWith("./")) {
            // There may be a slash in a #anchor reference like this, so
            // strip the leading "./"
            path = path.substring(2);
        }
        // Any other relative path is appended as it is, for example "img/a.png" becomes baseUrl +
        // "img/a.png".
        buffer.append(path);
        return buffer.toString();
    }
}
