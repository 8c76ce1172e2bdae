/*
 * Stand-in for the platform services: a session of the session service. Destroying it tells every
 * attribute that is a state listener, then removes it from its service and its user.
 */
package com.ralnoro.services.session;

import com.ralnoro.services.user.UserContextInterface;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

public class SessionContext implements SessionContextInterface
{
    private static final Logger logger = Logger.getLogger(SessionContext.class);

    private final SessionService service;
    private final UserContextInterface user;
    private final String entityKey;
    private final Map attributes = Collections.synchronizedMap(new HashMap());
    private volatile boolean timeoutDisabled;
    private volatile boolean destroyPending;

    SessionContext(SessionService service, UserContextInterface user, String entityKey)
    {
        this.service = service;
        this.user = user;
        this.entityKey = entityKey;
    }

    public String getEntityKey()
    {
        return entityKey;
    }

    public UserContextInterface getUserContext()
    {
        return user;
    }

    public void setAttribute(String name, Object value)
    {
        attributes.put(name, value);
    }

    public Object getAttribute(String name)
    {
        return attributes.get(name);
    }

    public void setTimeoutDisabled(boolean disabled)
    {
        this.timeoutDisabled = disabled;
    }

    public boolean isTimeoutDisabled()
    {
        return timeoutDisabled;
    }

    public boolean isDestroyPending()
    {
        return destroyPending;
    }

    public void destroy() throws RemoteException
    {
        synchronized (this)
        {
            if (destroyPending)
            {
                return;
            }
            destroyPending = true;
        }
        try
        {
            SessionContextStateChangedEvent event =
                new SessionContextStateChangedEvent(this, SessionContextStateChangedEvent.DESTROYING);
            for (Iterator it = new ArrayList(attributes.values()).iterator(); it.hasNext();)
            {
                Object value = it.next();
                if (value instanceof RemoteSessionContextStateChangedListener)
                {
                    try
                    {
                        ((RemoteSessionContextStateChangedListener) value).contextStateChanged(event);
                    }
                    catch (RemoteException e)
                    {
                        logger.warn("A listener of session " + entityKey + " could not be told of its end.", e);
                    }
                }
            }
        }
        finally
        {
            service.remove(this);
            attributes.clear();
            if (user.getSessionContext() == this)
            {
                user.setSessionContext(null);
            }
        }
    }

    public String toString()
    {
        return "SessionContext[" + entityKey + "]";
    }
}
