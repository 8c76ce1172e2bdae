package com.ralnoro.svcs.registry.client;

import com.ralnoro.svcs.authentication.client.SecurityContext;

/**
 * ServiceRegistrationInterface is the interface for the
 * Services Registry service.
 */
public interface ServiceRegistrationInterface {

    /**
     * Register the service.
     * @param service	a service suitably encapulated in a
     * RegisteredService
     * @param entityKey entity key of the client registering this service.
     */
    public void register (RegisteredService service, String entityKey);

    /**
     * Register the service.
     * @param context	a security context
     * @param service	a service suitably encapulated in a
     * RegisteredService
     * @param entityKey entity key of the client registering this service.
     */
    public void register (SecurityContext context, RegisteredService service,
            String entityKey);

    /**
     * Unregister the service which entityKey belongs to.
     *
     * @param service	a service suitably encapulated in a
     * RegisteredService
     * @param entityKey entity key of the client that registered this service.
     */
    public void unregister (RegisteredService service, String entityKey);

    /**
     * Unregister the service which entityKey belongs to.
     *
     * @param context   a security context
     * @param service   a service suitably encapulated in a
     * RegisteredService
     * @param entityKey entity key of the client that registered this service.
     */
    public void unregister (SecurityContext context, RegisteredService service, 
	String entityKey);

}
