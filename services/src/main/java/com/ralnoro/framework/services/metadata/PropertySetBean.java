/*
 * Reads and writes metadata properties through an information service and user context, which must
 * both be injected by setters before any call. getProperties runs one browse search for the
 * property sets chosen by xmlSelect and flattens each set's SetProperties into a Properties
 * object. getProperty builds a select for a single name and returns the first match's
 * DefaultValue. setProperty finds a property by Name and writes a new value back. Every search
 * uses the shared "omi" protocol list and the same template.
 */
package com.ralnoro.framework.services.metadata;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.Filter;
import com.ralnoro.services.information.InformationServiceInterface;
import com.ralnoro.services.information.browse.BrowseMetadataInterface;
import com.ralnoro.services.information.metadata.PropertyInterface;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.services.util.XMLUtil;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

/**
 * This version of this class uses Setter injection
 * 
 */
public class PropertySetBean {
	private UserContextInterface user;

	private InformationServiceInterface informationService;

	/**
	 * The default matches sets named Environment.Properties that are owned by a SoftwareComponent;
	 * setXmlSelect replaces it for later getProperties calls.
	 */
	private String xmlSelect = "<XMLSelect search=\"PropertySet[@Name='Environment.Properties'][OwningObject/SoftwareComponent]\" />";

	/**
	 * getProperty puts the property name, its XML characters escaped, between this prefix and the
	 * suffix, matching a Property by Name inside the same Environment.Properties set.
	 */
	private String singlePropSelectPrefix = "<XMLSelect search=\"Property[@Name='";
	private String singlePropSelectSuffix = "'][AssociatedPropertySet/PropertySet[@Name='Environment.Properties']/OwningObject/SoftwareComponent]\" />";

	/**
	 * The template asks for the SetProperties association on each set and the Name, PropertyName
	 * and DefaultValue attributes that the readers below look up.
	 */
	private static final String template = "<Templates><PropertySet><SetProperties /></PropertySet><Property Name=\"\" PropertyName=\"\" DefaultValue=\"\" /></Templates>";

	/**
	 * This list is static, so every instance shares it; it holds only "omi".
	 */
	private static List protocols = new ArrayList();
	static {
		protocols.add("omi");
	}

	public void setUser(UserContextInterface user) {
		this.user = user;
	}

	public void setInformationService(InformationServiceInterface informationService) {
		this.informationService = informationService;
	}

	public void setXmlSelect(String xmlSelect) {
		this.xmlSelect = xmlSelect;
	}

	public Properties getProperties() throws ServiceException, RemoteException {
		Iterator it;
		Properties props = new Properties();

		BaseAssociationFilter filter = new BaseAssociationFilter();
		filter.setType("PropertySet");
		// Because an XML select is set, BaseAssociationFilter.getXMLSelectString returns it
		// unchanged instead of building a relationship clause.
		filter.setXMLSelect(this.xmlSelect);

		filter.setOMRTemplate(template);
		List objects = this.informationService.browseSearchProtocols(
				this.user, protocols, filter);
		it = objects.iterator();
		while (it.hasNext()) {
			BrowseMetadataInterface set = (BrowseMetadataInterface) it.next();
			// now iterate through the properties
			List properties = BrowseMetadataUtil.getAssociation(set,
					"SetProperties");
			Iterator itr = properties.iterator();
			while (itr.hasNext()) {
				// now iterate through the list of properties associations for
				// this property set.
				BrowseMetadataInterface property = (BrowseMetadataInterface) itr
						.next();
				// PropertyName wins over the object's name. Entries with no value are skipped, and
				// a later entry with the same name overwrites an earlier one.
				String name = BrowseMetadataUtil.getAttribute(property,
						"PropertyName");
				if (null == name) {
					name = property.getName();
				}
				String value = BrowseMetadataUtil.getAttribute(property,
						"DefaultValue");
				if (null != name && null != value) {
					props.setProperty(name, value);
				}
			}
		}

		return props;
	}

	/*
	 * Exposes a single property
	 */
	public String getProperty(String propName) throws ServiceException, RemoteException {
		String propValue = null;

		BaseAssociationFilter filter = new BaseAssociationFilter();
		filter.setType("Property");
		filter.setXMLSelect(singlePropSelectPrefix + XMLUtil.normalize(propName) + singlePropSelectSuffix);

		filter.setOMRTemplate(template);
		List objects = this.informationService.browseSearchProtocols(
				this.user, protocols, filter);

		// Only the first match is read; with no match the method returns null.
		if (!objects.isEmpty()) {
			BrowseMetadataInterface property = (BrowseMetadataInterface) objects.get(0);
			propValue = BrowseMetadataUtil.getAttribute(property,
					"DefaultValue");
		}
		return propValue;
	}

	public void setProperty(String key, String value) throws ServiceException, RemoteException {
		/*
		 * updates the value of the metadata property with the given name
		 */
		List props = informationService.searchProtocols(user, protocols,
				new Filter("Name", 0, key));
		// With no match it throws IllegalStateException; with several matches only the first is
		// changed.
		if (props.isEmpty()) {
			throw new java.lang.IllegalStateException("Property not found: "
					+ key);
		} else {
			PropertyInterface prop = (PropertyInterface) props.get(0);
			// setValue alone is followed by update, which writes the change back.
			prop.setValue(value);
			prop.update();
		}
	}

}
