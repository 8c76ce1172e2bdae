package com.ralnoro.doc.model.emf.adapters1;

import java.util.Arrays;
import java.util.List;

import com.ralnoro.doc.model.ContentNavigation;

/**
 * Where a topic stands in the TOC: its first entry, the labels down to it, the previous and next topics.
 */
public final class ContentNavigationImpl implements ContentNavigation
{
    private final String tocEntryId;
    private final List<String> path;
    private final String previousUrl;
    private final String nextUrl;

    ContentNavigationImpl(String tocEntryId, String[] path, String previousUrl, String nextUrl)
    {
        this.tocEntryId = tocEntryId;
        this.path = Arrays.asList(path);
        this.previousUrl = previousUrl;
        this.nextUrl = nextUrl;
    }

    public String getTocEntryId()
    {
        return tocEntryId;
    }

    public List<String> getPath()
    {
        return path;
    }

    public String getPreviousUrl()
    {
        return previousUrl;
    }

    public String getNextUrl()
    {
        return nextUrl;
    }
}
