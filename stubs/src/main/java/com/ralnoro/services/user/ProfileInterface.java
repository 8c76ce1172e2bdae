/*
 * Stand-in for the platform services: a user's profile, a tree of named sub-profiles.
 */
package com.ralnoro.services.user;

import com.ralnoro.services.ServiceException;

import java.rmi.RemoteException;

public interface ProfileInterface
{
    /** The sub-profile of this name; ServiceException when there is none. */
    ProfileInterface getProfile(String name) throws ServiceException, RemoteException;

    /** Makes the profile a sub-profile of this one. */
    void createSubprofile(ProfileInterface profile) throws ServiceException, RemoteException;

    /** Adds the profile under the name; an existing one is replaced only when replace is set. */
    void addProfile(String name, ProfileInterface profile, boolean replace) throws ServiceException, RemoteException;

    /** Stores the named sub-profile (and with recursive its own sub-profiles). */
    void persist(String name, boolean recursive) throws ServiceException, RemoteException;
}
