/*
 * Stand-in for the platform services: thrown when the session context is locked and cannot be changed or destroyed.
 */
package com.ralnoro.services.session;

public class LockingException extends com.ralnoro.services.ServiceException
{
    private static final long serialVersionUID = 1L;

    public LockingException()
    {
        super();
    }

    public LockingException(String message)
    {
        super(message);
    }

    public LockingException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public LockingException(Throwable cause)
    {
        super(cause);
    }
}
