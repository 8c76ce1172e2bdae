package com.ralnoro.framework.services.config.dao;

import com.ralnoro.framework.annotation.ReadOperation;
import com.ralnoro.framework.annotation.WriteOperation;
import com.ralnoro.framework.config.Application;
import com.ralnoro.framework.config.ApplicationConfiguration;
import com.ralnoro.framework.config.ApplicationRegistration;
import com.ralnoro.framework.config.dao.ApplicationDAOInterface;
import com.ralnoro.framework.services.metadata.BaseAssociationFilter;
import com.ralnoro.framework.services.metadata.BrowseMetadataUtil;
import com.ralnoro.services.information.Filter;
import com.ralnoro.services.information.InformationServiceInterface;
import com.ralnoro.services.information.browse.BrowseMetadataInterface;
import com.ralnoro.services.user.UserContextInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * DAO that can load configuration and registration information about applications from SAS Metadata.
 */
public class MetadataApplicationDAO implements ApplicationDAOInterface
{
	private static final Logger	logger						= Logger.getLogger(MetadataApplicationDAO.class);

	private static final String	LOCALHOST					= "localhost";
	private static final String	HTTP						= "http";
	private static final String	HTTPS						= "https";
	private static final String	SAS_MIDTIER_MACHINE			= "sas.midtier.machine";
	private static final String	SAS_MIDTIER_PORT			= "sas.midtier.port";
	private static final String	SAS_DEVELOPER_MACHINE		= "sas.developer.machine";
	private static final String	CONFIGURATION_PROPERTY_SET	= "Application Configuration";
	private static final String	PARENT						= "PARENT";
	private static final String	HISTORY_IDENTIFIER			= "HistoryIdentifier";
	private static final String	IS_DEFAULT_INSTANCE			= "IsDefaultInstance";
	private static final String	ASSOCIATED_APPLICATIONS		= "AssociatedApplication";

	private InformationServiceInterface	info;
	private UserContextInterface		user;
	private List						protocols		= new ArrayList();
	private static Map 					map				= new HashMap();

	/**
	 * Constructor.
	 */
	public MetadataApplicationDAO()
	{
		// "omi" is always searched. setProtocols only adds names, skipping duplicates, and never
		// removes one.
		this.protocols.add("omi");
	}

	/**
	 *  {@inheritDoc}
	 */
	public void setInformationService(InformationServiceInterface info)
	{
		this.info = info;
	}

	/**
	 *  {@inheritDoc}
	 */
	public void setUser(UserContextInterface user)
	{
		this.user = user;
	}

	/**
	 *  {@inheritDoc}
	 * @param newProtocols
	 */
	public void setProtocols(List newProtocols)
	{
		for (Iterator it = newProtocols.iterator(); it.hasNext();)
		{
			Object next = it.next();
			if (!this.protocols.contains(next))
			{
				this.protocols.add(next);
			}
		}
	}

	/**
	 * Reloads the application metadata for this DAO.
	 */
	@WriteOperation
	public void reload()
	{
		init();
	}

	/**
	 * Initializes the metadata cached in the DAO.
	 */
	@WriteOperation
	public void init()
	{
		// The map is static, so clearing it drops cached applications for every instance; the
		// load holds the map's lock, as getAll and getApplication do, so none sees it partly
		// loaded. Configurations load before registrations so that registrations attach to
		// existing entries.
		synchronized (map)
		{
			map.clear();
			loadConfigurations();
			loadRegistrations();
		}
	}

	/**
	 * Returns all the {@link Application}s for registered and configured applications.
	 * @return List<Application> all cached applications
	 */
	@ReadOperation
	public List getAll()
	{
		// An empty cache triggers a full load. If metadata yields nothing, every call repeats it.
		synchronized (map)
		{
			if (map.isEmpty())
			{
				init();
			}
			List list = new ArrayList();
			for (Iterator it = map.values().iterator(); it.hasNext();)
			{
				list.add(it.next());
			}
			return list;
		}
	}

	/**
	 * Retrieves all information for an application by its name, including registration, configuration, and settings.
	 * Returns null if the application cannot be found or loaded.
	 * @param name the name of the Application
	 * @return Application the Application specified by the input name.
	 */
	@ReadOperation
	public Application getApplication(String name)
	{
		if (map.isEmpty())
		{
			init();
		}
		// The cache lookup and the metadata load run under the map's lock, so concurrent
		// callers do not load the same name twice nor see the cache while it loads.
		synchronized (map)
		{
			Application app = (Application) map.get(name);
			if (null != app)
			{
				return app;
			}

			Filter f = new Filter("Name", 0, name);
			f.setOMRTemplate(CONFIGURATION_REGISTRATION_TEMPLATE);
			f.setOMRFlags(512);
			f.setType("SoftwareComponent");

			try
			{
				List l = info.browseSearchProtocols(user, protocols, f);
				if (l.isEmpty())
				{
					return null;
				}

				// Only the first matching component is used. The order of the others is not
				// controlled here.
				if (l.size() > 1)
				{
					logger.warn("Found more than one SoftwareComponent for the name: " + name + ". The first one will be processed and used.");
				}
				BrowseMetadataInterface bmi = (BrowseMetadataInterface) l.get(0);
				String scName = bmi.getName();

				app = new Application();
				app.setName(scName);
				app.setConfiguration(createConfiguration(bmi));
				app.setRegistration(createRegistration(bmi));
				app.setSettings(createSettings(bmi));
				mergeSettings(app);

				// The entry is cached under the requested name, even though the application
				// carries the name returned by metadata.
				map.put(name, app);
				return app;
			}
			catch (Exception e)
			{
				logger.error("Unable to load application information due to exception: " + e.getMessage(), e);
				return null;
			}
		}
	}

	/**
	 * Merges application settings with its parents. Settings are applied from child to parent. A setting with the same name in a child
	 * will override the parent setting.
	 * @param app the child Application which will inherit parent settings
	 */
	private void mergeSettings(Application app)
	{
		Properties settings = app.getSettings();
		String parent = settings.getProperty(PARENT);
		while (null != parent)
		{
			// A parent missing from the cache is looked up in metadata and cached by
			// getApplication, so merging can trigger further metadata queries.
			Application daddy = getApplication(parent);
			if (null == daddy)
			{
				logger.warn("Unable to find parent, " + parent + ", for application, " + app.getName() + ". The settings will not be merged.");
				return;
			}

			// loop over the parent's settings and only merge in settings from the parent that don't already exist in the
			// child
			// (i.e. child settings always overwrite parent settings)
			Properties daddySettings = daddy.getSettings();
			for (Iterator it = daddySettings.keySet().iterator(); it.hasNext();)
			{
				String next = (String) it.next();
				// Skipping existing keys keeps the child's values, including its own PARENT entry,
				// so walking up the chain never rewrites the child's link.
				if (settings.containsKey(next))
				{
					continue;
				}
				settings.setProperty(next, daddySettings.getProperty(next));
			}

			// The next ancestor comes from the parent's settings. The loop stops at the first
			// application without a PARENT entry, or at a parent that cannot be found.
			parent = daddySettings.getProperty(PARENT);
		}
	}

	/**
	 * Loads the configuration information into the cache.
	 */
	private void loadConfigurations()
	{
		BaseAssociationFilter filter = new BaseAssociationFilter();
		filter.setXMLSelect(CONFIGURATION_SEARCH);
		filter.setOMRTemplate(CONFIGURATION_TEMPLATE);
		filter.setOMRFlags(512);

		try
		{
			List list = info.browseSearchProtocols(user, protocols, filter);
			for (Iterator it = list.iterator(); it.hasNext();)
			{
				BrowseMetadataInterface bmi = (BrowseMetadataInterface) it.next();
				String name = bmi.getName();
				logger.info("Loading configuration for: " + name);
				Application app = new Application();
				app.setName(name);
				app.setConfiguration(createConfiguration(bmi));
				app.setSettings(createSettings(bmi));
				map.put(name, app);
			}

			// need to merge settings after all of the SCs are loaded; a copy is iterated, since
			// merging caches parents that have no configuration
			for (Iterator appIterator = new ArrayList(map.values()).iterator(); appIterator.hasNext();)
			{
				Application app = (Application) appIterator.next();
				mergeSettings(app);
			}
		}
		catch (Exception e)
		{
			logger.error("Unable to load application configurations due to exception: " + e.getMessage(), e);
		}
	}

	/**
	 * Returns the application configuration information from a BrowseMetadataInterface object.
	 * @param bmi
	 */
	private ApplicationConfiguration createConfiguration(BrowseMetadataInterface bmi)
	{
		try
		{
			ApplicationConfiguration config = new ApplicationConfiguration();
			config.setName(bmi.getName());
			config.setDescription(bmi.getDescription());
			config.setVendor(BrowseMetadataUtil.getAttribute(bmi, "Vendor"));
			config.setVendorId(BrowseMetadataUtil.getAttribute(bmi, "VendorIdentifier"));
			config.setProductName(BrowseMetadataUtil.getAttribute(bmi, "ProductName"));
			config.setProductId(BrowseMetadataUtil.getAttribute(bmi, "ProductIdentifier"));
			config.setSpecVendor(BrowseMetadataUtil.getAttribute(bmi, "SpecVendor"));
			config.setSpecVersion(BrowseMetadataUtil.getAttribute(bmi, "SpecVersion"));
			config.setSoftwareVersion(BrowseMetadataUtil.getAttribute(bmi, "SoftwareVersion"));
			// An absent flag counts as not being the default instance.
			Boolean defaultInstance = BrowseMetadataUtil.getBooleanProperty(bmi, IS_DEFAULT_INSTANCE);
			if (null == defaultInstance)
			{
				defaultInstance = Boolean.FALSE;
			}
			config.setDefaultInstance(defaultInstance);
			String associatedApps = BrowseMetadataUtil.getStringProperty(bmi, ASSOCIATED_APPLICATIONS);
			// A missing value is normalized to the empty string, so callers never see null here.
			if (null == associatedApps || "".equals(associatedApps))
			{
				associatedApps = "";
			}
			config.setAssociatedApplications(associatedApps);
			String historyId = BrowseMetadataUtil.getStringProperty(bmi, HISTORY_IDENTIFIER);
			// "-1" marks a component with no history identifier.
			config.setHistoryId((null == historyId) ? "-1" : historyId);

			return config;
		}
		catch (Exception e)
		{
			logger.error("Unable to load configuration for application '" + bmi.getName() + "' due to exception: " + e.getMessage(), e);
			return null;
		}
	}

	/**
	 * Retrieves the application settings from a BrowseMetadataInterface object.
	 * @param bmi
	 */
	private Properties createSettings(BrowseMetadataInterface bmi)
	{
		try
		{
			Properties props = new Properties();
			BrowseMetadataInterface group = BrowseMetadataUtil.getBrowseMetadataObjectByName(bmi, "PropertySets", CONFIGURATION_PROPERTY_SET);
			// A component without the configuration property set has no settings of its own.
			List setProperties = null == group ? null : BrowseMetadataUtil.getAssociation(group, "SetProperties");
			if (null != setProperties)
			{
				for (Iterator it = setProperties.iterator(); it.hasNext();)
				{
					BrowseMetadataInterface property = (BrowseMetadataInterface) it.next();
					String name = BrowseMetadataUtil.getAttribute(property, "PropertyName");
					// PropertyName is preferred, and the object's Name is used when PropertyName
					// is absent.
					if (null == name)
					{
						name = property.getName();
					}
					// Properties rejects a null value, so a property without a DefaultValue is skipped.
					String value = BrowseMetadataUtil.getAttribute(property, "DefaultValue");
					if (null != value)
					{
						props.setProperty(name, value);
					}
				}
			}
			// used for merging with parent application.
			String parent = this.getParent(bmi);
			if (null != parent)
			{
				props.setProperty(PARENT, parent);
			}
			if (logger.isDebugEnabled())
			{
				logger.debug("Settings: " + props);
			}
			return props;
		}
		catch (Exception e)
		{
			logger.error("Unable to load settings for application '" + bmi.getName() + "' due to exception: " + e.getMessage(), e);
			return null;
		}
	}

	/**
	 * Gets the parent softwareComponent object from a BrowseMetadataInterface object.
	 * @param bmi
	 * @return String name of the parent softwareComponent
	 */
	private String getParent(BrowseMetadataInterface bmi)
	{
		List list = BrowseMetadataUtil.getAssociation(bmi, "ImplementedObjects");
		if (null != list && !list.isEmpty())
		{
			// Only the first implemented object is considered, and only when it is a
			// SoftwareComponent.
			BrowseMetadataInterface parent = (BrowseMetadataInterface) list.get(0);
			if ("SoftwareComponent".equals(parent.getNativeType()))
			{
				return parent.getName();
			}
		}
		return null;
	}

	/**
	 * Loads registration information into the application cache.
	 */
	public void loadRegistrations()
	{
		BaseAssociationFilter filter = new BaseAssociationFilter();
		filter.setXMLSelect(REGISTRATION_SEARCH);
		filter.setOMRTemplate(REGISTRATION_TEMPLATE);
		filter.setOMRFlags(512);

		try
		{
			List list = info.browseSearchProtocols(user, protocols, filter);
			for (Iterator it = list.iterator(); it.hasNext();)
			{
				BrowseMetadataInterface bmi = (BrowseMetadataInterface) it.next();

				String name = bmi.getName();
				logger.info("Loading registration for: " + name);

				// A registered component with no configuration still gets an entry, holding only
				// its registration.
				Application app = (Application) map.get(name);
				if (null == app)
				{
					app = new Application();
					app.setName(name);
					map.put(name, app);
				}

				ApplicationRegistration registration = createRegistration(bmi);
				// An unusable registration leaves any configuration already loaded for this name
				// in place.
				if (null == registration)
				{
					logger.error("Found invalid registration for: " + name);
					continue;
				}
				app.setRegistration(registration);
			}
		}
		catch (Exception e)
		{
			logger.error("Unable to load application registrations due to exception: " + e.getMessage(), e);
		}
	}

	/**
	 * Retrieves the application registration information from a BrowseMetadataInterface object.
	 * @param bmi
	 * @return ApplicationRegistration
	 */
	private ApplicationRegistration createRegistration(BrowseMetadataInterface bmi)
	{
		try
		{
			// Only the first deployed component and its first source connection are read. A
			// missing list at either level gives no registration.
			List list = (List) bmi.get("DeployedComponents");
			if (null == list || list.isEmpty())
			{
				return null;
			}
			BrowseMetadataInterface component = (BrowseMetadataInterface) list.get(0);

			list = (List) component.get("SourceConnections");
			if (null == list || list.isEmpty())
			{
				return null;
			}
			BrowseMetadataInterface connection = (BrowseMetadataInterface) list.get(0);

			String name = bmi.getName();

			ApplicationRegistration registration = new ApplicationRegistration();
			registration.setName(name);

			String protocol = BrowseMetadataUtil.getAttribute(connection, "CommunicationProtocol");
			registration.setProtocol(protocol);

			String host = BrowseMetadataUtil.getAttribute(connection, "HostName");
			String developerSystemProperty = System.getProperty(SAS_DEVELOPER_MACHINE);
			String midtierSystemProperty = System.getProperty(SAS_MIDTIER_MACHINE);
			// The mid-tier machine property wins over the developer property. If only the
			// developer property is set, the host becomes localhost. If neither is set, the
			// HostName from metadata is kept.
			if (null != midtierSystemProperty && !"".equals(midtierSystemProperty))
			{
				host = midtierSystemProperty;
			}
			else if (null != developerSystemProperty && !"".equals(developerSystemProperty))
			{
				host = LOCALHOST;
			}
			registration.setHost(host);

			String portStr = BrowseMetadataUtil.getAttribute(connection, "Port");
			String portSystemProperty = System.getProperty(SAS_MIDTIER_PORT);
			// When set, this system property overrides the port of every registration, not just
			// one.
			if (null != portSystemProperty && !"".equals(portSystemProperty))
			{
				portStr = portSystemProperty;
			}

			int port;
			if (null == portStr || "".equals(portStr))
			{
				// use the protocol's default port
				port = this.HTTPS.equals(protocol) ? 443 : 80;
			}
			else
			{
				// A non-numeric port throws here. The catch below then returns null, and
				// loadRegistrations logs it as an invalid registration.
				port = Integer.parseInt(portStr);
			}

			registration.setPort(port);

			String context = BrowseMetadataUtil.getAttribute(connection, "Service");
			registration.setContext(context);

			// This runs after the port was chosen, so a connection with protocol "ftp" and no port
			// ends up as http on port 80.
			if (!this.HTTPS.equals(protocol) && !this.HTTP.equals(protocol))
			{
				logger.error("The application protocol must be 'http' or 'https'. Found: '" + protocol + "' for '" + name + "'. Defaulting to HTTP.");
				registration.setProtocol(HTTP);
			}

			if (logger.isDebugEnabled())
			{
				logger.debug("Registration: " + registration);
			}
			return registration;
		}
		catch (Exception e)
		{
			logger.error("Unable to parse registration for '" + bmi.getName() + "' due to exception: " + e.getMessage(), e);
		}
		return null;
	}

	private static final String CONFIGURATION_TEMPLATE = 
		"<Templates>" +
			"<SoftwareComponent Name=\"\" Desc=\"\" ProductIdentifier=\"\" ProductName=\"\" SoftwareVersion=\"\" SpecVendor=\"\" SpecVersion=\"\" Vendor=\"\" VendorIdentifier=\"\">" +
				"<ImplementedObjects /><PropertySets search=\"@PropertySetName='Application Configuration'\"/>" +
				"<Properties />" +
			"</SoftwareComponent>" +
			"<Property Name=\"\" Desc=\"\" PropertyName=\"\" DefaultValue=\"\"/>" +
			"<PropertySet><SetProperties/></PropertySet>" +
		"</Templates>";

	/**
	 * The property set name in this search and in both templates must match
	 * CONFIGURATION_PROPERTY_SET, or settings come back empty.
	 */
	private static final String CONFIGURATION_SEARCH =
		"<XMLSelect search=\"SoftwareComponent[PropertySets/PropertySet[@PropertySetName='Application Configuration']]\" />";

	private static final String REGISTRATION_TEMPLATE =
		"<Templates>" +
			"<SoftwareComponent Name=\"\">" +
				"<DeployedComponents search=\"@Name='Registered SAS Solution' or @Name='SAS Presentation Theme' or @Name='Registered SAS Application'\"/>" +
			"</SoftwareComponent>" +
			"<DeployedComponent><SourceConnections search=\"@Name='Connection URI'\"/></DeployedComponent>" +
			"<TCPIPConnection Name=\"\" CommunicationProtocol=\"\" HostName=\"\" Port=\"\" Service=\"\"/>" +
		"</Templates>";

	/**
	 * These three DeployedComponent names must match the ones in REGISTRATION_TEMPLATE and
	 * CONFIGURATION_REGISTRATION_TEMPLATE.
	 */
	private static final String REGISTRATION_SEARCH =
		"<XMLSelect search=\"SoftwareComponent[DeployedComponents/DeployedComponent[@Name='Registered SAS Solution' or @Name='SAS Presentation Theme' or @Name='Registered SAS Application']]\" />";

	/**
	 * Combines the configuration and registration templates, so that a single search in
	 * getApplication can fill configuration, settings and registration.
	 */
	private static final String CONFIGURATION_REGISTRATION_TEMPLATE =
		"<Templates>" +
			"<SoftwareComponent Name=\"\" Desc=\"\" ProductIdentifier=\"\" ProductName=\"\" SoftwareVersion=\"\" SpecVendor=\"\" SpecVersion=\"\" Vendor=\"\" VendorIdentifier=\"\">" +
				"<DeployedComponents search=\"@Name='Registered SAS Solution' or @Name='SAS Presentation Theme' or @Name='Registered SAS Application'\"/>" +
				"<ImplementedObjects /><PropertySets search=\"@PropertySetName='Application Configuration'\"/>" +
				"<Properties /><SourceConnections search=\"@Name='Connection URI'\"/>" +
			"</SoftwareComponent>" +
			"<Property Name=\"\" Desc=\"\" PropertyName=\"\" DefaultValue=\"\"/>" +
			"<PropertySet><SetProperties/></PropertySet>" +
			"<TCPIPConnection Name=\"\" CommunicationProtocol=\"\" HostName=\"\" Port=\"\" Service=\"\"/>" +
			"<DeployedComponent><SourceConnections search=\"@Name='Connection URI'\"/></DeployedComponent>" +
		"</Templates>";
}
