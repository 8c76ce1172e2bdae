package com.ralnoro.doc.model;

import java.util.List;

/**
 * A keyword index of a product.
 */
public interface Index
{

    String getLabel();

    /** Identity of the index within the product. */
    String getRelativeUrl();

    boolean hasChildren();

    List<Index> getChildren();

    /** The terms of this index that match; the filter text is ignored for AllTerms. */
    KeywordSearchResults search(KeywordSearchType type, String filterText);
}
