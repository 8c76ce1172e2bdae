/*
 * Stand-in for the outside preferences library: a profile that falls back to a software component's
 * default settings.
 */
package com.ralnoro.preferences;

import com.ralnoro.services.user.ProfileInterface;

import java.rmi.RemoteException;
import java.util.Properties;

public interface SASProfileInterface extends ProfileInterface
{
    void setDefaultProperties(Properties defaults) throws RemoteException;
}
