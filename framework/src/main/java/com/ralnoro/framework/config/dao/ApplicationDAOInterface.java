package com.ralnoro.framework.config.dao;

import com.ralnoro.framework.config.Application;

import java.util.List;

/**
 * Loads and caches the configuration and registration of applications.
 */
public interface ApplicationDAOInterface {

    /**
     * Loads the cache.
     */
    public void init();

    /**
     * Drops the cache and loads it again.
     */
    public void reload();

    /**
     * @return List<Application> all cached applications
     */
    public List getAll();

    /**
     * @param name the name of the application
     * @return the application, or null when there is none of that name
     */
    public Application getApplication(String name);
}
