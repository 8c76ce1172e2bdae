/*
 * Serves static string lookups from the "Resources" bundle through one shared instance built when
 * the class loads, with every static method delegating to the inherited lookup methods.
 */
package com.ralnoro.doc.util;

import com.ralnoro.util.RBBase;

import java.util.Locale;
import java.util.ResourceBundle;

/** See {@link com.ralnoro.util.RBBase} for information on how to create a resource bundle class.
*/
public final class RB extends RBBase {

    private static RB rb = new RB();

    public RB()  {
        super("Resources");
    }

    /**
     * The two key parts are joined with no separator, so classKey "Foo." and subKey "bar" look up
     * "Foo.bar".
     */
    static public String getStringResource(String classKey, String subKey) {
         return rb._getStringResource(classKey+subKey);
    }

    static public String getStringResource(String classKey, String subKey, Locale l) {
         return rb._getStringResource(classKey+subKey, l);
    }

    static public String getStringResource(String key) {
         return rb._getStringResource(key);
    }

    /**
     * A null locale is passed through to the inherited lookup unchanged.
     */
    static public String getStringResource(String key, Locale l) {
         return rb._getStringResource(key, l);
    }

    public static ResourceBundle getResources() {
         return rb._getResources();
    }
}
