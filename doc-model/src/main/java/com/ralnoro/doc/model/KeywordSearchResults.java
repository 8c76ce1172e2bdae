package com.ralnoro.doc.model;

import java.io.IOException;
import java.io.Writer;

/**
 * Matching terms of a keyword index.
 */
public interface KeywordSearchResults
{

    /** Number of entries written over all pages. */
    int size();

    /** Writes the {@code <li>} items of the 1-based page. */
    void write(int page, int resultsPerPage, Writer out) throws IOException;
}
