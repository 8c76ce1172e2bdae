/*
 * Stand-in for the platform services: a metadata source over a file-based repository.
 */
package com.ralnoro.services.deployment;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.metadata.Repository;

public class MetadataSource implements MetadataSourceInterface
{
    private Repository repository;

    MetadataSource(Repository repository)
    {
        this.repository = repository;
    }

    /** The open repository; ServiceException once the source is destroyed. */
    public synchronized Repository getRepository() throws ServiceException
    {
        if (repository == null)
        {
            throw new ServiceException("The metadata source is destroyed.");
        }
        return repository;
    }

    public synchronized void destroy()
    {
        repository = null;
    }
}
