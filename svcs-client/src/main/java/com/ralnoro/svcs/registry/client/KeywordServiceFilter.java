package com.ralnoro.svcs.registry.client;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This class is used to filter out services without one of the listed keyword.  
 * 
 */
public class KeywordServiceFilter implements ServiceFilterInterface {

    private List keywords;

    /**
     * Initialize for adding keywords to keyword list.
     *
     */
    public KeywordServiceFilter() {
        keywords = new ArrayList();
    }

    /**
     * Initialize with the single passed keyword.
     *
     * @param keyword the passed keyword
     */
    public KeywordServiceFilter(String keyword) {
        this();
        addKeyword( keyword );
    }

    /**
     * Initialize with the passed keyword List.
     *
     * @param keywords a List of keywords
     */
    public KeywordServiceFilter(List keywords) {
        // The passed List is kept, not copied, so addKeyword changes it and later changes by the
        // caller alter filtering.
        this.keywords = keywords;
    }

    /**
     * Add keyword to keyword list.
     *
     * @param keyword the passed keyword
     */
    public void addKeyword(String keyword) {
        keywords.add(keyword);
    }

    /**
     * True means drop the service: it is kept once any keyword matches, so an empty list drops
     * every service.
     */
    public boolean isFiltered(RegisteredService service) {
        for(Iterator i = keywords.iterator(); i.hasNext();) {
            String next = (String)i.next();
            if (service.hasKeyword(next)) return false;
        }

        return true;
    }
}
