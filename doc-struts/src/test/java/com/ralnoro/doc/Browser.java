/*
 * Test harness that runs the help viewer in one embedded Jetty server, started lazily on first use
 * and shared by every test in the JVM. Each Browser instance is a small HTTP client that keeps its
 * own cookies and records the last status, Location header and body. Redirects are never followed
 * automatically, so tests can inspect them; follow repeats GETs for a bounded number of hops.
 */
package com.ralnoro.doc;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jetty.annotations.AnnotationConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.resource.ResourceCollection;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * The help viewer running in Jetty (started once for all tests, on a free port, with the real
 * web.xml and struts-config.xml), and a browser for it: it keeps cookies and does not follow
 * redirects by itself.
 */
public class Browser
{
    public static final String CONTEXT = "/docs";

    /**
     * Base URL, null until the first call to root; read and set only inside the synchronized
     * method.
     */
    private static String root;
    /**
     * Package-visible so tests can reach the running servlet context.
     */
    static WebAppContext webapp;

    /**
     * Insertion order is kept for the Cookie header, and a cookie set again under the same name
     * replaces its value.
     */
    final Map<String, String> cookies = new LinkedHashMap<String, String>();
    int status;
    String location;
    String body;

    static synchronized String root() throws Exception
    {
        if (root == null)
        {
            Server server = new Server();
            ServerConnector connector = new ServerConnector(server);
            connector.setHost("localhost");
            // Port 0 lets the system choose a free port; the one actually bound is read after
            // start.
            connector.setPort(0);
            server.addConnector(connector);
            // Adds annotation scanning before the jetty-web.xml step, so annotated components in
            // the webapp are discovered.
            Configuration.ClassList.setServerDefault(server).addBefore(
                "org.eclipse.jetty.webapp.JettyWebXmlConfiguration", AnnotationConfiguration.class.getName());
            webapp = new WebAppContext();
            webapp.setContextPath(CONTEXT);
            // Resources are looked up in order, so files in target/overlay win over the same paths
            // in src/main/webapp.
            webapp.setBaseResource(new ResourceCollection(new String[] { "target/overlay", "src/main/webapp" }));
            // Test-classpath classes win over the webapp's own, so tests and the webapp share
            // statics such as the search library's clause limit changed in HelpViewerTest.
            webapp.setParentLoaderPriority(true);
            // A failure while starting the webapp makes start throw, so tests fail at once instead
            // of meeting an unavailable context.
            webapp.setThrowUnavailableOnStartupException(true);
            server.setHandler(webapp);
            server.start();
            root = "http://localhost:" + connector.getLocalPort() + CONTEXT;
        }
        return root;
    }

    /** GETs a URL below the context (or a full URL) and returns the body. */
    public String get(String path) throws Exception
    {
        return send(path, null);
    }

    /** POSTs a form (name=value&amp;...) to a URL below the context and returns the body. */
    public String post(String path, String form) throws Exception
    {
        return send(path, form);
    }

    private String send(String path, String form) throws Exception
    {
        // Full URLs, such as Location headers, are used as they are; other paths are appended to
        // the context root.
        URL url = new URL(path.startsWith("http") ? path : root() + path);
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        c.setInstanceFollowRedirects(false);
        StringBuilder cookie = new StringBuilder();
        for (Map.Entry<String, String> e : cookies.entrySet())
            cookie.append(cookie.length() == 0 ? "" : "; ").append(e.getKey()).append('=').append(e.getValue());
        if (cookie.length() > 0)
            c.setRequestProperty("Cookie", cookie.toString());
        if (form != null)
        {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // Writing a body makes HttpURLConnection send a POST.
            c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        status = c.getResponseCode();
        location = c.getHeaderField("Location");
        List<String> setCookies = c.getHeaderFields().get("Set-Cookie");
        if (setCookies != null)
            for (String s : setCookies)
            {
                // Keeps only the name=value part before the first ';', so "JSESSIONID=abc;
                // Path=/docs" stores JSESSIONID=abc.
                String pair = s.split(";", 2)[0];
                int eq = pair.indexOf('=');
                cookies.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
            }
        // Error responses have their body on the error stream, which can be null, so the body is
        // then "".
        InputStream in = status >= 400 ? c.getErrorStream() : c.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in != null)
        {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0;)
                out.write(buffer, 0, n);
            in.close();
        }
        // Decoded as UTF-8 whatever charset the response declares.
        body = new String(out.toByteArray(), StandardCharsets.UTF_8);
        return body;
    }

    /** GETs a URL and follows its redirects. */
    public String follow(String path) throws Exception
    {
        get(path);
        // At most five further GETs while the status is 3xx; the body returned is that of the last
        // response.
        for (int i = 0; i < 5 && status / 100 == 3; i++)
            get(location);
        return body;
    }
}
