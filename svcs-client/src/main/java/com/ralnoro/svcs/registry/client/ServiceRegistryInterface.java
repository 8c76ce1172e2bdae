package com.ralnoro.svcs.registry.client;

import com.ralnoro.svcs.authentication.client.SecurityContext;

import java.util.List;
import java.util.Map;

/**
 * ServiceRegistryInterface is the interface for the Services Registry service.
 */
public interface ServiceRegistryInterface {

    /**
     * Return all services defined in the registry.
     * 
     * @param ctx the security context
     * @return a Map with a name,value pair - named service, and RegisteredService
     * (corresponding to the service) - for all the user services in the registry
     */
    public Map getAllServices(SecurityContext ctx);

    /**
     * Return all services tagged with the passed keyword.
     * 
     * @param ctx the security context
     * @param keyword keyword to search for
     * @return a Map with a name,value pair - named service, and RegisteredService
     * (corresponding to the service) - for all user services tagged by this keyword.
     */
    public Map getServices(SecurityContext ctx, String keyword);

    /**
     * Return all services tagged with the passed keywords.
     * 
     * @param ctx the security context
     * @param keywords a List of keywords to search for
     * @return a Map with a name,value pair - named service, and RegisteredService
     * (corresponding to the service) - for all user services tagged by these keywords.
     */
    public Map getServices(SecurityContext ctx, List keywords);

    /**
     * Return the RegisteredService having the passed name.
     * 
     * @param ctx the security context
     * @param name the RegisteredService's name
     * @return a RegisteredService with the passed name
     */
    public RegisteredService getService(SecurityContext ctx, String name);

    /**
     * Return the RegisteredService having the passed service interface.
     *
     * @param ctx the security context
     * @param serviceInterface the RegisteredService's interface
     * @return a RegisteredService with the named interface
     */
    public RegisteredService getServiceByInterface(SecurityContext ctx, String serviceInterface);

    /**
     * Tell Services Registry to reload itself.   
     */
    public void reload();

}
