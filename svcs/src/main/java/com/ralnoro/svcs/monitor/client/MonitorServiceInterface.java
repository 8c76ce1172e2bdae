package com.ralnoro.svcs.monitor.client;

import java.util.List;

/**
 * Both methods return raw Lists; the element type is up to the implementation.
 */
public interface MonitorServiceInterface {
    /**
     * Returns a list of services whose interface matches the given name.
     * @param interfaceName the interface name to match.
     * @return A java.util.List of services.
     */
    public List getServices(String interfaceName);
    /**
     * Return the list of all services.
     * @return A java.util.List of services.
     */
    public List getAllServices();
}
