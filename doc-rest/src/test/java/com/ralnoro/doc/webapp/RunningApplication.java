/*
 * Starts the web application once in embedded Jetty and lets tests send HTTP requests to it.
 * base() starts the server on first use and returns its root URL. call() and get() prefix that URL
 * and send the request without following redirects. Each reply is wrapped in an Answer, which
 * reads the status and the whole body at once and gives headers and JSON on demand.
 */
package com.ralnoro.doc.webapp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Collections;

import org.codehaus.jackson.map.ObjectMapper;
import org.eclipse.jetty.annotations.ServletContainerInitializersStarter;
import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.plus.annotation.ContainerInitializer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.resource.ResourceCollection;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * The web application as it is deployed (src/main/webapp with its web.xml, the sample products
 * and the licence copied to target/docproducts), in Jetty on a free loopback port. Started once
 * for all tests of the JVM.
 */
final class RunningApplication {

    /**
     * Context path of the deployed app; links rewritten by the app start with it.
     */
    static final String CONTEXT_PATH = "/doc";

    /**
     * Root URL with port and context path, null until the server has started.
     */
    private static String base;

    private RunningApplication() {
    }

    /**
     * synchronized so that concurrent first calls start only one server.
     */
    static synchronized String base() throws Exception {
        if (base == null) {
            // Port 0 lets the system pick a free port on the loopback address; the chosen port is
            // read back after start.
            Server server = new Server(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
            WebAppContext webapp = new WebAppContext();
            webapp.setContextPath(CONTEXT_PATH);
            // Resources are looked up in both folders, so the webapp sees the sample products as
            // if they were deployed with it.
            webapp.setBaseResource(new ResourceCollection(new String[] { "src/main/webapp", "target/docproducts" }));
            // Classes load from the test class path first, so static state such as ProductHolder
            // is the same one the tests inspect.
            webapp.setParentLoaderPriority(true);
            // A failure while starting the webapp is thrown from server.start() instead of leaving
            // the context unavailable, so the first test fails at once.
            webapp.setThrowUnavailableOnStartupException(true);
            // Registers the JSP initializer together with the starter that runs it, which embedded
            // Jetty needs to serve JSP pages.
            webapp.setAttribute("org.eclipse.jetty.containerInitializers",
                    Collections.singletonList(new ContainerInitializer(new JettyJasperInitializer(), null)));
            webapp.addBean(new ServletContainerInitializersStarter(webapp), true);
            server.setHandler(webapp);
            server.setStopAtShutdown(true);
            server.start();
            // The connector created from the bound address holds the actual port only after start,
            // so the URL is built here.
            base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + CONTEXT_PATH;
        }
        return base;
    }

    /** One answer of the application. */
    static final class Answer {
        final int status;
        final String body;
        final HttpURLConnection connection;

        Answer(HttpURLConnection connection) throws IOException {
            this.connection = connection;
            this.status = connection.getResponseCode();
            // HttpURLConnection throws from getInputStream for error statuses, so the error stream
            // is read instead; it can be null when there is no body, which leaves the body empty.
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1;) {
                    out.write(buffer, 0, n);
                }
                in.close();
            }
            // The body is decoded as UTF-8 whatever charset the reply declares.
            this.body = out.toString("UTF-8");
        }

        String header(String name) {
            return connection.getHeaderField(name);
        }

        <T> T json(Class<T> type) throws IOException {
            // A plain ObjectMapper is used, so JSON objects become maps and arrays become lists.
            return new ObjectMapper().readValue(body, type);
        }
    }

    /** Sends a request; headers are given as name, value pairs. Redirects are not followed. */
    static Answer call(String method, String pathAndQuery, String... headers) throws Exception {
        // pathAndQuery must begin with a slash, since it is appended to base() directly.
        HttpURLConnection connection = (HttpURLConnection) new URL(base() + pathAndQuery).openConnection();
        connection.setRequestMethod(method);
        // Redirects are not followed, so tests can check the 302 status and the Location header.
        connection.setInstanceFollowRedirects(false);
        // Headers come in name, value pairs; an odd count fails with an index error.
        for (int i = 0; i < headers.length; i += 2) {
            connection.setRequestProperty(headers[i], headers[i + 1]);
        }
        return new Answer(connection);
    }

    static Answer get(String pathAndQuery, String... headers) throws Exception {
        return call("GET", pathAndQuery, headers);
    }
}
