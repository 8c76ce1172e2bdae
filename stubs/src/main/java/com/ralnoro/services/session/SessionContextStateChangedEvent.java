/*
 * Stand-in for the platform services: tells a listener that a session's state changes.
 */
package com.ralnoro.services.session;

import java.util.EventObject;

public class SessionContextStateChangedEvent extends EventObject
{
    private static final long serialVersionUID = 1L;

    /** The session is being destroyed. */
    public static final int DESTROYING = 2;

    private final int stateChange;

    public SessionContextStateChangedEvent(SessionContextInterface session, int stateChange)
    {
        super(session);
        this.stateChange = stateChange;
    }

    public int getStateChange()
    {
        return stateChange;
    }

    public SessionContextInterface getSessionContext()
    {
        return (SessionContextInterface) getSource();
    }
}
