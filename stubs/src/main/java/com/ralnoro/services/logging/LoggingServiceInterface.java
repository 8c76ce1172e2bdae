/*
 * Stand-in for the platform services: the logging service.
 */
package com.ralnoro.services.logging;

import com.ralnoro.services.RemoteServiceInterface;
import com.ralnoro.services.ServiceException;

import java.rmi.RemoteException;

public interface LoggingServiceInterface extends RemoteServiceInterface
{
    LoggerInterface getLogger(String context) throws ServiceException, RemoteException;
}
