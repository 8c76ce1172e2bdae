package com.ralnoro.doc.model;

import java.util.List;

/**
 * A search scope (a book of the product), part of a tree.
 */
public interface SearchEntry
{

    String getId();

    String getLabel();

    boolean hasChildren();

    List<SearchEntry> getChildren();
}
