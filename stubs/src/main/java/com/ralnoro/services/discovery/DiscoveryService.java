/*
 * Stand-in for the platform services: the JVM-wide discovery service. Started services are registered
 * with it together with their attributes, and templates find them again.
 */
package com.ralnoro.services.discovery;

import com.ralnoro.services.RemoteServiceInterface;
import com.ralnoro.services.ServiceAttributeInterface;
import com.ralnoro.services.ServiceException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DiscoveryService implements DiscoveryServiceInterface
{
    private static final DiscoveryService DEFAULT = new DiscoveryService();

    /** Deployed service to the list of its attributes, in deployment order. */
    private final Map services = new LinkedHashMap();

    public static DiscoveryServiceInterface defaultInstance()
    {
        return DEFAULT;
    }

    /** Registers a started service with its attributes. */
    public synchronized void register(RemoteServiceInterface service, ServiceAttributeInterface[] attributes)
    {
        services.put(service, new ArrayList(Arrays.asList(attributes)));
    }

    public synchronized void unregister(RemoteServiceInterface service)
    {
        services.remove(service);
    }

    public synchronized RemoteServiceInterface findService(ServiceTemplate template) throws ServiceException
    {
        for (Iterator it = services.entrySet().iterator(); it.hasNext();)
        {
            Map.Entry entry = (Map.Entry) it.next();
            if (template.matches(entry.getKey(), (List) entry.getValue()))
            {
                return (RemoteServiceInterface) entry.getKey();
            }
        }
        throw new ServiceNotAvailableException("No deployed service matches " + template);
    }

    public synchronized Iterator getLocalServices()
    {
        return new ArrayList(services.keySet()).iterator();
    }

    /** The default instance lives as long as the JVM; destroying it forgets every registration. */
    public synchronized void destroy()
    {
        services.clear();
    }

    public synchronized String toString()
    {
        return "DiscoveryService" + services;
    }
}
