/*
 * Stand-in for the platform services: the information service, which searches the file-based metadata
 * repository it was deployed from.
 */
package com.ralnoro.services.information;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.discovery.DiscoveryService;
import com.ralnoro.services.information.metadata.Repository;
import com.ralnoro.services.user.UserContextInterface;

import java.util.ArrayList;
import java.util.List;

public class InformationService implements InformationServiceInterface
{
    private final Repository repository;
    private volatile boolean isolated;

    public InformationService(Repository repository)
    {
        this.repository = repository;
    }

    public List browseSearchProtocols(UserContextInterface user, List protocols, Filter filter) throws ServiceException
    {
        throw new ServiceException("not yet");
    }

    public List searchProtocols(UserContextInterface user, List protocols, Filter filter) throws ServiceException
    {
        throw new ServiceException("not yet");
    }

    public List getReposDefs()
    {
        return new ArrayList();
    }

    public void setIsolated()
    {
        isolated = true;
    }

    public void destroy()
    {
        ((DiscoveryService) DiscoveryService.defaultInstance()).unregister(this);
    }
}
