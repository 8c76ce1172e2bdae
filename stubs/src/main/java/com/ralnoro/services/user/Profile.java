/*
 * Stand-in for the platform services: a profile held in memory with the user it belongs to.
 */
package com.ralnoro.services.user;

import com.ralnoro.services.ServiceException;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public class Profile implements ProfileInterface, Serializable
{
    private static final long serialVersionUID = 1L;

    private final String name;
    private final Map profiles = new LinkedHashMap();

    public Profile(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    public synchronized ProfileInterface getProfile(String name) throws ServiceException
    {
        ProfileInterface profile = (ProfileInterface) profiles.get(name);
        if (profile == null)
        {
            throw new ServiceException("Profile " + this.name + " has no sub-profile " + name + ".");
        }
        return profile;
    }

    public synchronized void createSubprofile(ProfileInterface profile) throws ServiceException
    {
        if (!(profile instanceof Profile))
        {
            throw new ServiceException("Not a profile of this service: " + profile);
        }
        addProfile(((Profile) profile).getName(), profile, false);
    }

    public synchronized void addProfile(String name, ProfileInterface profile, boolean replace) throws ServiceException
    {
        Object old = profiles.get(name);
        if (old != null && old != profile && !replace)
        {
            throw new ServiceException("Profile " + this.name + " already has a sub-profile " + name + ".");
        }
        profiles.put(name, profile);
    }

    /** Profiles live in memory only: persisting checks that the sub-profile exists. */
    public synchronized void persist(String name, boolean recursive) throws ServiceException
    {
        getProfile(name);
    }
}
