package com.ralnoro.doc.model;

import java.util.List;
import java.util.Locale;

/**
 * One documentation product (name and macro version) with its per-locale TOC, indexes, search entries and content.
 */
public interface Product
{

    String getName();

    String getMacroVersion();

    String getMicroVersion();

    /** Localized title; a null locale means the default locale. */
    String getTitle(Locale locale) throws SASDocModelException;

    /** The TOC for the locale or a fallback locale; the same instance on every call. */
    Toc getToc(Locale locale) throws SASDocModelException;

    /** Content at {@code <docset>.hlp/<entry>}; a fragment is ignored. Never null. */
    Content getContent(Locale locale, String relativeUrl) throws SASDocModelException;

    /** Top-level keyword indexes; never null. */
    List<Index> getIndexes(Locale locale) throws SASDocModelException;

    /** The index with that relative url at any depth, or null. */
    Index getIndex(String relativeUrl, Locale locale) throws SASDocModelException;

    /** Top-level search entries; never null. */
    List<SearchEntry> getSearchEntries(Locale locale) throws SASDocModelException;

    /** Label of the search entry with that id at any depth; "" if there is none. */
    String getSearchEntryLabel(Locale locale, String id) throws SASDocModelException;

    /**
     * Full-text search over the topics of the given search entries (null means all).
     * @param queryType "quick_search" or "advanced"
     * @param page 1-based page
     */
    SearchResults search(Locale locale, String[] searchEntryIds, String query, String queryType, int page, int resultsPerPage)
        throws SASDocModelException;

    /** Localized docset title, or null if the docset is unknown. */
    String getDocsetTitle(Locale locale, String docsetName) throws SASDocModelException;

    /** Title of the docset holding the url, or null. */
    String getDocsetTitleFromRelativeUrl(Locale locale, String relativeUrl) throws SASDocModelException;
}
