package com.ralnoro.svcs.registry.client;

import java.util.List;
import java.util.Map;

/**
 * SoapRegistryInterface is the interface for the
 * Soap Registry service.
 */
public interface SoapRegistryInterface {

    /**
     * Returns a Map of all services in the registry that are SOAP enabled.
     *
     * @return a Map with a name, value pair, list - a list of 
     * RegisteredServices corresponding to a SOAP enabled service.
     */
    public Map getSoapServices();

    /**
     * Returns a Map of all services in the registry that are SOAP enabled
     * and corresponding to one or more of the passed list of keywords.
     *
     * @param keywords a List of keywords
     * @return a Map with a name, value pair, list - a list of
     * RegisteredServices corresponding to a SOAP enabled service.
     */
    public Map getSoapServices(List keywords);
}
