/*
 * Stand-in for the platform services: deploys the services of a configuration into this JVM and
 * registers them with the default discovery service.
 *
 * Each repository of the configuration deploys the information, user, session and logging services.
 * While started services are deployed, a non-daemon thread holds the process up, as the
 * deployed services of the platform do.
 */
package com.ralnoro.services.deployment;

import com.ralnoro.services.RemoteServiceInterface;
import com.ralnoro.services.ServiceAttributeInterface;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.discovery.DiscoveryService;
import com.ralnoro.services.discovery.IsRemotelyAccessibleAttribute;
import com.ralnoro.services.discovery.Services;
import com.ralnoro.services.information.InformationService;
import com.ralnoro.services.information.metadata.Repository;
import com.ralnoro.services.logging.LoggingService;
import com.ralnoro.services.session.SessionService;
import com.ralnoro.services.user.UserService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PlatformServices
{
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
        List sources = configuration.getSources();
        for (int i = 0; i < sources.size(); i++)
        {
            Repository repository = (Repository) sources.get(i);
            ServiceAttributeInterface[] attributes = {new IsRemotelyAccessibleAttribute(Boolean.valueOf(configuration.isRemote(i)))};
            RemoteServiceInterface[] services = {new InformationService(repository), new UserService(repository),
                new SessionService(), new LoggingService()};
            for (int j = 0; j < services.length; j++)
            {
                started.add(services[j]);
                discovery.register(services[j], attributes);
            }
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
