/*
 * Looks up the list of endpoint URLs the cache holds under the services key prefix plus the
 * interface name. It wraps the first URL into a RegisteredService named after the interface. The
 * security context argument is not used. The other four queries throw
 * UnsupportedOperationException, and reload does nothing.
 */
package com.ralnoro.svcs.springframework.example;

import com.ralnoro.svcs.authentication.client.SecurityContext;
import com.ralnoro.svcs.cluster.CacheInterface;
import com.ralnoro.svcs.registry.client.RegisteredService;
import com.ralnoro.svcs.registry.client.ServiceRegistryInterface;

import java.util.List;
import java.util.Map;

/**
 * A service registry of the example that answers from the cluster cache:
 * the first endpoint advertised for an interface.
 */
public class CacheServiceRegistry implements ServiceRegistryInterface {
    /**
     * Must be set before the first look-up, because getServiceByInterface dereferences it.
     */
    private CacheInterface cache;

    public void setCache(CacheInterface cache) {
        this.cache = cache;
    }

    public RegisteredService getServiceByInterface(SecurityContext ctx, String serviceInterface) {
        List urls = (List) cache.get(CacheInterface.SERVICES_KEY_PREFIX + serviceInterface);
        // A missing entry or an empty list means the interface is not advertised; returning null
        // tells the caller that no service was found.
        if (null == urls || urls.isEmpty()) {
            return null;
        }
        // The interface name serves as both the service name and the interface. For example, a
        // list holding u1 and u2 yields a service at u1, and u2 is never used.
        return new RegisteredService(serviceInterface, (String) urls.get(0), serviceInterface,
            false, false, false);
    }

    public Map getAllServices(SecurityContext ctx) {
        throw new UnsupportedOperationException();
    }

    public Map getServices(SecurityContext ctx, String keyword) {
        throw new UnsupportedOperationException();
    }

    public Map getServices(SecurityContext ctx, List keywords) {
        throw new UnsupportedOperationException();
    }

    public RegisteredService getService(SecurityContext ctx, String name) {
        throw new UnsupportedOperationException();
    }

    public void reload() {
    }
}
