/*
 * Stand-in for the platform services: thrown when no deployed service matches a service template.
 */
package com.ralnoro.services.discovery;

public class ServiceNotAvailableException extends com.ralnoro.services.ServiceException
{
    private static final long serialVersionUID = 1L;

    public ServiceNotAvailableException()
    {
        super();
    }

    public ServiceNotAvailableException(String message)
    {
        super(message);
    }

    public ServiceNotAvailableException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public ServiceNotAvailableException(Throwable cause)
    {
        super(cause);
    }
}
