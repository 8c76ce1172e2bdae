/*
 * Loads a Spring context and then publishes a marker object in an RMI registry whose location
 * comes from metadata. The context comes from the sole argument or jps-config.xml, and it supplies
 * the information service, metadata user and jpsProperties beans. The software_component property
 * selects the RMI connection whose host and port locate the registry. Any failure, including bad
 * arguments, is printed with its stack trace and exits the JVM with status -1.
 */
package com.ralnoro.framework.services.bootstrap;

import com.ralnoro.framework.services.metadata.BaseAssociationFilter;
import com.ralnoro.framework.services.metadata.BrowseMetadataUtil;
import com.ralnoro.services.information.InformationServiceInterface;
import com.ralnoro.services.information.browse.BrowseMetadataInterface;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.services.user.UserServiceInterface;

import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * This class bootstraps the SASRemoteServices.
 *
 */

public class SASRemoteServices {


	private static final String DEFAULT_CONTEXT_LOCATION = "jps-config.xml";

	public static void main(String[] args) {
		try {
		String contextLocation;
		if (null==args || 0==args.length) {
			contextLocation = DEFAULT_CONTEXT_LOCATION;
		}
		else if (1 ==args.length) {
			contextLocation=args[0];
		}
		else {
			throw new IllegalArgumentException("Only a single argument, the classpath location of the context file, is permitted.");
		}
		// FULL date and time style in the default locale, used only for the start banner.
		DateFormat df = DateFormat.getDateTimeInstance(DateFormat.FULL,DateFormat.FULL,Locale.getDefault());

		System.out.println();
		System.out.println("SAS Foundation Services - Remote Deployment");
		// Comes from the Implementation-Version of this package's manifest, so it prints null when
		// that entry is absent.
		System.out.println("Version "+SASRemoteServices.class.getPackage().getImplementationVersion());
		System.out.println("Starting at " + ((df.format(new Date())))+ "...");
		System.out.println("Initializing ... ");
		ApplicationContext context = new ClassPathXmlApplicationContext(contextLocation);
		InformationServiceInterface informationService = 
			(InformationServiceInterface)context.getBean("informationService");
		UserServiceInterface userService =
			(UserServiceInterface)context.getBean("userService");
		UserContextInterface metadataUser=(UserContextInterface)context.getBean("user");
		Properties props = (Properties)context.getBean("jpsProperties");
		String componentName = props.getProperty("software_component");
		// Matches TCPIPConnection objects with ApplicationProtocol RMI whose source deployed
		// component tree holds a SoftwareComponent named by componentName, which is inserted into
		// the query text as is.
		String xmlSelect="<XMLSelect search=\"TCPIPConnection[@ApplicationProtocol='RMI'][Source/DeployedComponent/Trees/Tree/SoftwareComponents/SoftwareComponent[@Name='"+componentName+"']]\" />";
		BaseAssociationFilter f = new BaseAssociationFilter();
		f.setXMLSelect(xmlSelect);
		f.setType("TCPIPConnection");
		// The template requests only the Name, HostName and Port attributes of each match.
		f.setOMRTemplate("<TCPIPConnection Name=\"\" HostName=\"\" Port=\"\" />");
		List protocols = new ArrayList();
		protocols.add("omi");
		List results = informationService.browseSearchProtocols(metadataUser, protocols, f);
		if (results.isEmpty()) {
			throw new IllegalStateException("Unable to determine the rmi host and port to bind our object to.");
		}
		else  {
			if (results.size()>1) {
				System.out.println("Found more than one RMI registry for criteria, using the first one.");
			}
		}
		BrowseMetadataInterface bmi = (BrowseMetadataInterface)results.get(0);
		String hostName = BrowseMetadataUtil.getAttribute(bmi, "HostName");
		String portString = BrowseMetadataUtil.getAttribute(bmi, "Port");
		// A non-numeric Port raises NumberFormatException, which the outer catch turns into exit
		// status -1.
		int port = Integer.parseInt(portString);
		Registry registry = LocateRegistry.getRegistry(hostName, port);
		// bind throws AlreadyBoundException when this name is already registered, so a second run
		// against the same registry exits with -1.
		registry.bind("com.ralnoro.framework.services.bootstrap.Marker", new RMIMarkerObject());
		System.out.println();
		System.out.println("Services are deployed and running. Press CTRL-C to stop.");
		System.out.println();
		}catch(Throwable t) {
			System.out.println("Received error while starting the application.");
			t.printStackTrace();
			System.exit(-1);
		}
	}

}
