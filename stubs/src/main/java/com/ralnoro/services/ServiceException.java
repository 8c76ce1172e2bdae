/*
 * Stand-in for the platform services (the in-JVM foundation services deployed from a metadata server):
 * the checked exception every service call may raise.
 */
package com.ralnoro.services;

import com.ralnoro.util.ChainedException;

public class ServiceException extends ChainedException
{
    private static final long serialVersionUID = 1L;

    public ServiceException()
    {
        super();
    }

    public ServiceException(String message)
    {
        super(message);
    }

    public ServiceException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public ServiceException(Throwable cause)
    {
        super(cause);
    }
}
