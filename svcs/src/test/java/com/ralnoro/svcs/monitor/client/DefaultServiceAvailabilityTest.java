/*
 * The first test runs three SimpleCaches in one multicast group. Caches a and b each back a
 * ServicePublisher in their own context, while c publishes nothing and is only read through
 * DefaultServiceAvailability. Because multicast delivery is asynchronous, await polls c until its
 * merged view reaches the expected size. The second test uses an in-memory cache whose single
 * value it swaps, so it can check a missing value, an empty list and a plain string.
 */
package com.ralnoro.svcs.monitor.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralnoro.svcs.cluster.CacheInterface;
import com.ralnoro.svcs.cluster.SimpleCache;
import com.ralnoro.svcs.cluster.httpinvoker.AutoDiscoveredHttpServiceExporter;
import com.ralnoro.svcs.cluster.httpinvoker.ServicePublisher;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import org.junit.Test;
import org.springframework.beans.MutablePropertyValues;
import org.springframework.context.support.StaticApplicationContext;

/**
 * The multicast stays on the interface the surefire configuration names (loopback).
 */
public class DefaultServiceAvailabilityTest {
    private static final String KEY = "/sas/auto/services/java.lang.Runnable";

    @Test
    public void availableWhileAPublisherInTheGroupAdvertisesIt() throws Exception {
        // A random port from 20000 to 59999 lowers the chance of clashing with other runs that use
        // the same group address.
        int port = 20000 + new Random().nextInt(40000);
        SimpleCache a = new SimpleCache("239.255.42.2", port);
        SimpleCache b = new SimpleCache("239.255.42.2", port);
        SimpleCache c = new SimpleCache("239.255.42.2", port);
        a.start();
        b.start();
        c.start();
        StaticApplicationContext first = null;
        try {
            // c has no entries of its own, so anything it reports must have arrived from a or b
            // over multicast.
            DefaultServiceAvailability availability = new DefaultServiceAvailability(c);
            assertFalse(availability.isAvailable(Runnable.class));

            first = publish(a, 8001);
            publish(b, 8002);
            // c's view is the union of the one-element lists that a and b advertise.
            assertEquals(new HashSet(Arrays.asList("http://localhost:8001/app/runner",
                "http://localhost:8002/app/runner")), await(c, 2));
            assertTrue(availability.isAvailable(Runnable.class));

            // Closing the context makes a's publisher remove its key, and a then sends its
            // now-empty entries to the group.
            first.close();
            assertEquals(Collections.singleton("http://localhost:8002/app/runner"), await(c, 1));
            // Stopping b sends BYE, so c drops all of b's entries; the check that follows also
            // covers the lookup by interface name.
            b.stop();
            await(c, 0);
            assertFalse(availability.isAvailable("java.lang.Runnable"));
        } finally {
            // stop returns at once on a cache that is already stopped, so stopping b a second time
            // does nothing.
            a.stop();
            b.stop();
            c.stop();
        }
    }

    @Test
    public void emptyCollectionsAndBlankNamesAreUnavailable() {
        // The value sits in a one-element array so the anonymous cache sees each later assignment.
        final Object[] value = new Object[1];
        CacheInterface cache = new CacheInterface() {
            public Object get(Object key) {
                return KEY.equals(key) ? value[0] : null;
            }
            public void put(Object key, Object v) {
            }
            public void remove(Object key) {
            }
        };
        DefaultServiceAvailability availability = new DefaultServiceAvailability(cache);
        assertFalse(availability.isAvailable(Runnable.class));
        value[0] = Collections.emptyList();
        assertFalse(availability.isAvailable(Runnable.class));
        value[0] = "http://localhost/x";
        assertTrue(availability.isAvailable(Runnable.class));
        // This expects a blank interface name to count as unavailable even with the no-argument
        // constructor.
        assertFalse(new DefaultServiceAvailability().isAvailable(" "));
    }

    private static StaticApplicationContext publish(CacheInterface cache, int port) {
        StaticApplicationContext ctx = new StaticApplicationContext();
        MutablePropertyValues pv = new MutablePropertyValues();
        pv.add("service", new Thread());
        pv.add("serviceInterface", Runnable.class);
        // The bean name is the path the publisher appends to the base URL.
        ctx.registerSingleton("/runner", AutoDiscoveredHttpServiceExporter.class, pv);
        pv = new MutablePropertyValues();
        pv.add("port", port);
        pv.add("context", "/app");
        pv.add("cache", cache);
        ctx.registerSingleton("servicePublisher", ServicePublisher.class, pv);
        ctx.refresh();
        return ctx;
    }

    // waits until the cache lists n endpoints under KEY
    private static Set await(CacheInterface cache, int n) throws InterruptedException {
        Set urls = Collections.emptySet();
        // It tries up to 100 times, 50 ms apart, or about 5 seconds. It returns the last set it
        // saw even on a mismatch, so the assertion shows what c actually held.
        for (int i = 0; i < 100; i++) {
            Object o = cache.get(KEY);
            urls = null == o ? Collections.emptySet() : new HashSet((Collection) o);
            if (urls.size() == n) {
                break;
            }
            Thread.sleep(50);
        }
        return urls;
    }
}
