/*
 * Searches metadata for DeployedComponents named "SAS Presentation Theme" whose descriptive
 * SoftwareComponent has the current usage version or 0.0, and turns each one into an
 * ApplicationRegistration named after that SoftwareComponent. Source connections on the component
 * fill in the subnet, the external endpoint and the internal endpoint. Results go into a static
 * map, so getTheme and getAllThemes see nothing until init or reload has run on some instance,
 * with the information service, user and protocols set. Any failure during the search or parsing
 * is rethrown as a RuntimeException.
 */
package com.ralnoro.framework.services.themes.dao.registry;

import com.ralnoro.framework.config.ApplicationRegistration;
import com.ralnoro.framework.services.metadata.BaseAssociationFilter;
import com.ralnoro.framework.themes.dao.registry.ThemeRegistrationDAOInterface;
import com.ralnoro.services.information.InformationServiceInterface;
import com.ralnoro.services.information.browse.BrowseMetadataInterface;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.util.UsageVersion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * DAO supporting theme registration based on data stored in Metadata.
 * <p>
 * Every theme is registered by a DeployedComponent named "SAS Presentation Theme",
 * whose descriptive SoftwareComponent has a supported usage version and provides the theme name.
 * <p>
 * The URLs and protocols used are defined in the associated source connections.
 * A connection named "Internal Subnet" provides the subnet, one named "External URI"
 * the external URL, and any other the internal URL.
 * <p>
 *  
 */
public class MetadataThemeRegistrationDAO implements
		ThemeRegistrationDAOInterface {

	private static final Logger logger = Logger
			.getLogger(MetadataThemeRegistrationDAO.class);

	// client connection
	private static final String TCPIP_INTERNAL = "Internal Subnet";
	/**
	 * Connection names are matched exactly; any other name, such as "Connection URI", is treated
	 * as the internal endpoint.
	 */
	private static final String TCPIP_EXTERNAL = "External URI";

	private InformationServiceInterface info;

	private UserContextInterface user;

	private List protocols = new ArrayList();

	/**
	 * Shared by every instance and never cleared: a reload overwrites entries with the same name
	 * but keeps entries from earlier runs.
	 */
	private static Map map = new HashMap();

	public MetadataThemeRegistrationDAO() {
		super();
		protocols.add("omi");
	}

	/**
	 * Appends only entries not already present, so "omi" always stays first.
	 */
	public void setProtocols(List protocols) {
		for (Iterator it = protocols.iterator(); it.hasNext();) {
			Object next = it.next();
			if (!this.protocols.contains(next)) {
				this.protocols.add(next);
			}
		}
	}

	public void setInformationService(InformationServiceInterface info) {
		this.info = info;
	}

	public void setUser(UserContextInterface user) {
		this.user = user;
	}

	public void reload() {
		init();
	}

	private static final UsageVersion VERSION = new UsageVersion(1, 0);

	/**
	 * Restricts SourceConnections to the three names the loop in init handles and requests the
	 * TCPIPConnection attributes read by getHost, getPort and getAttribute.
	 */
	private static final String TEMPLATE = "<Templates><DeployedComponent Name=\"\"><DescriptiveComponent/><SourceConnections search=\"@Name='Connection URI' or @Name='External URI' or @Name='Internal Subnet'\"/></DeployedComponent><SoftwareComponent Name=\"\"/><TCPIPConnection CommunicationProtocol=\"\" HostName=\"\" Port=\"\" Service=\"\" /></Templates>";

	/**
	 * Accepts the encoded VERSION or the literal "0.0" as the SoftwareComponent's UsageVersion.
	 */
	private static final String XML_SELECT = "<XMLSelect search=\"DeployedComponent[@Name='SAS Presentation Theme']["
			+ "DescriptiveComponent/SoftwareComponent[@UsageVersion='"
			+ VERSION.encode()
			+ "' or @UsageVersion='0.0']]\"/>";

	public void init() {
		BaseAssociationFilter filter = new BaseAssociationFilter();

		filter.setXMLSelect(XML_SELECT);

		filter.setOMRTemplate(TEMPLATE);
		filter
				.setOMRFlags(0x200
						| filter.getOMRFlags());

		filter.setType("DeployedComponent");

		try {
			List list = info.browseSearchProtocols(user, protocols, filter);

			for (Iterator it = list.iterator(); it.hasNext();) {
				ApplicationRegistration r = new ApplicationRegistration();

				BrowseMetadataInterface dc = (BrowseMetadataInterface) it
						.next();

				// The select only matches components that have a descriptive SoftwareComponent,
				// and the first one supplies the theme name.
				BrowseMetadataInterface sc = getFirstElement(dc,
						"DescriptiveComponent");

				List connections = (List) dc.get("SourceConnections");
				// Setters overwrite earlier values, so if two connections fall into the same
				// branch, the later one in the list wins.
				for (Iterator itr = connections.iterator(); itr.hasNext();) {
					BrowseMetadataInterface con = (BrowseMetadataInterface) itr
							.next();

					if (TCPIP_INTERNAL.equals(con.getName())) {
						r.setSubnet(getAttribute(con, "HostName"));
					} else if (TCPIP_EXTERNAL.equals(con.getName())) {
						r.setExternalProtocol(getAttribute(con,
								"CommunicationProtocol"));

						// Host and port go through helpers so that system properties can override
						// them; protocol and context always come from the connection.
						r.setExternalHost(getHost(con));
						r.setExternalPort(getPort(con));
						r.setExternalContext(getAttribute(con, "Service"));
					} else {
						r.setProtocol(getAttribute(con, "CommunicationProtocol"));

						r.setHost(getHost(con));
						r.setPort(getPort(con));
						r.setContext(getAttribute(con, "Service"));
					}
				}

				String name = sc.getName();
				r.setName(name);
				if (logger.isInfoEnabled()) {
					logger.info("Processed theme registration for '" + name
							+ "'.");
				}
				// A later component with the same theme name replaces the earlier registration.
				map.put(name, r);
			}
		} catch (Exception e) {
			throw new RuntimeException("Unable to initialize themes.", e);
		}
	}

	/**
	 * The "sas.theme.host" property, when set, replaces the HostName of every connection, both
	 * internal and external.
	 */
	private String getHost(BrowseMetadataInterface con) {
		String host = System.getProperty("sas.theme.host");
		if (null == host) {
			host = getAttribute(con, "HostName");
		}
		return host;
	}

	/**
	 * Example: with "sas.theme.port" set to "8080", the port is 8080 whatever the connection says.
	 * A null or non-numeric value makes parseInt throw, which init wraps.
	 */
	private int getPort(BrowseMetadataInterface con) {
		String port = System.getProperty("sas.theme.port");
		if (null == port) {
			port = getAttribute(con, "Port");
		}
		return Integer.parseInt(port);
	}

	private String getAttribute(BrowseMetadataInterface bmi, String name) {
		return (String) bmi.get(name);
	}

	/**
	 * Returns null when the association is missing or empty.
	 */
	private BrowseMetadataInterface getFirstElement(
			BrowseMetadataInterface bmi, String name) {
		List list = (List) bmi.get(name);
		if (null == list || list.isEmpty()) {
			return null;
		}
		return (BrowseMetadataInterface) list.get(0);
	}

	public ApplicationRegistration getTheme(String name) {
		return (ApplicationRegistration) map.get(name);
	}

	/**
	 * Returns a new list of the registrations in HashMap iteration order, which is unspecified;
	 * changing the list does not change the map.
	 */
	public List getAllThemes() {
		List list = new ArrayList();

		for (Iterator it = map.entrySet().iterator(); it.hasNext();) {
			Map.Entry next = (Map.Entry) it.next();
			list.add(next.getValue());
		}

		return list;
	}
}
