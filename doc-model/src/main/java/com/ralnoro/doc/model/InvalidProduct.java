package com.ralnoro.doc.model;

import java.util.Locale;

/**
 * A product that failed to load, with the reasons why.
 */
public interface InvalidProduct
{

    String getName();

    String getMacroVersion();

    String getMicroVersion();

    /** Localized reasons; never null. */
    String[] getMessages(Locale locale) throws SASDocModelException;
}
