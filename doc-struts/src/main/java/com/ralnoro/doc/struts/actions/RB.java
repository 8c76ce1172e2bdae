package com.ralnoro.doc.struts.actions;

import com.ralnoro.util.RBBase;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * A class which wraps access to the resource bundle. In order to conform to
 * i18n requirements, do not access resources directly from <code>ResourceBundle</code>
 * but rather through this wrapper.
 *
 */
public final class RB extends RBBase {
    private static RB rb = new RB();

    /**
     * Required for initialization of the <code>ResourceBundle</code>.
     */
    public RB() {
        super("Resources");
    }

    /**
     * Returns the <code>String</code> resource for the given <code>classKey</code>
     * and <code>subKey</code>.
     * @param classKey the key name with which the <code>SASDocModel</code> object is associated
     * @param subKey the name of the sub-object
     * @return the <code>String</code> resource for the given <code>classKey</code> and
     * <code>subKey</code>
     */
    public static String getStringResource(String classKey, String subKey) {
	return rb._getStringResource(classKey+subKey);
    }

    /**
     * Returns the <code>String</code> resource for the given <code>classKey</code>
     * and <code>subKey</code> using the provided locale.
     * @param classKey the key name with which the <code>SASDocModel</code> object is associated
     * @param subKey the name of the sub-object
     * @param locale the <code>Locale</code>
     * @return the <code>String</code> resource for the given <code>classKey</code> and
     * <code>subKey</code>
     */
    public static String getStringResource(String classKey, String subKey, Locale locale) {
	return rb._getStringResource(classKey+subKey,locale);
    }

    /**
     * Returns the <code>String</code> resource for the given <code>classKey</code>
     * @param classKey the key name with which the <code>SASDocModel</code> object is associated
     * @return the <code>String</code> resource for the given <code>classKey</code>
     */
    public static String getStringResource(String classKey) {
	return rb._getStringResource(classKey);
    }

    /**
     * Returns the <code>String</code> resource for the given <code>classKey</code>.
     * @param classKey the key name with which the <code>SASDocModel</code> object is associated
     * @param locale the <code>Locale</code>
     * @return the <code>String</code> resource for the given <code>classKey</code>
     */
    public static String getStringResource(String classKey, Locale locale) {
	return rb._getStringResource(classKey,locale);
    }

    /**
     * Return the <code>ResourceBundle</code>.
     * @return the <code>ResourceBundle</code>
     */
    public static ResourceBundle getResources() {
	return rb._getResources();
    }
}
