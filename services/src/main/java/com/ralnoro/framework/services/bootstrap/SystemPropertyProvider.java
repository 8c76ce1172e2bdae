package com.ralnoro.framework.services.bootstrap;

import java.util.Iterator;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * SystemPropertyProvider provides a chance to set the system properties.
 * It does this by modifying the system properties passed in with it's own properties
 * object.
 *
 */
public class SystemPropertyProvider {

  private static final Logger logger = Logger.getLogger(SystemPropertyProvider.class);
  	
  
  private Properties system;
  
  public void setSystemProperties(Properties systemProperties) {
    this.system = systemProperties;
  }
  
  /**
   * Copies every entry into the JVM system properties, logging each value it replaces. Does
   * nothing while no object has been set. A non-String key or value makes this throw.
   */
  public void init () {
    if (null!= system) {
      Iterator  it = system.keySet().iterator();
      while (it.hasNext()) {
        String next = (String)it.next();
        String value = system.getProperty(next);
        String current = System.getProperty(next);
        if (null != current) {
          logger.info("Overriding existing system property, "+next+"="+current+" with the value "+value);
        }
        System.setProperty(next, value);
      }
    }
    
  }

}
