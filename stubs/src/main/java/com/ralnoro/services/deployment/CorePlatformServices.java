/*
 * Stand-in for the platform services: the lifecycle of PlatformServices plus the core services it
 * started.
 */
package com.ralnoro.services.deployment;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.discovery.DiscoveryService;
import com.ralnoro.services.discovery.DiscoveryServiceInterface;
import com.ralnoro.services.information.InformationServiceInterface;

public class CorePlatformServices extends PlatformServices
{
    private CorePlatformServices()
    {
    }

    public static DiscoveryServiceInterface getDiscoveryService()
    {
        return DiscoveryService.defaultInstance();
    }

    /** The first started information service; ServiceException before startServices. */
    public static InformationServiceInterface getInformationService() throws ServiceException
    {
        InformationServiceInterface service = (InformationServiceInterface) firstService(InformationServiceInterface.class);
        if (service == null)
        {
            throw new ServiceException("No information service is started.");
        }
        return service;
    }
}
