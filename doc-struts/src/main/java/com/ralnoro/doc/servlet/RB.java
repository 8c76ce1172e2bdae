/*
 * Looks up localized strings in the "Resources" bundle through one shared instance created when
 * the class loads; each static method delegates to that instance.
 */
package com.ralnoro.doc.servlet;

import com.ralnoro.util.RBBase;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 *  Resource bundle for this package.
 */
public final class RB extends RBBase {
    private static RB rb = new RB();

	public RB() {
		super("Resources");
	}

    /**
     * The two keys are joined with no separator, so "HelpContext." plus
     * "pattern.was.invalid.fmt.log" looks up "HelpContext.pattern.was.invalid.fmt.log".
     */
    public static String getStringResource(String classKey, String subKey) {
        return rb._getStringResource(classKey + subKey);
    }

    public static String getStringResource(
        String classKey,
        String subKey,
        Locale locale
    ) {
        return rb._getStringResource(classKey + subKey, locale);
    }

    public static String getStringResource(String key) {
        return rb._getStringResource(key);
    }

    public static String getStringResource(String key, Locale locale) {
        return rb._getStringResource(key, locale);
    }

    public static ResourceBundle getResources() {
        return rb._getResources();
    }
}
