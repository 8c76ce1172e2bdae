package com.ralnoro.doc.webapp;

import com.ralnoro.util.RBBase;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * A convenience class for loading string resources from the <b>Resources</b>
 * resource bundle.
 *
 */
public final class RB extends RBBase {

    // a singleton that can be used to retrieve resources
    private static RB rb = new RB();

    /**
     * Create the RB instance by initializing the RBBase superclass with
     * <b>Resources</b> as the base resource bundle.
     */
    public RB() {
        // Every static lookup below goes through the single instance rb, which is built on this
        // bundle base name.
        super("Resources");
    }

    /**
     * Combines <code>classKey</code> and <code>subKey</code> to produce the
     * final resource bundle <code>key</code> from which the
     * <code>String</code> is retrieved.
     *
     * @param classKey the resource bundle key for the class
     * @param subKey   a sub-key appended to the <code>classKey</code>
     *
     * @return the resource bundle value, or <code>key</code>
     * if <code>value</code> is not found
     */
    public static String getStringResource(final String classKey,
                                           final String subKey)
    {
        // The keys are joined with no separator, so classKey must end with its own dot, as in
        // "TocController." + "invalid.parent.id.fmt.log".
        return rb._getStringResource(classKey + subKey);
    }

    /**
     * Combines <code>classKey</code> and <code>subKey</code> to produce the
     * final resource bundle <code>key</code> from which the
     * <code>String</code> is retrieved.
     *
     * @param classKey the resource bundle key for the class
     * @param subKey   a sub-key appended to the <code>classKey</code>
     * @param locale   the locale of the string resource to retrieve
     *
     * @return the resource bundle value, or <code>key</code>
     * if <code>value</code> is not found
     */
    public static String getStringResource(final String classKey,
                                           final String subKey,
                                           final Locale locale)
    {
        // Same key joining as above; the locale selects the bundle variant instead of the default.
        return rb._getStringResource(classKey + subKey, locale);
    }

    /**
     * Use this form when the caller already holds the full key, such as the QuickHelpUrlHandler
     * message keys.
     */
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
