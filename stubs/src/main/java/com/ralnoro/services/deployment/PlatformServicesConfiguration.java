/*
 * Stand-in for the platform services: the metadata sources whose services are deployed in this JVM.
 * Services from the local sources are deployed for this process only; those from the remote sources
 * are marked remotely accessible.
 */
package com.ralnoro.services.deployment;

import com.ralnoro.services.ServiceException;

import java.util.ArrayList;
import java.util.List;

public class PlatformServicesConfiguration
{
    /** The repository of each local source, then of each remote one. */
    private final List sources = new ArrayList();
    private final int localCount;

    public PlatformServicesConfiguration(MetadataSourceInterface[] localSources, MetadataSourceInterface[] remoteSources) throws ServiceException
    {
        add(localSources);
        localCount = sources.size();
        add(remoteSources);
        if (sources.isEmpty())
        {
            throw new ServiceException("A platform services configuration needs a metadata source.");
        }
    }

    private void add(MetadataSourceInterface[] array) throws ServiceException
    {
        for (int i = 0; array != null && i < array.length; i++)
        {
            if (!(array[i] instanceof MetadataSource))
            {
                throw new ServiceException("Not a metadata source of MetadataSourceFactory: " + array[i]);
            }
            // a snapshot: the source may be destroyed once the services are started
            MetadataSource source = (MetadataSource) array[i];
            sources.add(source.getRepository());
        }
    }

    /** The Repository of each source. */
    List getSources()
    {
        return sources;
    }

    boolean isRemote(int index)
    {
        return index >= localCount;
    }
}
