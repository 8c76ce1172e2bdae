package com.ralnoro.framework.config;

import java.rmi.RemoteException;
import java.util.Properties;

/**
 * Answers the configuration settings of a software component.
 */
public interface ConfigurationServiceInterface {

    /**
     * @param softwareComponent the name of the software component
     * @return the component's settings, empty when it has none
     * @throws RemoteException
     */
    public Properties getSettings(String softwareComponent) throws RemoteException;
}
