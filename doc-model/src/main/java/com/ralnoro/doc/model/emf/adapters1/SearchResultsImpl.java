/*
 * Serves both as one page of search results and as the analysis of its query, returning itself
 * from getQueryAnalysis. The first constructor takes hits and counts and sets no problem, so the
 * query counts as valid. The second takes only a problem and sets empty results and zero counts,
 * which makes isValid false.
 */
package com.ralnoro.doc.model.emf.adapters1;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.ralnoro.doc.model.QueryAnalysis;
import com.ralnoro.doc.model.SearchResult;
import com.ralnoro.doc.model.SearchResults;

/**
 * One page of full-text search results, with the analysis of the query.
 */
final class SearchResultsImpl implements SearchResults, QueryAnalysis
{
    private final List<SearchResult> children;
    private final int numberOfResults;
    private final int totalPages;
    /**
     * Null exactly when the query was usable; isValid and getMessages both test it.
     */
    private final Message problem;

    SearchResultsImpl(List<SearchResult> children, int numberOfResults, int totalPages)
    {
        // The list is stored as given, not copied, so later changes by the caller show through
        // getChildren.
        this.children = children;
        this.numberOfResults = numberOfResults;
        this.totalPages = totalPages;
        this.problem = null;
    }

    /** No results for a query that cannot be used. */
    SearchResultsImpl(Message problem)
    {
        this.children = new ArrayList<SearchResult>();
        this.numberOfResults = 0;
        this.totalPages = 0;
        this.problem = problem;
    }

    public List<SearchResult> getChildren()
    {
        return children;
    }

    public int getNumberOfResults()
    {
        return numberOfResults;
    }

    public int getTotalPages()
    {
        return totalPages;
    }

    public QueryAnalysis getQueryAnalysis()
    {
        return this;
    }

    public boolean isValid()
    {
        return problem == null;
    }

    public String[] getMessages(Locale locale)
    {
        // Holds at most one message, formatted in the requested locale at call time, so one result
        // can be shown in several languages.
        return problem == null ? new String[0] : new String[] { problem.format(locale) };
    }
}
