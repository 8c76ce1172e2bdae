/*
 * Stand-in for the platform services: opens metadata sources. The stand-in has no metadata server; the
 * property Rep_IR names the repository file (or class path resource) that stands in for it.
 */
package com.ralnoro.services.deployment;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.metadata.Repository;

import java.util.Properties;

public final class MetadataSourceFactory
{
    /** The property that names the repository file. */
    public static final String REPOSITORY_FILE = "Rep_IR";

    private MetadataSourceFactory()
    {
    }

    public static MetadataSourceInterface newMetadataSource(Properties properties) throws ServiceException
    {
        String location = properties == null ? null : properties.getProperty(REPOSITORY_FILE);
        if (location == null || location.trim().length() == 0)
        {
            throw new ServiceException("No metadata repository: the property " + REPOSITORY_FILE
                + " must name the repository file (given: " + (properties == null ? null : properties.keySet()) + ").");
        }
        return new MetadataSource(Repository.load(location.trim()));
    }
}
