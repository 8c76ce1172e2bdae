package com.ralnoro.framework.services.config;

import com.ralnoro.framework.config.Application;
import com.ralnoro.framework.config.ConfigurationServiceInterface;
import com.ralnoro.framework.config.dao.ApplicationDAOInterface;

import java.util.Properties;

/**
 * Answers a software component's settings from the applications an ApplicationDAOInterface
 * loads (for example MetadataApplicationDAO, whose settings already hold the parents' ones).
 */
public class ConfigurationService implements ConfigurationServiceInterface {

    private ApplicationDAOInterface applicationDAO;

    public void setApplicationDAO(ApplicationDAOInterface applicationDAO) {
        this.applicationDAO = applicationDAO;
    }

    /**
     * @return a copy of the component's settings; empty when the component is unknown or has none
     */
    public Properties getSettings(String softwareComponent) {
        Properties props = new Properties();
        Application app = applicationDAO.getApplication(softwareComponent);
        if (null != app && null != app.getSettings()) {
            props.putAll(app.getSettings());
        }
        return props;
    }
}
