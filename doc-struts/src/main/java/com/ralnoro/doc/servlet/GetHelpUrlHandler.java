/*
 * Rewrites links in the HTML that GetHelp writes in body-only mode. An href starting with "../"
 * becomes a selectTopic URL under the request's context path and help context, and every rewritten
 * link gets a showTopic onclick. Any other href, and all image and script sources, pass through
 * unchanged.
 */
package com.ralnoro.doc.servlet;

import com.ralnoro.html.parsing.HTMLUrlHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class GetHelpUrlHandler implements HTMLUrlHandler {

    private final MessageFormat selectTopicUrlFormat;
    private final String onClickHandler;

    public GetHelpUrlHandler(HttpServletRequest request, HttpServletResponse response) {
        String helpContext = HelpContext.getHelpContext(request);
        // Built once per handler; {0} is the only placeholder and receives the encoded docset
        // entry.
        this.selectTopicUrlFormat = new MessageFormat(new StringBuilder(request.getContextPath()).append(helpContext).append("/ui/selectTopic?selectedTopic=").append("{0}").toString());

        // Client-side JavaScript function that shows the linked topic.
        this.onClickHandler = "showTopic(this.href);";
    }

    /**
     * {@inheritDoc}
     */
    public boolean applyOnclickAHref(String href, String convertedHref) {
        // True only when convertAHref changed the href, which happens only for "../" links.
        return href != null && convertedHref != null && !href.equals(convertedHref);
    }

    /**
     * {@inheritDoc}
     */
    public String onclickAHref(String convertedHref) {
        return this.onClickHandler;
    }

    /**
     * {@inheritDoc}
     */
    public String convertAHref(String href) {
        String converted;
        // A null href would throw a NullPointerException here.
        if(href.startsWith("../")) {
            String docsetEntry = href.substring(3);
            try {
                // For example, "../sasproc.hlp/a b.htm" becomes "sasproc.hlp%2Fa+b.htm".
                docsetEntry = URLEncoder.encode(docsetEntry, "UTF-8");
            } catch(UnsupportedEncodingException e) {
                // Fall back to the unencoded entry.
            }
            converted = this.selectTopicUrlFormat.format(new Object[] {docsetEntry});
        } else {
            converted = href;
        }
        return converted;
    }

    /**
     * {@inheritDoc}
     */
    public String convertImgSrc(String src) {
        return src;
    }

    /**
     * {@inheritDoc}
     */
    public String convertScriptSrc(String src) {
        return src;
    }
}
