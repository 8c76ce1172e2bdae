package com.ralnoro.doc.model;

import java.util.List;
import java.util.Locale;

import javax.swing.tree.TreePath;

/**
 * The table of contents of a product in one locale: the root of every TreePath it gives.
 */
public interface Toc
{

    /** The locale actually used. */
    Locale getLocale();

    /** The TOC file within the product. */
    String getRelativeUrl();

    List<TocEntry> getChildren() throws SASDocModelException;

    /** The entry with that id at any depth; null for an unknown id, SASDocModelException for a malformed one. */
    TocEntry getTocEntry(String id) throws SASDocModelException;

    /** Path [toc, ancestors..., entry] to the entry with that id, or null. */
    TreePath getOccurrence(String id);

    /** Path to the first entry in document order whose url is the given url, or null. */
    TreePath getFirstOccurrence(String url);

    /** Path to the entry before the first occurrence of the url; with topicsOnly, entries without url are skipped. */
    TreePath getEntryBefore(String url, boolean topicsOnly);

    /** Path to the entry after the first occurrence of the url. */
    TreePath getEntryAfter(String url, boolean topicsOnly);

    /** Path to the entry before the entry with that id. */
    TreePath getEntryBeforeId(String id, boolean topicsOnly);

    /** Path to the entry after the entry with that id. */
    TreePath getEntryAfterId(String id, boolean topicsOnly);
}
