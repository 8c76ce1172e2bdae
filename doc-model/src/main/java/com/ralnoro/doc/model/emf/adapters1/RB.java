package com.ralnoro.doc.model.emf.adapters1;

import java.text.MessageFormat;
import java.util.Locale;

import com.ralnoro.util.RBBase;

/**
 *  Resource bundle for this package.
 */
final class RB extends RBBase
{
    private static RB rb = new RB();

    private RB()
    {
        super("Resources");
    }

    static String getStringResource(String key, Locale locale)
    {
        return rb._getStringResource(key, locale == null ? Locale.ENGLISH : locale);
    }

    /** The message of that key in the locale, formatted with the arguments. */
    static String format(String key, Locale locale, Object... args)
    {
        return new MessageFormat(getStringResource(key, locale), locale == null ? Locale.ENGLISH : locale).format(args);
    }
}
