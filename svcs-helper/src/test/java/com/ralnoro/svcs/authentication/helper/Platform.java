package com.ralnoro.svcs.authentication.helper;

import com.ralnoro.services.ServiceAttributeInterface;
import com.ralnoro.services.deployment.MetadataSourceFactory;
import com.ralnoro.services.deployment.MetadataSourceInterface;
import com.ralnoro.services.deployment.PlatformServices;
import com.ralnoro.services.deployment.PlatformServicesConfiguration;
import com.ralnoro.services.discovery.DiscoveryService;
import com.ralnoro.services.discovery.IsRemotelyAccessibleAttribute;
import com.ralnoro.services.discovery.ServiceTemplate;
import com.ralnoro.services.session.SessionServiceInterface;
import com.ralnoro.services.user.UserServiceInterface;

import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;

/**
 * Starts the platform services from the test repository: one local set of services and one
 * remotely accessible set, each over its own copy of the repository, around each test class;
 * users and sessions are the local user and session services.
 */
abstract class Platform {
	static UserServiceInterface users;
	static SessionServiceInterface sessions;

	@BeforeClass
	public static void start() throws Exception {
		start("helper-repository.xml");
	}

	/** Starts the two sets of services over the repository (Rep_IR); the example starts them too. */
	static void start(String repository) throws Exception {
		Properties p = new Properties();
		p.setProperty("Rep_IR", repository);
		MetadataSourceInterface local = MetadataSourceFactory.newMetadataSource(p);
		MetadataSourceInterface remote = MetadataSourceFactory.newMetadataSource(p);
		try {
			PlatformServices.setServicesConfiguration(new PlatformServicesConfiguration(
					new MetadataSourceInterface[] {local}, new MetadataSourceInterface[] {remote}));
			PlatformServices.startServices();
		} finally {
			local.destroy();
			remote.destroy();
		}
		users = (UserServiceInterface) service(UserServiceInterface.class, false);
		sessions = (SessionServiceInterface) service(SessionServiceInterface.class, false);
	}

	static Object service(Class type, boolean remote) throws Exception {
		return DiscoveryService.defaultInstance().findService(new ServiceTemplate(new Class[] {type},
				new ServiceAttributeInterface[] {new IsRemotelyAccessibleAttribute(Boolean.valueOf(remote))}));
	}

	@AfterClass
	public static void stop() throws Exception {
		PlatformServices.terminateServices();
	}
}
