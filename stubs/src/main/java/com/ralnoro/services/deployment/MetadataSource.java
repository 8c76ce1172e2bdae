/*
 * Stand-in for the platform services: a metadata source over a file-based repository.
 */
package com.ralnoro.services.deployment;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.RepositoryDef;
import com.ralnoro.services.information.metadata.Repository;

import java.util.Properties;

public class MetadataSource implements MetadataSourceInterface
{
    private final Properties properties;
    private Repository repository;

    MetadataSource(Repository repository, Properties properties)
    {
        this.repository = repository;
        this.properties = properties;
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

    public synchronized RepositoryDef getRepositoryDef() throws ServiceException
    {
        Repository r = getRepository();
        return new RepositoryDef(r.getName(), r.getLocation(), properties.getProperty("host", "localhost"),
            properties.getProperty("port", ""), properties.getProperty("mode", "file"), true);
    }

    public synchronized void destroy()
    {
        repository = null;
    }
}
