package com.ralnoro.svcs.springframework.example;

import com.ralnoro.framework.commons.holders.ClientApplicationNameHolder;
import com.ralnoro.svcs.cluster.CacheInterface;
import com.ralnoro.svcs.cluster.SimpleCache;
import com.ralnoro.svcs.cluster.httpinvoker.ServicePublisher;
import com.ralnoro.svcs.monitor.client.DefaultServiceAvailability;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Random;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.web.servlet.DispatcherServlet;

/**
 * The sas-svcs example: server.xml publishes a greeting service over HTTP
 * invoker (in Jetty, at http://localhost:&lt;port&gt;/example) and
 * advertises it in the cluster cache; client.xml discovers it through the
 * cache and calls it, once directly and once through the service registry.
 * The cache's multicast stays on the loopback interface.
 */
public class Example {
    static final String PACKAGE = "com/ralnoro/svcs/springframework/example/";

    public static void main(String[] args) throws Exception {
        Server server = startServer();
        ClassPathXmlApplicationContext client = startClient();
        try {
            ClientApplicationNameHolder.setName("example-client");
            GreetingInterface discovered = (GreetingInterface) client.getBean("greeting");
            GreetingInterface viaRegistry = (GreetingInterface) client.getBean("greetingViaRegistry");
            System.out.println("discovered:    " + discovered.greet("world"));
            System.out.println("via registry:  " + viaRegistry.greet("world"));
        } finally {
            client.close();
            server.stop();
        }
    }

    /**
     * Starts Jetty on a free loopback port with a DispatcherServlet over
     * server.xml.
     */
    public static Server startServer() throws Exception {
        setDefault(SimpleCache.INTERFACE_PROPERTY, "127.0.0.1");
        setDefault(ServicePublisher.HOST_PROPERTY, "localhost");
        setDefault("example.multicastPort", String.valueOf(20000 + new Random().nextInt(40000)));
        ServerSocket probe = new ServerSocket(0);
        int port = probe.getLocalPort();
        probe.close();
        System.setProperty("example.port", String.valueOf(port));

        Server server = new Server(new InetSocketAddress("localhost", port));
        ServletContextHandler handler = new ServletContextHandler();
        handler.setContextPath("/example");
        ServletHolder holder = new ServletHolder(new DispatcherServlet());
        holder.setInitParameter("contextConfigLocation", "classpath:" + PACKAGE + "server.xml");
        holder.setInitOrder(1);
        handler.addServlet(holder, "/*");
        server.setHandler(handler);
        server.start();
        return server;
    }

    /**
     * Loads client.xml and waits (up to 10 s) until the cache lists the
     * greeting service.
     */
    public static ClassPathXmlApplicationContext startClient() throws InterruptedException {
        ClassPathXmlApplicationContext client =
            new ClassPathXmlApplicationContext(PACKAGE + "client.xml");
        DefaultServiceAvailability availability = new DefaultServiceAvailability(
            (CacheInterface) client.getBean("com.ralnoro.svcs.distributedCache"));
        for (int i = 0; i < 100 && !availability.isAvailable(GreetingInterface.class); i++) {
            Thread.sleep(100);
        }
        return client;
    }

    private static void setDefault(String key, String value) {
        if (null == System.getProperty(key)) {
            System.setProperty(key, value);
        }
    }
}
