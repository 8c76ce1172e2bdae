/*
 * Stand-in for the platform services: the session service, which keeps the sessions it opened by their
 * entity keys.
 */
package com.ralnoro.services.session;

import com.ralnoro.services.InitializationException;
import com.ralnoro.services.discovery.DiscoveryService;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.util.Guid;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SessionService implements SessionServiceInterface
{
    private final Map sessions = new ConcurrentHashMap();

    public SessionContextInterface newSessionContext(UserContextInterface user) throws RemoteException, InitializationException
    {
        if (user == null)
        {
            throw new InitializationException("A session needs a user.");
        }
        SessionContext session = new SessionContext(this, user, Guid.makeGuid());
        sessions.put(session.getEntityKey(), session);
        user.setSessionContext(session);
        return session;
    }

    public SessionContextInterface getSessionContext(UserContextInterface securedUser, String entityKey)
    {
        return getSessionContext(entityKey);
    }

    public SessionContextInterface getSessionContext(String entityKey)
    {
        return entityKey == null ? null : (SessionContextInterface) sessions.get(entityKey);
    }

    void remove(SessionContext session)
    {
        sessions.remove(session.getEntityKey());
    }

    /** Destroys every open session and leaves the discovery service. */
    public void destroy() throws RemoteException, LockingException
    {
        ((DiscoveryService) DiscoveryService.defaultInstance()).unregister(this);
        for (Iterator it = new ArrayList(sessions.values()).iterator(); it.hasNext();)
        {
            ((SessionContext) it.next()).destroy();
        }
    }

    public String toString()
    {
        return "SessionService" + sessions.keySet();
    }
}
