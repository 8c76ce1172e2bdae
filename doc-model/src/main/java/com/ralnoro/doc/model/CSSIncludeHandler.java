package com.ralnoro.doc.model;

/**
 * Supplies the stylesheets that content writing adds to an HTML document.
 */
public interface CSSIncludeHandler
{

    /** Stylesheet urls to link, or null. */
    String[] cssUrls();

    /** Application theme name, or null. */
    String theme();
}
