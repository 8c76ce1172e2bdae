package com.ralnoro.doc.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Conversions between locale strings and locales, and the locale fallback order of the documentation.
 */
public final class LocaleSupport
{
    /** language, then optional country, then optional variant, separated by "_" or "-". */
    private static final Pattern LOCALE = Pattern.compile("([a-zA-Z]{2,8})(?:[_-]([a-zA-Z]{2}|[0-9]{3})?(?:[_-](\\w[\\w#-]*))?)?");

    private LocaleSupport()
    {
    }

    /**
     * Converts "en", "zh_tw", "zh-TW", "en_US" and other {@link Locale#toString()} forms to a locale.
     * @return the locale, or null when the string is null, empty or not a locale
     */
    public static Locale stringToLocale(String s)
    {
        if (s == null)
            return null;
        Matcher m = LOCALE.matcher(s.trim());
        if (!m.matches())
            return null;
        String country = m.group(2) == null ? "" : m.group(2);
        String variant = m.group(3) == null ? "" : m.group(3);
        return new Locale(m.group(1), country, variant);
    }

    /**
     * The locales to look through for a locale, most specific first and ending with English,
     * e.g. fr_FR gives [fr_FR, fr, en]. A null locale gives [en].
     */
    public static List<Locale> getLookthruPath(Locale locale)
    {
        List<Locale> path = new ArrayList<Locale>();
        if (locale != null && locale.getLanguage().length() > 0)
        {
            if (locale.getVariant().length() > 0)
                path.add(new Locale(locale.getLanguage(), locale.getCountry(), locale.getVariant()));
            if (locale.getCountry().length() > 0)
                path.add(new Locale(locale.getLanguage(), locale.getCountry()));
            path.add(new Locale(locale.getLanguage()));
        }
        if (!path.contains(Locale.ENGLISH))
            path.add(Locale.ENGLISH);
        return path;
    }
}
