package com.ralnoro.doc.model.emf.adapters1;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.w3c.dom.Element;

import com.ralnoro.doc.model.SearchEntry;

/**
 * A search scope read from an {@code <entry id="..." label="..." path="docset.hlp/folder/">} element of
 * {@code <locale>/search.xml}. The topics whose url starts with the path belong to it (and to its parents).
 */
final class SearchEntryImpl implements SearchEntry
{
    static final String FILE_NAME = "search.xml";

    private final String id;
    private final String label;
    private final String path;
    private final SearchEntryImpl parent;
    private final List<SearchEntry> children = new ArrayList<SearchEntry>();

    private SearchEntryImpl(Element element, SearchEntryImpl parent)
    {
        this.id = element.getAttribute("id").trim();
        this.label = element.getAttribute("label").trim();
        this.path = XmlFiles.attribute(element, "path");
        this.parent = parent;
        children.addAll(read(element, this));
    }

    /** The entries that are children of the element. */
    static List<SearchEntry> read(Element element, SearchEntryImpl parent)
    {
        List<SearchEntry> entries = new ArrayList<SearchEntry>();
        for (Element child : XmlFiles.children(element, "entry"))
            entries.add(new SearchEntryImpl(child, parent));
        return entries;
    }

    /** Every entry of the list and below it, parents first. */
    static List<SearchEntryImpl> all(List<SearchEntry> entries)
    {
        List<SearchEntryImpl> all = new ArrayList<SearchEntryImpl>();
        for (SearchEntry entry : entries)
        {
            all.add((SearchEntryImpl) entry);
            all.addAll(all(entry.getChildren()));
        }
        return all;
    }

    String getPath()
    {
        return path;
    }

    SearchEntryImpl getParent()
    {
        return parent;
    }

    public String getId()
    {
        return id;
    }

    public String getLabel()
    {
        return label;
    }

    public boolean hasChildren()
    {
        return !children.isEmpty();
    }

    public List<SearchEntry> getChildren()
    {
        return Collections.unmodifiableList(children);
    }
}
