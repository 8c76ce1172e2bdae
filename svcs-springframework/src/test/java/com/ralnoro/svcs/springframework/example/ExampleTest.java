/*
 * Runs the example's server and client in one JVM. It checks that both proxies reach the greeting
 * bean: the one discovered through the cache and the one looked up through the registry. The
 * client application name set on the test thread appears in each reply. After the server stops,
 * the test waits for the cache to drop the endpoint and expects the discovered proxy's next
 * look-up to fail. A second test parses an inline sas-svcs namespace snippet and checks that
 * publisher-port becomes the port property of the servicePublisher bean.
 */
package com.ralnoro.svcs.springframework.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.ralnoro.framework.commons.holders.ClientApplicationNameHolder;
import com.ralnoro.svcs.cluster.CacheInterface;
import com.ralnoro.svcs.monitor.client.DefaultServiceAvailability;

import org.eclipse.jetty.server.Server;
import org.junit.Test;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.remoting.RemoteLookupFailureException;

/**
 * The example's two contexts: published over HTTP invoker, found through the cache and through
 * the registry.
 */
public class ExampleTest {

    @Test
    public void discoveredAndRegistryServicesCallThePublishedBean() throws Exception {
        Server server = Example.startServer();
        ClassPathXmlApplicationContext client = null;
        try {
            // startClient returns once the cache lists the greeting service, or after about 10 s,
            // so the calls below normally find an endpoint.
            client = Example.startClient();
            GreetingInterface discovered = (GreetingInterface) client.getBean("greeting");
            GreetingInterface viaRegistry = (GreetingInterface) client.getBean("greetingViaRegistry");
            // Set on the test thread; because it appears in the server's reply, it must have
            // crossed the remote call.
            ClientApplicationNameHolder.setName("test");
            assertEquals("Hello, a (called by test)", discovered.greet("a"));
            assertEquals("Hello, b (called by test)", viaRegistry.greet("b"));

            // once the server's context closes, its endpoints leave the cache
            server.stop();
            // Polls up to 100 times, 50 ms apart, so about 5 s, and stops early once the endpoint
            // has left the cache. It does not fail on timeout; the check below would fail instead.
            DefaultServiceAvailability availability = new DefaultServiceAvailability(
                (CacheInterface) client.getBean("com.ralnoro.svcs.distributedCache"));
            for (int i = 0; i < 100 && availability.isAvailable(GreetingInterface.class); i++) {
                Thread.sleep(50);
            }
            try {
                // With no endpoint advertised, the look-up finds nothing and the proxy throws
                // RemoteLookupFailureException.
                discovered.greet("c");
                fail("no endpoint is advertised any more");
            } catch (RemoteLookupFailureException expected) {
            }
        } finally {
            ClientApplicationNameHolder.setName(null);
            // client stays null when startClient threw, so it is closed only if it was created.
            if (null != client) {
                client.close();
            }
            // Stops the server again for the paths where the test failed before the stop above.
            server.stop();
        }
    }

    @Test
    public void publisherPortAloneSetsThePublishersPort() {
        DefaultListableBeanFactory factory = new DefaultListableBeanFactory();
        // Only bean definitions are loaded and no beans are created, so the cache bean named by
        // cache-ref need not exist.
        new XmlBeanDefinitionReader(factory).loadBeanDefinitions(new ByteArrayResource((
            "<beans xmlns='http://www.springframework.org/schema/beans'"
            + " xmlns:sas-svcs='http://www.ralnoro.com/schema/sas-svcs'"
            + " xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xsi:schemaLocation='"
            + "http://www.springframework.org/schema/beans http://www.springframework.org/schema/beans/spring-beans-3.2.xsd"
            + " http://www.ralnoro.com/schema/sas-svcs http://www.ralnoro.com/schema/sas-svcs/sas-svcs.xsd'>"
            + "<sas-svcs:publishedServices id='published' cache-ref='cache' publisher-port='8080'>"
            + "<sas-svcs:publishedService serviceInterface='" + GreetingInterface.class.getName() + "'/>"
            + "</sas-svcs:publishedServices></beans>").getBytes()));
        // The servicePublisher definition holds the publisher-port attribute as the String 8080,
        // set as its port property.
        assertEquals("8080", factory.getBeanDefinition("servicePublisher")
            .getPropertyValues().getPropertyValue("port").getValue());
    }
}
