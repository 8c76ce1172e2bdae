/*
 * Starts and stops the platform services in two ways, with DefaultPlatformServiceResolver directly
 * and through the Spring file discovery-context.xml, and after each shutdown checks that the
 * default discovery service lists no local services.
 */
package com.ralnoro.framework.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ralnoro.services.discovery.DiscoveryService;
import com.ralnoro.services.discovery.DiscoveryServiceInterface;
import com.ralnoro.services.information.InformationServiceInterface;
import com.ralnoro.services.information.RepositoryDef;

import java.util.Properties;

import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class PlatformServicesTest {

    @Test
    public void resolverStartsAndStopsThePlatform() throws Exception {
        DefaultPlatformServiceResolver resolver = new DefaultPlatformServiceResolver();
        Properties props = new Properties();
        // Rep_IR points at the sample repository on the classpath; init starts the services from
        // these properties.
        props.setProperty("Rep_IR", "metadata/sample-repository.xml");
        resolver.setServiceProperties(props);
        resolver.init();
        assertNotNull(resolver.getSessionService());
        assertNotNull(resolver.getUserService().newUser("services", "services", "DefaultAuth"));
        // Any name yields the information service, and its first repository definition is named
        // Sample.
        assertEquals("Sample", ((RepositoryDef) resolver.getInformationService("any").getReposDefs().get(0)).getName());
        // destroy must leave no local service registered with the default discovery instance.
        resolver.destroy();
        assertFalse(DiscoveryService.defaultInstance().getLocalServices().hasNext());
    }

    @Test(expected = RuntimeException.class)
    public void resolverFailsWithoutRepository() {
        // Without service properties, and so without Rep_IR, init throws a RuntimeException.
        new DefaultPlatformServiceResolver().init();
    }

    @Test
    public void factoryBeansSupplyLocalAndRemoteServices() throws Exception {
        ClassPathXmlApplicationContext ctx = new ClassPathXmlApplicationContext("discovery-context.xml");
        DiscoveryServiceInterface discovery = (DiscoveryServiceInterface) ctx.getBean("discoveryService");
        InformationServiceInterface local = (InformationServiceInterface) ctx.getBean("localInformationService");
        InformationServiceInterface remote = (InformationServiceInterface) ctx.getBean("remoteInformationService");
        // The discoveryService bean is the default discovery instance itself, while the local and
        // remote information services are different objects.
        assertSame(DiscoveryService.defaultInstance(), discovery);
        assertNotSame(local, remote);
        // the local sources come first, and only they are isolated
        assertTrue(local.toString().endsWith("isolated]"));
        assertFalse(remote.toString().endsWith("isolated]"));
        // Closing the context must unregister every local service it started.
        ctx.close();
        assertFalse(discovery.getLocalServices().hasNext());
    }
}
