package com.ralnoro.svcs.registry.client;

/**
 * This class is used to filter out services that are not SOAP-enabled.
 *
 */
public class SOAPServiceFilter implements ServiceFilterInterface {

    /**
     * True drops the service, so only SOAP-enabled services pass.
     */
    public boolean isFiltered(RegisteredService service) {
        return !service.isSoapEnabled();
    }
}
