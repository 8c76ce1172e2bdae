/*
 * Holds one table-of-contents node: a fixed id, label, url and expansion flag, a link to its
 * parent, and a child list that only the package can extend through addChild. Callers see the
 * children through a read-only view created once, which reflects every later addChild, so the tree
 * can be built top-down while reading.
 */
package com.ralnoro.doc.model.emf.adapters1;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.ralnoro.doc.model.TocEntry;

/**
 * A TOC entry read from a toc.xml {@code <entry>}; its id is its position in document order.
 */
final class TocEntryImpl implements TocEntry
{
    private final String id;
    private final String label;
    private final String url;
    private final boolean initiallyExpanded;
    private final TocEntryImpl parent;
    private final List<TocEntry> children = new ArrayList<TocEntry>();
    /**
     * One view made at construction, so getChildren returns the same object on every call and
     * makes no copy.
     */
    private final List<TocEntry> readOnlyChildren = Collections.unmodifiableList(children);

    TocEntryImpl(String id, String label, String url, boolean initiallyExpanded, TocEntryImpl parent)
    {
        this.id = id;
        this.label = label;
        this.url = url;
        this.initiallyExpanded = initiallyExpanded;
        // A null parent marks a top-level entry.
        this.parent = parent;
    }

    void addChild(TocEntry child)
    {
        children.add(child);
    }

    public String getId()
    {
        return id;
    }

    public String getLabel()
    {
        return label;
    }

    public String getUrl()
    {
        return url;
    }

    public TocEntry getParent()
    {
        return parent;
    }

    public List<TocEntry> getChildren()
    {
        return readOnlyChildren;
    }

    public boolean hasChildren()
    {
        return !children.isEmpty();
    }

    public boolean isInitiallyExpanded()
    {
        return initiallyExpanded;
    }

    /**
     * Id and label joined by a space, for example "5 PRINT Procedure".
     */
    public String toString()
    {
        return id + " " + label;
    }
}
