package com.ralnoro.doc.servlet.compatibility;

import com.ralnoro.util.RBBase;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Convenience class to wrap a Resource Bundle.
 */
public final class RB extends RBBase {

    /**
     * A single shared instance serves all the static lookups.
     */
    private static RB rb = new RB();

    public RB() {
        super("Resources"); //$NON-NLS-1$
    }


    public static String getStringResource(String classKey,
                                           String subKey) {
        // The keys are concatenated with no separator, so ("DocDo.", "x") looks up "DocDo.x".
        return rb._getStringResource(new StringBuffer().append(classKey).append(subKey).toString());
    }

    
    public static String getStringResource(String classKey,
                                           String subKey,
                                           Locale locale) {
        return rb._getStringResource(new StringBuffer().append(classKey).append(subKey).toString(),
                                     locale);
    }


    public static String getStringResource(String key) {
        return rb._getStringResource(key);
    }


    public static String getStringResource(String key,
                                           Locale locale) {
        return rb._getStringResource(key,locale);
    }
    
    public static ResourceBundle getResources() {
        return rb._getResources();
    }

}
