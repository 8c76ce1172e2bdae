package com.ralnoro.svcs.monitor.client;

/**
 * Determines if a given interface is available within
 * the environment.
 */
public interface ServiceAvailabilityInterface {
    /**
     * Is the given service interface currently available?
     * @param interfaceName the interface by fully-qualified class name.
     * @return true if available
     */
    public boolean isAvailable(String interfaceName);
    /**
     * Is the given service interface currently available?
     * @param clazz the interface by Class
     * @return true if available
     */
    public boolean isAvailable(Class clazz);
}
