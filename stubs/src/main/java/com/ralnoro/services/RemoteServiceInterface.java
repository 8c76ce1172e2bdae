/*
 * Stand-in for the platform services: the base of every deployed service.
 */
package com.ralnoro.services;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface RemoteServiceInterface extends Remote
{
    /** Stops the service and releases what it holds. */
    void destroy() throws RemoteException, ServiceException;
}
