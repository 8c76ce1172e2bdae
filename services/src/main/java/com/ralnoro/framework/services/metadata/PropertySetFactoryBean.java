/*
 * A Spring FactoryBean that produces a Properties object from metadata property sets. It uses the
 * same search and flattening loop as PropertySetBean.getProperties. The user and information
 * service must be set before getObject runs. Because isSingleton returns true, Spring may cache
 * the first result rather than search again.
 */
package com.ralnoro.framework.services.metadata;

import com.ralnoro.services.information.InformationServiceInterface;
import com.ralnoro.services.information.browse.BrowseMetadataInterface;
import com.ralnoro.services.user.UserContextInterface;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.springframework.beans.factory.FactoryBean;

public class PropertySetFactoryBean implements FactoryBean {
	private UserContextInterface user;

	private InformationServiceInterface informationService;

	private String xmlSelect = "<XMLSelect search=\"PropertySet[@Name='Environment.Properties'][OwningObject/SoftwareComponent]\" />";

	private static final String template = "<Templates><PropertySet><SetProperties /></PropertySet><Property Name=\"\" PropertyName=\"\" DefaultValue=\"\" /></Templates>";

	private static List protocols = new ArrayList();
	static {
		protocols.add("omi");
	}

	public void setUser(UserContextInterface user) {
		this.user = user;
	}

	public void setInformationService(
			InformationServiceInterface informationService) {
		this.informationService = informationService;
	}

	public void setXmlSelect(String xmlSelect) {
		this.xmlSelect = xmlSelect;
	}

	public Object getObject() throws Exception {
		Iterator it;
		Properties props = new Properties();

		BaseAssociationFilter filter = new BaseAssociationFilter();
		filter.setType("PropertySet");
		filter.setXMLSelect(xmlSelect);

		filter.setOMRTemplate(template);
		List objects = informationService.browseSearchProtocols(user,
				protocols, filter);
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
				// PropertyName is preferred, with the object's name as the fallback.
				String name = BrowseMetadataUtil.getAttribute(property,
						"PropertyName");
				if (null == name) {
					name = property.getName();
				}
				String value = BrowseMetadataUtil.getAttribute(property,
						"DefaultValue");
				// Pairs with a null name or value are dropped; a repeated name keeps the value
				// from the last set visited.
				if (null != name && null != value) {
					props.setProperty(name, value);
				}
			}
		}

		return props;
	}

	/**
	 * Spring can read this type before getObject has run.
	 */
	public Class getObjectType() {
		return java.util.Properties.class;
	}

	public boolean isSingleton() {
		return true;
	}

}
