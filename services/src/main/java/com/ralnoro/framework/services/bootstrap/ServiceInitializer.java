/*
 * Configures and starts the platform services from a properties set and reports on them.
 * deployServices turns the properties into a metadata source and installs it as the services
 * configuration. It then starts the services and destroys the source, returning false with a
 * message on standard error if either stage fails. The verbose flag adds a masked dump of the
 * properties, stack traces, and a printInfo report of local information services and their
 * repositories. The start time is fixed at construction, and lookups go through the default
 * discovery service instance.
 */
package com.ralnoro.framework.services.bootstrap;

import com.ralnoro.services.InitializationException;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.deployment.MetadataSourceFactory;
import com.ralnoro.services.deployment.MetadataSourceInterface;
import com.ralnoro.services.deployment.PlatformServices;
import com.ralnoro.services.deployment.PlatformServicesConfiguration;
import com.ralnoro.services.discovery.DiscoveryService;
import com.ralnoro.services.discovery.DiscoveryServiceInterface;
import com.ralnoro.services.discovery.ServiceNotAvailableException;
import com.ralnoro.services.discovery.ServiceTemplate;
import com.ralnoro.services.information.InformationServiceInterface;
import com.ralnoro.services.information.RepositoryDef;
import com.ralnoro.services.logging.LoggerInterface;
import com.ralnoro.services.logging.LoggingServiceInterface;

import java.rmi.RemoteException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

public class ServiceInitializer {

  
  private static final String LOGGING_CONTEXT = ServiceInitializer.class.getName();
  
  private boolean verbose = false;
  private Properties properties;
  private Date startTime ;
  /**
   * Shared by testLoggingService and printInfo, which both look services up through this default
   * instance.
   */
  private com.ralnoro.services.discovery.DiscoveryServiceInterface discoveryService = DiscoveryService.defaultInstance();


  public  ServiceInitializer() {
    super();
    // record the start time.
    this.startTime = new Date();
  }
  
  public  void setVerbose(boolean flag) {
    verbose=flag;
  }
  
  public boolean isVerbose() {
    return this.verbose;
  }
  
  /**
   * Must be set before deployServices, which passes it to the metadata source factory and, when
   * verbose, reads it directly.
   */
  public   void setProperties(Properties props) {
    this.properties=props;
  }
  
  public   Properties getProperties() {
    return properties;
  }
  
  /**
   * Formats the construction time in the FULL date and time style of the default locale, creating
   * a new DateFormat on each call.
   */
  public  String getStartTime() {
    DateFormat df = DateFormat.getDateTimeInstance(DateFormat.FULL,DateFormat.FULL,Locale.getDefault());
    return df.format(startTime);
  }
  
  public  boolean deployServices() {
        MetadataSourceInterface  metadataSource = null;
        try {
                // Keys are collected and sorted so the dump lists properties alphabetically; a
                // non-String key makes the cast throw, and the catch below reports that as a
                // failed setup.
                if (isVerbose()) {
         System.out.println();
         System.out.println("Using properties: [");
         Enumeration keys = properties.keys();
         List l = new ArrayList(properties.size());
         while (keys.hasMoreElements()) {
           String  next = (String)keys.nextElement();
           l.add(next);
         }
         Collections.sort(l);
         Iterator it = l.iterator();
         while (it.hasNext()) {
           String  next = (String) it.next();
           String value = properties.getProperty(next);
           // Any key containing the lowercase substring password, for example metadata.password,
           // has its value shown as asterisks.
           if (next.indexOf("password") != -1) {
            value = "******";	
           }
           System.out.println("\t"+next+"="+value);
         }
         System.out.println("]");
                }
                metadataSource = MetadataSourceFactory.newMetadataSource(properties);
                // The configuration is installed in PlatformServices before startServices is
                // called, so this block must run first.
                PlatformServicesConfiguration config = new PlatformServicesConfiguration(new MetadataSourceInterface[]{metadataSource}, null);
                PlatformServices.setServicesConfiguration(config);
        }
        catch (Exception e) {
          System.err.println("Error: Cannot create a new metadata source to initialize the service(s).");
                if (isVerbose()) {
                  e.printStackTrace(System.err);
                }
                // The source is destroyed only if the factory returned one; a failure inside the
                // factory leaves it null.
                if(null!=metadataSource)
                {
                  metadataSource.destroy();
                }
                return false;
        }
        try {
                // Exceptions other than ServiceException propagate to the caller, though the
                // finally block still destroys the source.
                PlatformServices.startServices();
                if (isVerbose()) {
                        printInfo();
                }
        }
        catch (ServiceException se) {
          System.err.println("Error: Cannot deploy the service(s).");
                if (isVerbose()) {
                        se.printStackTrace(System.err);
                }
                return false;
        }
        finally {
                // Runs after success as well as failure, so the metadata source is released once
                // startServices returns.
                if (null!=metadataSource) {
                        metadataSource.destroy();
                }				
        }
        return true;
  }
  
  /**
   * This method tests a discover service method as a proxy for all service
   * calls. The logging service is expected to be available. If it is not,
   * an error message will be printed.
   * 
   *
   */
  public  boolean testLoggingService() {
    ServiceTemplate serviceTemp = null; 
    LoggingServiceInterface loggingService = null;
    LoggerInterface logger = null;
    // Create new template for logging service
    try {
     // Each stage returns false after printing its own error, with the stack trace only when
     // verbose; this first stage builds a template naming the logging service interface.
     serviceTemp = new ServiceTemplate(
        new Class[]{com.ralnoro.services.logging.LoggingServiceInterface.class});
    } catch (com.ralnoro.services.InitializationException ie) {
      System.err.println("Error: Cannot initialize the logging service.");
      if (isVerbose()) {
        ie.printStackTrace(System.err);
      }
      return false;
    }

    // Use the service templates to grab
    // the corresponding service proxy.
    try {
    loggingService = (LoggingServiceInterface)discoveryService.findService(serviceTemp);
    logger = loggingService.getLogger(LOGGING_CONTEXT);
    }
    catch (ServiceNotAvailableException snae ) {
      System.err.println("Error: No logging service is deployed that satisfies the requested service template.");
      if (isVerbose()) {
        snae.printStackTrace(System.err);
        
      }
      return false;
    }
    catch (ServiceException se) {
      System.err.println("Error: Cannot access the logging service.");
      if (isVerbose()) {
        se.printStackTrace(System.err);
      }
      return false;
    }
    catch (RemoteException rmie) {
      System.err.println("Error: Remote access to the logging service is not possible; check the network.");
    if (isVerbose()) {
        rmie.printStackTrace(System.err);
	}
      return false;
     
    }
    // Success is reported through the discovered logging service itself, under this class's name
    // as the logging context, together with the discovery service's string form.
    logger.info("The logging service is deployed.");
    logger.info("The discovered services include: "+discoveryService.toString());
    return true;
  }
  
  public  void printInfo() {
    System.out.println();
    System.out.println("--- Foundation Service information ---");
    // Report on services deployed locally
    // to this discovery service.
    try {
       // Only local services implementing InformationServiceInterface are reported, with one block
       // per repository definition giving its name, base, host, port, protocol and auto flag.
       Iterator it = discoveryService.getLocalServices();
       while (it.hasNext()) 
        {
         Object o = it.next();
         if (o instanceof InformationServiceInterface) 
         {
          System.out.println(InformationServiceInterface.class.getName()+"[ ");
          InformationServiceInterface info = (InformationServiceInterface) o;
          List l = info.getReposDefs();
          Iterator itr = l.iterator();
          while (itr.hasNext()) 
           {
           RepositoryDef def = (RepositoryDef) itr.next();
           System.out.println("\tRepositoryDef: [");
           System.out.println("\t  name="+def.getName());
           System.out.println("\t  base="+def.getBase());
           System.out.println("\t  host="+def.getHost());
           System.out.println("\t  port="+def.getPort());
           System.out.println("\t  type="+def.getProtocol());
           System.out.println("\t  auto="+def.getAuto());
           System.out.println("\t]");
          }
          System.out.println("]");
         }
       }// while ( find local services)
    } catch (Exception e) {
      // Any exception ends the report early and is shown only when verbose.
      if (this.isVerbose()) {
    		e.printStackTrace(System.err);
    	}
    }
  }
  
  public String getVersion() {
	  
    // Read from the package manifest's Implementation-Version, so it is null when the manifest
    // gives none.
    return ServiceInitializer.class.getPackage().getImplementationVersion();
	  
 }
 

}
