package com.ralnoro.svcs.springframework.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.ralnoro.framework.commons.holders.ClientApplicationNameHolder;
import com.ralnoro.svcs.cluster.CacheInterface;
import com.ralnoro.svcs.monitor.client.DefaultServiceAvailability;

import org.eclipse.jetty.server.Server;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;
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
            client = Example.startClient();
            GreetingInterface discovered = (GreetingInterface) client.getBean("greeting");
            GreetingInterface viaRegistry = (GreetingInterface) client.getBean("greetingViaRegistry");
            ClientApplicationNameHolder.setName("test");
            assertEquals("Hello, a (called by test)", discovered.greet("a"));
            assertEquals("Hello, b (called by test)", viaRegistry.greet("b"));

            // once the server's context closes, its endpoints leave the cache
            server.stop();
            DefaultServiceAvailability availability = new DefaultServiceAvailability(
                (CacheInterface) client.getBean("com.ralnoro.svcs.distributedCache"));
            for (int i = 0; i < 100 && availability.isAvailable(GreetingInterface.class); i++) {
                Thread.sleep(50);
            }
            try {
                discovered.greet("c");
                fail("no endpoint is advertised any more");
            } catch (RemoteLookupFailureException expected) {
            }
        } finally {
            ClientApplicationNameHolder.setName(null);
            if (null != client) {
                client.close();
            }
            server.stop();
        }
    }
}
