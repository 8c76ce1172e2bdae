/*
 * Tests SASClientHttpServiceProxy against a real HTTP invoker endpoint on a loopback port, with
 * the registry faked by a dynamic proxy. The client proxy asks the registry on each call until it
 * gets an answer, passing the thread's SecurityContext and the interface name. Once it has an
 * endpoint, it keeps that endpoint, so the third call makes no look-up. When the registry returns
 * null, the call fails with IllegalStateException.
 */
package com.ralnoro.svcs.remoting.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.ralnoro.svcs.authentication.client.SecurityContext;
import com.ralnoro.svcs.authentication.client.SecurityContextHolder;
import com.ralnoro.svcs.registry.client.RegisteredService;
import com.ralnoro.svcs.registry.client.ServiceRegistryInterface;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.springframework.remoting.httpinvoker.SimpleHttpInvokerServiceExporter;

public class SASClientHttpServiceProxyTest {

    public interface Echo {
        String echo(String s);
    }

    public static class EchoService implements Echo {
        public String echo(String s) {
            return s + "!";
        }
    }

    @Test
    public void firstCallAsksTheRegistryThenCallsTheService() throws Exception {
        // Port 0 lets the system choose a free port; the URL below reads the real port back from
        // getAddress.
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // The exporter is an HttpHandler, so it can be mounted directly on the JDK server without
        // a servlet container.
        SimpleHttpInvokerServiceExporter exporter = new SimpleHttpInvokerServiceExporter();
        exporter.setService(new EchoService());
        exporter.setServiceInterface(Echo.class);
        exporter.afterPropertiesSet();
        http.createContext("/echo", exporter);
        http.start();
        final String url = "http://localhost:" + http.getAddress().getPort() + "/echo";
        final List<Object> asked = new ArrayList<Object>();
        ServiceRegistryInterface registry = (ServiceRegistryInterface) Proxy.newProxyInstance(
            getClass().getClassLoader(), new Class[] {ServiceRegistryInterface.class},
            new InvocationHandler() {
                public Object invoke(Object proxy, Method m, Object[] args) {
                    // Calls without arguments get a fixed string. Every other call is treated as a
                    // look-up whose first argument is the security context and whose second is the
                    // interface name.
                    if (null == args) {
                        return "registry";
                    }
                    // Records the context argument of each look-up so the test can count look-ups
                    // and check which context was passed.
                    asked.add(args[0]);
                    assertEquals("getServiceByInterface " + Echo.class.getName(),
                        m.getName() + " " + args[1]);
                    // not registered on the first look-up
                    return asked.size() == 1 ? null
                        : new RegisteredService("echo", url, (String) args[1], false, false, false);
                }
            });
        // The proxy reads the caller's context from SecurityContextHolder; the holder is cleared
        // in finally so later tests on this thread start empty.
        SecurityContext sc = new SecurityContext("key", "id", "name", null, null);
        SecurityContextHolder.setSecurityContext(sc);
        try {
            SASClientHttpServiceProxy proxy = new SASClientHttpServiceProxy(registry, Echo.class);
            // Nothing is looked up here: the first registry call happens on the first echo call,
            // as the count below shows.
            proxy.afterPropertiesSet();
            Echo echo = (Echo) proxy.getObject();
            try {
                echo.echo("a");
                fail("no service registered yet");
            } catch (IllegalStateException expected) {
            }
            // The second look-up returns the endpoint, so this call goes over HTTP, and
            // EchoService appends an exclamation mark.
            assertEquals("b!", echo.echo("b"));
            assertEquals("c!", echo.echo("c"));
            // Two look-ups for three calls: the failed first one and the successful second one.
            // The third call reuses the endpoint.
            assertEquals(2, asked.size());
            assertSame(sc, asked.get(1));
        } finally {
            SecurityContextHolder.setSecurityContext(null);
            http.stop(0);
        }
    }
}
