/*
 * Stand-in for the outside preferences library: a named sub-profile whose settings fall back to the
 * default settings it was given.
 */
package com.ralnoro.preferences;

import com.ralnoro.services.user.Profile;

import java.util.Properties;

public class SASProfile extends Profile implements SASProfileInterface
{
    private static final long serialVersionUID = 1L;

    private Properties defaults = new Properties();

    public SASProfile(String name)
    {
        super(name);
    }

    public synchronized void setDefaultProperties(Properties defaults)
    {
        this.defaults = defaults == null ? new Properties() : defaults;
    }

    /** The setting of this name, from the component defaults. */
    public synchronized String getProperty(String key)
    {
        return defaults.getProperty(key);
    }
}
