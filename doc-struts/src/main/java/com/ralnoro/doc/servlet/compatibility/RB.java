package com.ralnoro.doc.servlet.compatibility;

import com.ralnoro.util.RBBase;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * This class gives static access to the localized strings used in the compatibility servlets'
 * error messages.
 */
public final class RB extends RBBase {

    /**
     * This single shared instance is created when the class loads, and every static method
     * delegates to it.
     */
    static private RB rb = new RB();

    public RB() {
        // The name "Resources" is passed to RBBase.
        super("Resources");
    }

    /**
     * Get localizable string
     *
     * @param class_key String representing the key for our package/class
     * @param sub_key Key for this resource item
     * @return returns the localizable string
     */
    public static String getStringResource(String class_key, String sub_key) {
        // The two keys are joined with no separator, so the class key must carry any separator
        // itself. For example, "BaseCompatibilityServlet." + "no.path.log".
        return rb._getStringResource(class_key + sub_key);
    }

    /**
     * Get localizable string for the specified locale
     *
     * @param class_key String representing the key for our package/class
     * @param sub_key Key for this resource item
     * @param locale that we want to use
     * @return returns the localizable string
     */
    public static String getStringResource(String class_key, String sub_key,
            Locale locale) {
        // Keys are joined the same way as in the two-argument form, then looked up for the given
        // locale.
        return rb._getStringResource(class_key + sub_key, locale);
    }

    /**
     * Get localizable string
     *
     * @param key String Key for this resource item + sub key portion of the
     * resource key
     * @return returns the localizable string
     */
    public static String getStringResource(String key) {
        return rb._getStringResource(key);
    }

    /**
     * Get localizable string
     *
     * @param key String Key for this resource item + sub key portion of the
     * resource key
     * @param locale Locale to get resource items for
     * @return returns the localizable string
     */
    public static String getStringResource(String key, Locale locale) {
        return rb._getStringResource(key, locale);

    }

    /**
     * Callers of this method should be extremely careful not to forget stating
     * which Locale they are using
     *
     * @return ResourceBundle The ResourceBundle for this class.
     */
    public static ResourceBundle getResources() {
        return rb._getResources();
    }
}
