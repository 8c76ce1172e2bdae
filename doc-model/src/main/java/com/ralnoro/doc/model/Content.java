package com.ralnoro.doc.model;

import java.io.IOException;
import java.io.OutputStream;

import com.ralnoro.html.parsing.HTMLUrlHandler;
import com.ralnoro.html.parsing.JavascriptIncludeHandler;

/**
 * A file of a product's docset.
 */
public interface Content
{

    /** MIME type with charset, e.g. "text/html; charset=UTF-8"; null if unknown. */
    String getContentTypeWithEncoding();

    /**
     * Writes the content; HTML is rewritten through the url handler and the query's terms are highlighted.
     * A query that cannot be parsed throws before anything is written. {@code out} is not closed.
     */
    void write(OutputStream out, boolean bodyOnly, JavascriptIncludeHandler jsIncludeHandler, HTMLUrlHandler urlHandler,
        String query, String highlightElement, String highlightCSSClass, String highlightCSSStyle)
        throws SASDocModelException, IOException;

    /** Same, adding a stylesheet link for each of the handler's css urls. */
    void write(OutputStream out, boolean bodyOnly, JavascriptIncludeHandler jsIncludeHandler, HTMLUrlHandler urlHandler,
        CSSIncludeHandler cssIncludeHandler, String query, String highlightElement, String highlightCSSClass,
        String highlightCSSStyle) throws SASDocModelException, IOException;

    /** The topic's place in the TOC. */
    ContentNavigation getNavigation() throws SASDocModelException;
}
