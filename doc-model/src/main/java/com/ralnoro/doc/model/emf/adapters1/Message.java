package com.ralnoro.doc.model.emf.adapters1;

import java.util.Locale;

/**
 * A message of this package's resource bundle with its arguments, formatted when a locale asks for it.
 */
final class Message
{
    private final String key;
    private final Object[] args;

    Message(String key, Object... args)
    {
        this.key = key;
        this.args = args;
    }

    String format(Locale locale)
    {
        return RB.format(key, locale, args);
    }

    public String toString()
    {
        return format(Locale.ENGLISH);
    }
}
