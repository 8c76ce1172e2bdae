package com.ralnoro.framework.commons.holders;

import java.util.Locale;

/**
 * Holds the locale of the request being handled by the current thread.
 */
public final class LocaleHolder {
    private static final HolderStrategy<Locale> strategy =
            HolderStrategyFactory.getStrategy(Locale.class, null);

    private LocaleHolder() {
    }

    /**
     * @param locale the locale of the current thread; null clears it
     */
    public static void set(Locale locale) {
        strategy.set(locale);
    }

    /**
     * @return the locale of the current thread, or null when none is set
     */
    public static Locale get() {
        return strategy.get();
    }
}
