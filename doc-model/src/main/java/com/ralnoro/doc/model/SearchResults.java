package com.ralnoro.doc.model;

import java.util.List;

/**
 * One page of full-text search results.
 */
public interface SearchResults
{

    /** The results of the requested page only; never null. */
    List<SearchResult> getChildren();

    int getNumberOfResults();

    int getTotalPages();

    QueryAnalysis getQueryAnalysis();
}
