/*
 * Stand-in for the platform services: the discovery service that finds deployed services.
 */
package com.ralnoro.services.discovery;

import com.ralnoro.services.RemoteServiceInterface;
import com.ralnoro.services.ServiceException;

import java.rmi.RemoteException;
import java.util.Iterator;

public interface DiscoveryServiceInterface extends RemoteServiceInterface
{
    /** The first deployed service that matches the template; ServiceNotAvailableException if none. */
    RemoteServiceInterface findService(ServiceTemplate template) throws ServiceException, RemoteException;

    /** The services deployed in this JVM. */
    Iterator getLocalServices() throws RemoteException;
}
