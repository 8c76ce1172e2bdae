package com.ralnoro.doc.model;

import java.util.Locale;

/**
 * Whether a full-text query could be used, and why not.
 */
public interface QueryAnalysis
{

    boolean isValid();

    /** Localized diagnostics; never null. */
    String[] getMessages(Locale locale);
}
