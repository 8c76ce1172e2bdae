package com.ralnoro.doc.struts.tree;

import com.ralnoro.util.RBBase;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Get tree resources.
 */
public final class RB extends RBBase {
	/**
	 * A single shared instance is created at class load, and every static getter delegates to it.
	 */
	private static RB rb;
	static {
		rb = new RB();
	}
	
	/**
	 * Constructor 
	 */
	public RB() {
		// "Resources" is the base name handed to RBBase for the bundle.
		super("Resources");
	}

	/**
	 * Get string resource for class and key.
	 * @param classKey
	 * @param subKey
	 * @return resource
	 */
	public static String getStringResource(String classKey, String subKey) {
		// The key is a plain concatenation, so the class key must carry its own trailing dot, e.g.
		// "SessionTimeoutTag." + "timeout.txt".
		return rb._getStringResource(classKey + subKey);
	}
	
	/**
	 * Get string resource for class, key and locale.
	 * @param classKey
	 * @param subKey
	 * @param locale
	 * @return resource
	 */
	public static String getStringResource(String classKey, String subKey, Locale locale) {
		return rb._getStringResource(classKey + subKey, locale);
	}
	
	/**
	 * Get string resource for key.
	 * @param key
	 * @return resources
	 */
	public static String getStringResource(String key) {
		return rb._getStringResource(key);
	}
		
	/**
	 * Get string resource for key and locale.
	 * @param key
	 * @param locale
	 * @return resources
	 */
	public static String getStringResource(String key, Locale locale) {
		return rb._getStringResource(key, locale); 
	}
	
	/**
	 * Get resources.
	 * @return resources
	 */
	public static ResourceBundle getResources() {
		return rb._getResources();
	}
}
