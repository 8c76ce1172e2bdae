/*
 * Stand-in for the platform services: what a caller asks the discovery service for, the interfaces a
 * service must implement and the attributes it must carry.
 */
package com.ralnoro.services.discovery;

import com.ralnoro.services.InitializationException;
import com.ralnoro.services.ServiceAttributeInterface;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public class ServiceTemplate implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final Class[] interfaces;
    private final ServiceAttributeInterface[] attributes;

    public ServiceTemplate(Class[] interfaces) throws InitializationException
    {
        this(interfaces, new ServiceAttributeInterface[0]);
    }

    public ServiceTemplate(Class[] interfaces, ServiceAttributeInterface[] attributes) throws InitializationException
    {
        if (interfaces == null || interfaces.length == 0)
        {
            throw new InitializationException("A service template needs at least one interface.");
        }
        for (int i = 0; i < interfaces.length; i++)
        {
            if (interfaces[i] == null || !interfaces[i].isInterface())
            {
                throw new InitializationException("Not an interface: " + interfaces[i]);
            }
        }
        this.interfaces = (Class[]) interfaces.clone();
        this.attributes = attributes == null ? new ServiceAttributeInterface[0]
            : (ServiceAttributeInterface[]) attributes.clone();
    }

    /** True when the service implements every interface and carries every attribute. */
    boolean matches(Object service, List serviceAttributes)
    {
        for (int i = 0; i < interfaces.length; i++)
        {
            if (!interfaces[i].isInstance(service))
            {
                return false;
            }
        }
        return serviceAttributes.containsAll(Arrays.asList(attributes));
    }

    public String toString()
    {
        return Arrays.asList(interfaces) + " " + Arrays.asList(attributes);
    }
}
