/*
 * Stand-in for the platform services: a signed-in user.
 */
package com.ralnoro.services.user;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.metadata.IdentityInterface;
import com.ralnoro.services.session.SessionContextInterface;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.List;

public interface UserContextInterface extends Remote
{
    /** The user's session; null if there is none. */
    SessionContextInterface getSessionContext() throws RemoteException;

    void setSessionContext(SessionContextInterface session) throws RemoteException;

    ProfileInterface getProfile() throws ServiceException, RemoteException;

    /** The names of the user's roles. */
    List getRoles() throws ServiceException, RemoteException;

    /** The names of the user's groups. */
    List getGroups() throws ServiceException, RemoteException;

    /** The user's person in the metadata; null if there is none. */
    IdentityInterface getPerson() throws ServiceException, RemoteException;

    String getUniqueId() throws ServiceException, RemoteException;

    String getName() throws ServiceException, RemoteException;

    /** The user as bytes that UserServiceInterface.fromByteArray turns back into a user. */
    byte[] toByteArray() throws ServiceException, RemoteException;

    /** Ends the user and its session. */
    void destroy() throws ServiceException, RemoteException;
}
