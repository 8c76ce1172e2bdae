/*
 * Stand-in for the platform services: a user's session.
 */
package com.ralnoro.services.session;

import com.ralnoro.services.user.UserContextInterface;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface SessionContextInterface extends Remote
{
    /** The session's unique key. */
    String getEntityKey() throws RemoteException;

    UserContextInterface getUserContext() throws RemoteException;

    /** Values that are RemoteSessionContextStateChangedListeners hear of the session's state changes. */
    void setAttribute(String name, Object value) throws RemoteException;

    Object getAttribute(String name) throws RemoteException;

    void setTimeoutDisabled(boolean disabled) throws RemoteException;

    boolean isTimeoutDisabled() throws RemoteException;

    /** True once destroy has begun. */
    boolean isDestroyPending() throws RemoteException;

    void destroy() throws RemoteException, LockingException;
}
