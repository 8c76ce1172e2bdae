package com.ralnoro.framework.config;

/**
 * Generates the root URL (scheme, host, port and context path, no trailing slash) under which a
 * software component is reached.
 */
public interface UrlGeneratorInterface {
    /**
     * @param softwareComponentName the name of the software component
     * @return the root URL of the component, without a trailing slash
     */
    String getRootUrl(String softwareComponentName);
}
