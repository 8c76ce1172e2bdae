/*
 * Stand-in for the platform services: thrown when a service, template or session cannot be set up.
 */
package com.ralnoro.services;

public class InitializationException extends ServiceException
{
    private static final long serialVersionUID = 1L;

    public InitializationException()
    {
        super();
    }

    public InitializationException(String message)
    {
        super(message);
    }

    public InitializationException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public InitializationException(Throwable cause)
    {
        super(cause);
    }
}
