package com.ralnoro.doc.model;

import java.util.List;

/**
 * One entry of a table of contents.
 */
public interface TocEntry
{

    /** Stable id, unique within the TOC. */
    String getId() throws SASDocModelException;

    String getLabel() throws SASDocModelException;

    /** Product-relative topic url or absolute external url; null for a folder. */
    String getUrl();

    /** The parent entry; null for a top-level entry. */
    TocEntry getParent();

    List<TocEntry> getChildren();

    boolean hasChildren();

    boolean isInitiallyExpanded();
}
