/*
 * Holds one full-text hit as fixed values: the topic's url relative to the product, its label, the
 * locale it was found in, and the label of the search scope it falls under.
 */
package com.ralnoro.doc.model.emf.adapters1;

import java.util.Locale;

import com.ralnoro.doc.model.SearchResult;

/**
 * A topic found by full-text search.
 */
public final class SearchResultImpl implements SearchResult
{
    private final String relativeUrl;
    private final String label;
    private final Locale locale;
    /**
     * The scope's label, for example "Procedures" for a hit on the SORT topic.
     */
    private final String searchEntryLabel;

    SearchResultImpl(String relativeUrl, String label, Locale locale, String searchEntryLabel)
    {
        this.relativeUrl = relativeUrl;
        this.label = label;
        this.locale = locale;
        this.searchEntryLabel = searchEntryLabel;
    }

    public String getRelativeUrl()
    {
        return relativeUrl;
    }

    public String getLabel()
    {
        return label;
    }

    public Locale getLocale()
    {
        return locale;
    }

    public String getSearchEntryLabel()
    {
        return searchEntryLabel;
    }
}
