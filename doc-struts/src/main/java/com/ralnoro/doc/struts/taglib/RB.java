/*
 * Gives static access to localized strings from the Resources bundle through one shared instance,
 * created when the class loads.
 */
package com.ralnoro.doc.struts.taglib;

import com.ralnoro.util.RBBase;

import java.util.Locale;
import java.util.ResourceBundle;

public final class RB extends RBBase {

    private static RB rb = new RB();

    public RB() {
        super("Resources");
    }

    /**
     * The class key and sub-key are joined as they are, so InstalledProductsTag. plus failed.log
     * looks up InstalledProductsTag.failed.log.
     */
    public static String getStringResource(String classKey, String subKey) {
        return rb._getStringResource(classKey + subKey);
    }

    public static String getStringResource(String classKey, String subKey, Locale l) {
        return rb._getStringResource(classKey + subKey, l);
    }

    public static String getStringResource(String key) {
        return rb._getStringResource(key);
    }

    public static String getStringResource(String key, Locale l) {
        return rb._getStringResource(key, l);
    }


    public static ResourceBundle getResources() {
        return rb._getResources();
    }
}
