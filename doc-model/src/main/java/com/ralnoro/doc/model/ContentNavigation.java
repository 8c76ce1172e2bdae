package com.ralnoro.doc.model;

import java.util.List;

/**
 * Where a topic stands in its product's TOC (a JSON bean).
 */
public interface ContentNavigation
{

    /** Id of the first TOC entry for the topic, or null if the topic is not in the TOC. */
    String getTocEntryId();

    /** Labels from the top-level entry down to the topic's entry; empty if not in the TOC. */
    List<String> getPath();

    /** Url of the previous topic, or null. */
    String getPreviousUrl();

    /** Url of the next topic, or null. */
    String getNextUrl();
}
