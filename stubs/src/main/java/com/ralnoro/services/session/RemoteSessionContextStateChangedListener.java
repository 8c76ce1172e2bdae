/*
 * Stand-in for the platform services: a listener on a session's state, kept as a session attribute.
 */
package com.ralnoro.services.session;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface RemoteSessionContextStateChangedListener extends Remote
{
    void contextStateChanged(SessionContextStateChangedEvent event) throws RemoteException;
}
