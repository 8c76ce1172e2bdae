/*
 * Stand-in for the platform services: the services a configuration has started.
 */
package com.ralnoro.services.discovery;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class Services implements Iterable
{
    private final List services;

    public Services(Collection services)
    {
        this.services = Collections.unmodifiableList(new ArrayList(services));
    }

    public Iterator iterator()
    {
        return services.iterator();
    }

    public String toString()
    {
        return services.toString();
    }
}
