/*
 * Bundles a named application with its metadata, its deployment registration and its free-form
 * settings in one serializable bean. Nothing is checked or derived, every field stays null until
 * its setter runs, and toString prints the name, the registration and the settings but leaves out
 * the configuration.
 */
package com.ralnoro.framework.config;

import java.io.Serializable;
import java.util.Properties;

/**
 * An application: its configuration, its registration and its settings.
 */
public class Application implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private ApplicationConfiguration configuration;
    private ApplicationRegistration registration;
    /**
     * Shared, not copied: getSettings and setSettings pass this same Properties object, so changes
     * made through either show up here.
     */
    private Properties settings;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ApplicationConfiguration getConfiguration() {
        return configuration;
    }

    public void setConfiguration(ApplicationConfiguration configuration) {
        this.configuration = configuration;
    }

    public ApplicationRegistration getRegistration() {
        return registration;
    }

    public void setRegistration(ApplicationRegistration registration) {
        this.registration = registration;
    }

    /**
     * @return the settings themselves, not a copy
     */
    public Properties getSettings() {
        return settings;
    }

    public void setSettings(Properties settings) {
        this.settings = settings;
    }

    public String toString() {
        return "Application[name=" + name + ", registration=" + registration + ", settings=" + settings + "]";
    }
}
