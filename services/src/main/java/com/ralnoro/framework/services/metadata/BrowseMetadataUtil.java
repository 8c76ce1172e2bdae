package com.ralnoro.framework.services.metadata;

import com.ralnoro.services.information.browse.BrowseMetadataInterface;

import java.util.Iterator;
import java.util.List;

/**
 * Helper methods to make it easier to do web programming against
 * BrowseMetadataInterface objects
 */

public class BrowseMetadataUtil {

	/**
	 * The value is cast to List, so a non-List value throws ClassCastException.
	 */
	public static List getAssociation(BrowseMetadataInterface b,
			String associationName) {
		return (List) b.get(associationName);
	}

	/**
	 * The value is cast to String, so a non-String value throws ClassCastException.
	 */
	public static String getAttribute(BrowseMetadataInterface b,
			String attributeName) {
		return (String) b.get(attributeName);
	}

	public static BrowseMetadataInterface getBrowseMetadataObjectByName(
			BrowseMetadataInterface b, String associationName, String objectName) {
		return getBrowseMetadataObjectByName(b, associationName, objectName,
				null);
	}

	/**
	 * Retrieve an object from a List of BrowseMetadataInterface objects. This
	 * is good to use when searching for an item that does not have a name. An
	 * example would be a Properties item, which can have the value stored in
	 * the NAME attribute or PROPERTYNAME attribute.
	 * 
	 */
	public static BrowseMetadataInterface getBrowseMetadataObjectByName(
			BrowseMetadataInterface b, String associationName,
			String objectName, String attributeName) {
		BrowseMetadataInterface retVal = null;
		// A null objectName could never match, so the method returns before touching the
		// association.
		if (null == objectName) {
			return null;
		}

		List associationList = BrowseMetadataUtil
				.getAssociation(b, associationName);
		// A missing association yields null rather than an exception.
		if (null != associationList) {
			for (Iterator it = associationList.iterator(); it.hasNext();) {

				BrowseMetadataInterface next = (BrowseMetadataInterface) it
						.next();

				// if an attribute name is set, use that, otherwise use the name
				// of the object
				String thisName = null;
				// The element's own name is the fallback when attributeName is null or the element
				// lacks that attribute.
				if (null != attributeName) {
					thisName = (String) next.get(attributeName);
				}
				if (null == thisName) {
					thisName = next.getName();
				}

				// The first match wins, and later elements with the same name are never seen.
				if (objectName.equals(thisName)) {
					return next;
				}

			}
		}
		return retVal;
	}

	public static BrowseMetadataInterface getFirstElement(
			BrowseMetadataInterface b, String associationName) {
		List list = BrowseMetadataUtil.getAssociation(b, associationName);
		// A null list and an empty list both give null.
		if (null != list && false == list.isEmpty()) {
			return (BrowseMetadataInterface) list.get(0);
		} else {
			return null;
		}
	}

	/**
	 * Fetch a boolean from a Properties element. returns null if the value
	 * doesn't exist.
	 */
	public static Boolean getBooleanProperty(BrowseMetadataInterface b,
			String propertyName) {

		Boolean value = null;
		BrowseMetadataInterface property = BrowseMetadataUtil
				.getBrowseMetadataObjectByName(b, "Properties", propertyName,
						"PropertyName");
		// A property without a DefaultValue gives null.
		if (null != property && null != BrowseMetadataUtil.getAttribute(property, "DefaultValue")) {
			// Boolean.valueOf gives false for any text other than "true" (ignoring case).
			value = Boolean.valueOf(BrowseMetadataUtil.getAttribute(property,
					"DefaultValue"));
		}
		return value;
	}

	/**
	 * Fetch a String from a Properties element. returns null if the value
	 * doesn't exist.
	 */
	public static String getStringProperty(BrowseMetadataInterface b,
			String propertyName) {

		String value = null;
		BrowseMetadataInterface property = BrowseMetadataUtil
				.getBrowseMetadataObjectByName(b, "Properties", propertyName,
						"PropertyName");
		if (null != property) {
			// A missing DefaultValue gives null.
			value = BrowseMetadataUtil.getAttribute(property,
					"DefaultValue");
		}
		return value;
	}

	/**
	 * Fetch a double from a Properties element. returns null if the value
	 * doesn't exist.
	 */
	public static Double getDoubleProperty(BrowseMetadataInterface b,
			String propertyName) {

		Double value = null;
		BrowseMetadataInterface property = BrowseMetadataUtil
				.getBrowseMetadataObjectByName(b, "Properties", propertyName,
						"PropertyName");
		// A property without a DefaultValue gives null.
		if (null != property && null != BrowseMetadataUtil.getAttribute(property, "DefaultValue")) {
			// Double.valueOf throws NumberFormatException when DefaultValue is not numeric.
			value = Double.valueOf(BrowseMetadataUtil.getAttribute(property,
					"DefaultValue"));
		}
		return value;
	}

	/**
	 * Fetch a integer from a Properties element. returns null if the value
	 * doesn't exist.
	 */
	public static Integer getIntegerProperty(BrowseMetadataInterface b,
			String propertyName) {

		Integer value = null;
		BrowseMetadataInterface property = BrowseMetadataUtil
				.getBrowseMetadataObjectByName(b, "Properties", propertyName,
						"PropertyName");
		// A property without a DefaultValue gives null.
		if (null != property && null != BrowseMetadataUtil.getAttribute(property, "DefaultValue")) {
			// Integer.valueOf throws NumberFormatException for a non-integer DefaultValue.
			value = Integer.valueOf(BrowseMetadataUtil.getAttribute(property,
					"DefaultValue"));
		}
		return value;
	}

}
