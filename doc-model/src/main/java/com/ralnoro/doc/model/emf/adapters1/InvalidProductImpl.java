/*
 * Reports a product that failed to load: its name, its versions and its problem list, which is
 * turned into text only when getMessages is given a locale.
 */
package com.ralnoro.doc.model.emf.adapters1;

import java.util.List;
import java.util.Locale;

import com.ralnoro.doc.model.InvalidProduct;

/**
 * A product that could not be loaded, with the problems found.
 */
final class InvalidProductImpl implements InvalidProduct
{
    private final String name;
    private final String macroVersion;
    private final String microVersion;
    /**
     * The list passed in is kept as it is.
     */
    private final List<Message> problems;

    InvalidProductImpl(String name, String macroVersion, String microVersion, List<Message> problems)
    {
        this.name = name;
        this.macroVersion = macroVersion;
        this.microVersion = microVersion;
        this.problems = problems;
    }

    public String getName()
    {
        return name;
    }

    public String getMacroVersion()
    {
        return macroVersion;
    }

    public String getMicroVersion()
    {
        return microVersion;
    }

    public String[] getMessages(Locale locale)
    {
        // One string per problem, in list order, formatted anew on every call.
        String[] messages = new String[problems.size()];
        for (int i = 0; i < messages.length; i++)
            messages[i] = problems.get(i).format(locale);
        return messages;
    }
}
