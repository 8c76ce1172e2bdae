/*
 * Stand-in for the platform services: a live metadata Property.
 */
package com.ralnoro.services.information.metadata;

import com.ralnoro.services.ServiceException;

import java.rmi.RemoteException;

public interface PropertyInterface
{
    /** Sets the property's value (its DefaultValue). */
    void setValue(String value) throws ServiceException, RemoteException;

    /** Writes the changes to the repository. */
    void update() throws ServiceException, RemoteException;
}
