/*
 * Stand-in for the platform services: the session service.
 */
package com.ralnoro.services.session;

import com.ralnoro.services.InitializationException;
import com.ralnoro.services.RemoteServiceInterface;
import com.ralnoro.services.user.UserContextInterface;

import java.rmi.RemoteException;

public interface SessionServiceInterface extends RemoteServiceInterface
{
    /** Opens a session for the user and binds it to the user. */
    SessionContextInterface newSessionContext(UserContextInterface user) throws RemoteException, InitializationException;

    /** The session with this entity key, looked up with the secured user's rights; null if there is none. */
    SessionContextInterface getSessionContext(UserContextInterface securedUser, String entityKey) throws RemoteException;

    /** The session with this entity key; null if there is none. */
    SessionContextInterface getSessionContext(String entityKey) throws RemoteException;
}
