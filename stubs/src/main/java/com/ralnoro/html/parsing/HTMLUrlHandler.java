/*
 * Stand-in for the outside HTML parsing library's url handler interface: the five methods the
 * program's handlers implement. The documentation model's content writer calls them.
 */
package com.ralnoro.html.parsing;

public interface HTMLUrlHandler
{
    /** The url that replaces the href of an {@code <a>}. */
    String convertAHref(String href);

    /** Whether the {@code <a>} gets an onclick attribute. */
    boolean applyOnclickAHref(String href, String convertedHref);

    /** The onclick attribute value for the {@code <a>}. */
    String onclickAHref(String convertedHref);

    /** The url that replaces the src of an {@code <img>}. */
    String convertImgSrc(String src);

    /** The url that replaces the src of a {@code <script>}. */
    String convertScriptSrc(String src);
}
