package com.ralnoro.doc.struts;

import com.ralnoro.util.RBBase;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Convenience class for retrieving message resources from the module's properties files.
 */
public final class RB extends RBBase
{
	/**
	 * Shared instance used by the static accessors.
	 */
	private static RB rb = new RB();

	/**
	 * Uses the resource bundle "Resources".
	 */
	public RB()
	{
		super("Resources");
	}

	/**
	 * Returns the message resource for the combined key.
	 *
	 * @param classKey  The key that references the callee's fully qualified classname.
	 * @param subKey    The key that references a dependent message resource in the bundle. The subKey is appended to the
	 * classKey.
	 */
	public static String getStringResource(String classKey, String subKey)
	{
		// The two keys are joined with no separator, so any separator must be part of one of them,
		// as in "HelpSessionUtil." + "select.index.default.txt".
		return rb._getStringResource(classKey + subKey);
	}

	/**
	 * Returns the message resource for the combined key and the given locale.
	 *
	 * @param classKey  The key that references the callee's fully qualified classname.
	 * @param subKey    The key that references a dependent message resource in the bundle. The subKey is appended to the
	 * classKey.
	 * @param locale    The locale for which the resource is being requested.
	 */
	public static String getStringResource(String classKey, String subKey, Locale locale)
	{
		// Keys are joined the same way as above. The locale selects which localized resource is
		// looked up.
		return rb._getStringResource(classKey + subKey, locale);
	}

	/**
	 * Returns the message resource for the key.
	 *
	 * @param key  The key of the message resource.
	 */
	public static String getStringResource(String key)
	{
		return rb._getStringResource(key);
	}

	/**
	 * Returns the message resource for the key and the given locale.
	 *
	 * @param key   The key of the message resource.
	 * @param locale    The locale for which the resource is being requested.
	 */
	public static String getStringResource(String key, Locale locale)
	{
		return rb._getStringResource(key, locale);
	}

	/**
	 * Returns the resources encapsulated by this RB instance as a Java ResourceBundle.
	 */
	public static ResourceBundle getResources()
	{
		// Every static accessor goes through the single shared instance, so each one reads the
		// same "Resources" bundle.
		return rb._getResources();
	}
} // RB
