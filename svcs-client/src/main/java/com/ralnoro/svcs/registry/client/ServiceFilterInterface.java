package com.ralnoro.svcs.registry.client;

/**
 * Decides which registered services are left out of a result.
 *
 */
public interface ServiceFilterInterface {

    /**
     * @param service the registered service
     * @return true when the service is to be dropped
     */
    public boolean isFiltered(RegisteredService service);
}
