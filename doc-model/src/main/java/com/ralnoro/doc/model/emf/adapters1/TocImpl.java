package com.ralnoro.doc.model.emf.adapters1;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.swing.tree.TreePath;

import org.w3c.dom.Element;

import com.ralnoro.doc.model.SASDocModelException;
import com.ralnoro.doc.model.Toc;
import com.ralnoro.doc.model.TocEntry;

/**
 * The TOC of a product in one locale, read from {@code <locale>/toc.xml}:
 * {@code <toc><entry label="..." url="docset.hlp/topic.htm" expanded="true">...</entry></toc>}.
 * Entries are numbered 1, 2, 3... in document order; the numbers are their ids.
 */
final class TocImpl implements Toc
{
    static final String FILE_NAME = "toc.xml";

    private final Locale locale;
    private final List<TocEntry> children = new ArrayList<TocEntry>();
    /** Every entry in document order; entry n has id n+1. */
    private final List<TocEntryImpl> flat = new ArrayList<TocEntryImpl>();

    TocImpl(Locale locale, Element root)
    {
        this.locale = locale;
        read(root, null);
    }

    private void read(Element element, TocEntryImpl parent)
    {
        for (Element child : XmlFiles.children(element, "entry"))
        {
            String url = XmlFiles.attribute(child, "url");
            TocEntryImpl entry = new TocEntryImpl(String.valueOf(flat.size() + 1), child.getAttribute("label").trim(), url,
                "true".equals(child.getAttribute("expanded")), parent);
            flat.add(entry);
            if (parent == null)
                children.add(entry);
            else
                parent.addChild(entry);
            read(child, entry);
        }
    }

    /** Every entry in document order. */
    List<TocEntryImpl> getEntries()
    {
        return Collections.unmodifiableList(flat);
    }

    public Locale getLocale()
    {
        return locale;
    }

    public String getRelativeUrl()
    {
        return FILE_NAME;
    }

    public List<TocEntry> getChildren()
    {
        return Collections.unmodifiableList(children);
    }

    public TocEntry getTocEntry(String id) throws SASDocModelException
    {
        int index = indexOfId(id);
        if (index == -2)
            throw new SASDocModelException(new Message("toc.id.malformed", id).toString());
        return index < 0 ? null : flat.get(index);
    }

    /** Position of the entry with that id; -1 if there is none, -2 if the id is not a number. */
    private int indexOfId(String id)
    {
        if (id == null || !id.matches("[0-9]{1,9}"))
            return -2;
        int index = Integer.parseInt(id) - 1;
        return index >= 0 && index < flat.size() ? index : -1;
    }

    private int indexOfUrl(String url)
    {
        if (url != null)
            for (int i = 0; i < flat.size(); i++)
                if (url.equals(flat.get(i).getUrl()))
                    return i;
        return -1;
    }

    public TreePath getOccurrence(String id)
    {
        return pathAt(indexOfId(id));
    }

    public TreePath getFirstOccurrence(String url)
    {
        return pathAt(indexOfUrl(url));
    }

    public TreePath getEntryBefore(String url, boolean topicsOnly)
    {
        return step(indexOfUrl(url), -1, topicsOnly);
    }

    public TreePath getEntryAfter(String url, boolean topicsOnly)
    {
        return step(indexOfUrl(url), 1, topicsOnly);
    }

    public TreePath getEntryBeforeId(String id, boolean topicsOnly)
    {
        return step(indexOfId(id), -1, topicsOnly);
    }

    public TreePath getEntryAfterId(String id, boolean topicsOnly)
    {
        return step(indexOfId(id), 1, topicsOnly);
    }

    /** Path to the nearest entry from index in the direction; with topicsOnly, entries without url are skipped. */
    private TreePath step(int index, int direction, boolean topicsOnly)
    {
        if (index < 0)
            return null;
        for (int i = index + direction; i >= 0 && i < flat.size(); i += direction)
            if (!topicsOnly || flat.get(i).getUrl() != null)
                return pathAt(i);
        return null;
    }

    /** [toc, top-level ancestor, ..., entry], or null for a negative index. */
    private TreePath pathAt(int index)
    {
        if (index < 0)
            return null;
        List<Object> path = new ArrayList<Object>();
        for (TocEntry entry = flat.get(index); entry != null; entry = entry.getParent())
            path.add(0, entry);
        path.add(0, this);
        return new TreePath(path.toArray());
    }
}
