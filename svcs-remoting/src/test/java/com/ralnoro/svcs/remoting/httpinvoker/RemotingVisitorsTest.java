/*
 * Checks that the client and server remote-invocation processors carry four values from the
 * caller's thread to the thread that runs the exported method: the client application name, the
 * target application name, the security context key and the log correlator. It also checks that
 * the server side clears them afterwards, even when the method throws. record captures what the
 * server thread sees into seen. The fake wire hands the invocation to the single server thread and
 * blocks on its Future, so seen is written before the client call returns. Result processors on
 * both sides tag the result so each side's post-processing can be checked.
 */
package com.ralnoro.svcs.remoting.httpinvoker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ralnoro.framework.commons.holders.ClientApplicationNameHolder;
import com.ralnoro.framework.commons.holders.TargetApplicationNameHolder;
import com.ralnoro.svcs.authentication.client.SecurityContext;
import com.ralnoro.svcs.authentication.client.SecurityContextHolder;
import com.ralnoro.svcs.remoting.ClientRemoteInvocationApplicationProcessor;
import com.ralnoro.svcs.remoting.ClientRemoteInvocationTargetApplicationProcessor;
import com.ralnoro.svcs.remoting.RemoteInvocationAttributeResult;
import com.ralnoro.svcs.remoting.RemoteInvocationResultProcessor;
import com.ralnoro.svcs.remoting.ServerRemoteInvocationApplicationProcessor;
import com.ralnoro.svcs.remoting.ServerRemoteInvocationTargetApplicationProcessor;
import com.ralnoro.svcs.remoting.arm.ClientRemoteInvocationArmProcessor;
import com.ralnoro.svcs.remoting.arm.ServerRemoteInvocationArmProcessor;
import com.ralnoro.svcs.remoting.aspects.RemoteInvocationInterceptor;
import com.ralnoro.svcs.remoting.security.ClientRemoteInvocationSecurityProcessor;
import com.ralnoro.svcs.remoting.security.ServerRemoteInvocationSecurityProcessor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.log4j.MDC;
import org.junit.Test;
import org.springframework.aop.framework.ProxyFactory;
import org.springframework.remoting.httpinvoker.HttpInvokerClientConfiguration;
import org.springframework.remoting.httpinvoker.HttpInvokerRequestExecutor;
import org.springframework.remoting.support.DefaultRemoteInvocationExecutor;
import org.springframework.remoting.support.RemoteInvocation;
import org.springframework.remoting.support.RemoteInvocationExecutor;
import org.springframework.remoting.support.RemoteInvocationResult;

/**
 * The client visitors around the request executor, the server visitors around the exporter's
 * invocation executor; the exporter's calls run on their own thread, as in a server.
 */
public class RemotingVisitorsTest {
    /**
     * Written on the server thread and read on the test thread after Future.get returns, which
     * orders the write before the read.
     */
    private String seen;

    // the exported method
    public String record() {
        // Joins the four values the server processors should restore; a missing holder or MDC
        // value prints as null, which gives the null/null/null/null checks.
        SecurityContext sc = SecurityContextHolder.getSecurityContext();
        seen = ClientApplicationNameHolder.getName() + "/" + TargetApplicationNameHolder.getName()
            + "/" + (null == sc ? null : sc.getKey()) + "/" + MDC.get("ARM.InternalCorrelator");
        return "done";
    }

    public String refuse() {
        // Lets the test show that the server processors' clean-up still runs when the exported
        // method throws.
        throw new IllegalStateException("refused");
    }

    @Test
    public void visitorsCarryNamesSecurityAndCorrelatorAcrossTheCall() throws Exception {
        // With a single thread, every server call and every later check runs on the same thread,
        // so any value a call left behind would be seen.
        final ExecutorService serverThread = Executors.newSingleThreadExecutor();
        RemoteInvocationInterceptor serverVisitors = new RemoteInvocationInterceptor();
        serverVisitors.setPreProcessors(list(new ServerRemoteInvocationApplicationProcessor(),
            new ServerRemoteInvocationTargetApplicationProcessor(),
            new ServerRemoteInvocationSecurityProcessor(), new ServerRemoteInvocationArmProcessor()));
        // The server visitors advise the invocation executor, so they run inside
        // invokeAndCreateResult around the reflective call on this test object.
        ProxyFactory server = new ProxyFactory(new DefaultRemoteInvocationExecutor());
        server.addAdvice(serverVisitors);
        final PostProcessingHttpInvokerServiceExporter exporter =
            new PostProcessingHttpInvokerServiceExporter();
        // The cast holds because the proxy exposes the interfaces of its target,
        // DefaultRemoteInvocationExecutor.
        exporter.setRemoteInvocationExecutor((RemoteInvocationExecutor) server.getProxy());
        // The exporter's post-processor adds the server attribute to the result it builds.
        exporter.setPostProcessors(list(attribute("server")));

        // Stands in for the HTTP transport: the invocation object goes as-is to the server thread,
        // with no serialization, and the client thread waits for the result.
        HttpInvokerRequestExecutor wire = new HttpInvokerRequestExecutor() {
            public RemoteInvocationResult executeRequest(HttpInvokerClientConfiguration config,
                final RemoteInvocation ri) throws Exception {
                return serverThread.submit(new Callable<RemoteInvocationResult>() {
                    public RemoteInvocationResult call() {
                        // The test object itself is the service target, so record and refuse are
                        // called by method name on it.
                        return exporter.invokeAndCreateResult(ri, RemotingVisitorsTest.this);
                    }
                }).get();
            }
        };
        RemoteInvocationInterceptor clientVisitors = new RemoteInvocationInterceptor();
        clientVisitors.setPreProcessors(list(new ClientRemoteInvocationApplicationProcessor(),
            new ClientRemoteInvocationTargetApplicationProcessor(),
            new ClientRemoteInvocationSecurityProcessor(), new ClientRemoteInvocationArmProcessor()));
        // The client's result processor runs after the wire returns and adds the client attribute.
        clientVisitors.setPostProcessors(list(attribute("client")));
        // The client visitors advise the wire itself, so they run on the test thread around
        // executeRequest.
        ProxyFactory client = new ProxyFactory(wire);
        client.addAdvice(clientVisitors);

        // The four values the client processors should carry over, expected back on the server as
        // reports/registry/key1/corr1.
        ClientApplicationNameHolder.setName("reports");
        TargetApplicationNameHolder.setName("registry");
        SecurityContextHolder.setSecurityContext(new SecurityContext("key1", "id", "n", null, null));
        MDC.put("ARM.InternalCorrelator", "corr1");
        try {
            // The cast relies on the exporter building a RemoteInvocationAttributeResult, which
            // also carries the server and client attributes.
            RemoteInvocationAttributeResult result = (RemoteInvocationAttributeResult)
                ((HttpInvokerRequestExecutor) client.getProxy()).executeRequest(null,
                    new RemoteInvocation("record", new Class[0], new Object[0]));
            assertEquals("done", result.getValue());
            assertEquals("reports/registry/key1/corr1", seen);
            assertEquals("yes", result.getAttribute("server"));
            assertEquals("yes", result.getAttribute("client"));
            // finish cleared the server thread's holders
            seen = null;
            // Runs record directly on the server thread, outside any invocation, to see what the
            // holders and MDC still hold after the call.
            serverThread.submit(new Runnable() {
                public void run() {
                    record();
                }
            }).get();
            assertEquals("null/null/null/null", seen);
            // and also when the call throws
            ((HttpInvokerRequestExecutor) client.getProxy()).executeRequest(null,
                new RemoteInvocation("refuse", new Class[0], new Object[0]));
            // The refuse call above does not throw on the client side. This run checks that the
            // holders were cleared after a failing call too.
            serverThread.submit(new Runnable() {
                public void run() {
                    record();
                }
            }).get();
            assertEquals("null/null/null/null", seen);
        } finally {
            // Clears every thread-local value the test set, so later tests on this thread start
            // empty.
            ClientApplicationNameHolder.setName(null);
            TargetApplicationNameHolder.setName(null);
            SecurityContextHolder.setSecurityContext(null);
            MDC.remove("ARM.InternalCorrelator");
            // Without shutdown, the executor's worker thread would stay alive after the test.
            serverThread.shutdown();
        }
    }

    /**
     * Copies the varargs into a new, mutable ArrayList for the processor setters.
     */
    private static List list(Object... items) {
        return new ArrayList(Arrays.asList(items));
    }

    /**
     * Builds a result processor that sets the given key to yes, so each side's post-processing
     * leaves its own mark on the result.
     */
    private static RemoteInvocationResultProcessor attribute(final String key) {
        return new RemoteInvocationResultProcessor() {
            public void process(RemoteInvocationAttributeResult result) {
                result.addAttribute(key, "yes");
            }
        };
    }
}
