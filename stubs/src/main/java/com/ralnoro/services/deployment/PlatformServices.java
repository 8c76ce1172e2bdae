/*
 * Stand-in for the platform services: deploys the services of a configuration into this JVM and
 * registers them with the default discovery service.
 *
 * Each repository of the configuration deploys the services its PlatformService objects name by
 * ClassName (a RemoteServiceInterface with a public constructor taking the Repository, or none); a
 * repository without PlatformService objects deploys the information, user, session and logging
 * services. While started services are deployed, a non-daemon thread holds the process up, as the
 * deployed services of the platform do.
 */
package com.ralnoro.services.deployment;

import com.ralnoro.services.RemoteServiceInterface;
import com.ralnoro.services.ServiceAttributeInterface;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.discovery.DiscoveryService;
import com.ralnoro.services.discovery.IsRemotelyAccessibleAttribute;
import com.ralnoro.services.discovery.Services;
import com.ralnoro.services.information.metadata.MetadataObject;
import com.ralnoro.services.information.metadata.Repository;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PlatformServices
{
    private static final String[] STANDARD_SERVICES = {
        "com.ralnoro.services.information.InformationService", "com.ralnoro.services.user.UserService",
        "com.ralnoro.services.session.SessionService", "com.ralnoro.services.logging.LoggingService"};

    private static PlatformServicesConfiguration configuration;
    /** The started services, in deployment order. */
    private static final List started = new ArrayList();
    /** Holds the process up from a successful start until terminateServices. */
    private static Thread keepAlive;

    protected PlatformServices()
    {
    }

    public static synchronized void setServicesConfiguration(PlatformServicesConfiguration config) throws ServiceException
    {
        configuration = config;
    }

    /** Starts the configured services; services still running from an earlier start are terminated first. */
    public static synchronized void startServices() throws ServiceException
    {
        if (configuration == null)
        {
            throw new ServiceException("No platform services configuration is set.");
        }
        terminateServices();
        DiscoveryService discovery = (DiscoveryService) DiscoveryService.defaultInstance();
        try
        {
            List sources = configuration.getSources();
            for (int i = 0; i < sources.size(); i++)
            {
                Repository repository = (Repository) sources.get(i);
                ServiceAttributeInterface[] attributes = {new IsRemotelyAccessibleAttribute(Boolean.valueOf(configuration.isRemote(i)))};
                for (Iterator it = serviceClasses(repository).iterator(); it.hasNext();)
                {
                    RemoteServiceInterface service = newService((String) it.next(), repository);
                    started.add(service);
                    discovery.register(service, attributes);
                }
            }
        }
        catch (ServiceException e)
        {
            terminateServices();
            throw e;
        }
        keepAlive = new Thread("PlatformServices")
        {
            public void run()
            {
                try
                {
                    Thread.sleep(Long.MAX_VALUE);
                }
                catch (InterruptedException released)
                {
                }
            }
        };
        keepAlive.start();
    }

    private static List serviceClasses(Repository repository)
    {
        List names = new ArrayList();
        for (Iterator it = repository.getObjects().iterator(); it.hasNext();)
        {
            MetadataObject object = (MetadataObject) it.next();
            if ("PlatformService".equals(object.getType()))
            {
                names.add(object.getAttribute("ClassName"));
            }
        }
        if (names.isEmpty())
        {
            for (int i = 0; i < STANDARD_SERVICES.length; i++)
            {
                names.add(STANDARD_SERVICES[i]);
            }
        }
        return names;
    }

    private static RemoteServiceInterface newService(String className, Repository repository) throws ServiceException
    {
        try
        {
            Class type = Class.forName(className);
            Constructor[] constructors = type.getConstructors();
            for (int i = 0; i < constructors.length; i++)
            {
                Class[] parameters = constructors[i].getParameterTypes();
                if (parameters.length == 1 && parameters[0] == Repository.class)
                {
                    return (RemoteServiceInterface) constructors[i].newInstance(new Object[] {repository});
                }
            }
            return (RemoteServiceInterface) type.newInstance();
        }
        catch (Exception e)
        {
            throw new ServiceException("Unable to deploy the service " + className + ": " + e, e);
        }
    }

    public static synchronized Services getServices() throws ServiceException
    {
        return new Services(started);
    }

    /** Destroys every started service and removes it from the discovery service. */
    public static synchronized void terminateServices() throws ServiceException
    {
        Exception failure = null;
        for (Iterator it = started.iterator(); it.hasNext();)
        {
            RemoteServiceInterface service = (RemoteServiceInterface) it.next();
            ((DiscoveryService) DiscoveryService.defaultInstance()).unregister(service);
            try
            {
                service.destroy();
            }
            catch (Exception e)
            {
                failure = e;
            }
        }
        started.clear();
        if (keepAlive != null)
        {
            keepAlive.interrupt();
            keepAlive = null;
        }
        if (failure != null)
        {
            throw new ServiceException("A service failed to terminate: " + failure.getMessage(), failure);
        }
    }

    /** The first started service that is an instance of the type; null when there is none. */
    static synchronized Object firstService(Class type)
    {
        for (Iterator it = started.iterator(); it.hasNext();)
        {
            Object service = it.next();
            if (type.isInstance(service))
            {
                return service;
            }
        }
        return null;
    }
}
