package com.ralnoro.doc.model;

import java.util.Locale;

/**
 * One topic found by full-text search.
 */
public interface SearchResult
{

    String getRelativeUrl();

    String getLabel();

    Locale getLocale();

    String getSearchEntryLabel();
}
