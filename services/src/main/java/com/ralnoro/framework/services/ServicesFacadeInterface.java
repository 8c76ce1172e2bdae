package com.ralnoro.framework.services;

import com.ralnoro.services.InitializationException;
import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.services.session.SessionServiceInterface;
import com.ralnoro.services.user.UserContextInterface;

import java.rmi.RemoteException;

/**
 * A single facade for working with the platform's session and user services.
 */
public interface ServicesFacadeInterface {

    /**
     * @return the session context of the key, found as the secured user; null for a null key
     */
    public SessionContextInterface getSessionContext(String sessionKey) throws SASServicesException, RemoteException;

    /**
     * As getSessionContext(sessionKey), and gives the user's "SAS" profile the settings of the
     * software component as defaults.
     */
    public SessionContextInterface getSessionContext(String sessionKey, String softwareComponent) throws SASServicesException, RemoteException;

    /**
     * Opens a session for a signed-in user.
     */
    public SessionContextInterface createSessionFromUser(UserContextInterface user) throws SASServicesException, RemoteException, InitializationException;

    public SessionServiceInterface getSessionService();

    public SessionServiceInterface getSessionService(String key);
}
