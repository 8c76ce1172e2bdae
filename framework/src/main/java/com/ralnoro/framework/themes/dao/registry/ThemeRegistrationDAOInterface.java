package com.ralnoro.framework.themes.dao.registry;

import com.ralnoro.framework.config.ApplicationRegistration;

import java.util.List;

/**
 * Loads and caches where each theme is deployed.
 */
public interface ThemeRegistrationDAOInterface {

    /**
     * Loads the registrations.
     */
    public void init();

    /**
     * Loads the registrations again.
     */
    public void reload();

    /**
     * @param name the theme name
     * @return the theme's registration, or null when it is not registered
     */
    public ApplicationRegistration getTheme(String name);

    /**
     * @return List<ApplicationRegistration> every registered theme
     */
    public List getAllThemes();
}
