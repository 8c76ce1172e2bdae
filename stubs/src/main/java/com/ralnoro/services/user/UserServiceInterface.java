/*
 * Stand-in for the platform services: the user service.
 */
package com.ralnoro.services.user;

import com.ralnoro.services.RemoteServiceInterface;
import com.ralnoro.services.ServiceException;

import java.rmi.RemoteException;

public interface UserServiceInterface extends RemoteServiceInterface
{
    /** The signed-in user of this name, looked up with the secured user's rights; null if there is none. */
    UserContextInterface getUser(UserContextInterface securedUser, String name) throws RemoteException;

    /** Signs a user in. */
    UserContextInterface newUser(String userid, String password, String domain) throws ServiceException, RemoteException;

    /** Makes the user known to this service. */
    void setUser(UserContextInterface user) throws RemoteException;

    /** Rebuilds a user from UserContextInterface.toByteArray. */
    UserContextInterface fromByteArray(byte[] bytes) throws ServiceException, RemoteException;
}
