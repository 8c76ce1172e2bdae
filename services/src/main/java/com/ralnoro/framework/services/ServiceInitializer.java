/*
 * Deploys the platform services from a metadata properties file as a command-line program. main
 * checks its arguments, loads the file, then builds a metadata source, configures and starts
 * PlatformServices, and destroys the source again. In verbose mode it finally looks up the logging
 * service through the discovery service to confirm deployment. Each step reports its error on
 * standard error and returns false, and main exits with status -1 on the first failure. The loaded
 * properties and the verbose flag are the state shared between these steps.
 */
package com.ralnoro.framework.services;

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
import com.ralnoro.services.logging.LoggerInterface;
import com.ralnoro.services.logging.LoggingServiceInterface;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.rmi.RemoteException;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;

public class ServiceInitializer {
    
    /**
     * Used as the logger name when testLoggingService asks the logging service for a logger.
     */
    private static final String LOGGING_CONTEXT = ServiceInitializer.class.getName();
    private boolean verbose = false;
    private Properties properties;
    /**
     * Captured when the object is constructed, so the printed start time is the moment main
     * created the initializer.
     */
    private Date startTime = new Date();
    /**
     * Obtained when the object is constructed, before deployServices starts anything.
     * testLoggingService later searches this same instance.
     */
    private DiscoveryServiceInterface discoveryService = DiscoveryService.defaultInstance();

    protected ServiceInitializer(){
    }
    
    protected void setVerbose(boolean flag){
        this.verbose = flag;
    }
    
    /**
     * Only the exact text "-verbose", ignoring case, turns verbose on. Anything else, such as
     * "-v", turns it off.
     */
    protected void setVerbose(String verb){
        if (("-verbose").equalsIgnoreCase(verb))
            this.setVerbose(true); 
        else
            this.setVerbose(false);
    }
    
    protected boolean isVerbose(){
        return this.verbose;
    }
    
    /**
     * Returns false without throwing when the file is missing or unreadable, and prints the
     * exception text only in verbose mode.
     */
    protected boolean loadMetadataProperties(String filename){
        
        FileInputStream fileStream;
        
        try {
            fileStream = new FileInputStream(filename);
        } catch (FileNotFoundException fnfe){
            System.err.println("Error: Cannot find the metadata properties file \"" + filename + "\".");
            if (this.isVerbose())
                System.err.println(fnfe.getMessage());
            return false;
        }
        
        // A new Properties replaces any earlier one before loading, so a failed load leaves a
        // partly filled object in place.
        try {
            properties = new Properties();
            properties.load(fileStream);
        } catch (IOException ioe){
            System.err.println("Error: Cannot load the metadata properties file \"" + filename + "\".");
            if (this.isVerbose())
                System.err.println(ioe.getMessage());
            return false;
        } finally {
            // The stream is closed in both the success and failure paths, and an error on close is
            // ignored.
            try {
                fileStream.close();
            } catch (IOException e) { }
        }

        return true;
    }
    
    protected void setMetadataProperties(Properties props){
        // The given properties become the defaults of a fresh object. getProperty falls back to
        // them, but the new object's own table starts empty.
        this.properties = new Properties(props);
    }
    
    protected Properties getMetadataProperties(){
        return this.properties;
    }
    
    protected String getMetadataProperty(String key){
        return this.properties.getProperty(key);
    }
    
    protected String getStartTime(){
        // Uses the JVM default locale with FULL date and time styles, so the output differs
        // between machines.
        DateFormat df = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL, Locale.getDefault());
        return df.format(this.startTime);
    }
    
    /**
     * Requires metadata properties to be loaded or set first, since they feed the metadata source
     * factory.
     */
    protected boolean deployServices(){
        
        MetadataSourceInterface metadataSource = null;
        
        try {
            metadataSource = MetadataSourceFactory.newMetadataSource(this.getMetadataProperties());
            // The single source goes in the first constructor position, the one the discovery
            // factory bean uses for local sources, and no second source array is given.
            PlatformServicesConfiguration config = new PlatformServicesConfiguration(new MetadataSourceInterface[] {metadataSource}, null);
            PlatformServices.setServicesConfiguration(config);
        } catch (Exception e) {
            System.err.println("Error: Cannot create a new metadata source to initialize the service(s).");
            if (this.isVerbose())
                System.err.println(e.getMessage());
            // On a configuration failure the source is destroyed here, because the return skips
            // the later finally block.
            if (null != metadataSource)
                metadataSource.destroy();
            return false;
        }
        
        try {
            PlatformServices.startServices();
            if (this.isVerbose())
                System.out.println("discoveryService: " + discoveryService);
        } catch (ServiceException se){
            System.err.println("Error: Cannot deploy the service(s).");
            if (this.isVerbose())
                System.err.println(se.getMessage());
            return false;
        } finally {
            // The source is destroyed whether or not startup succeeded, because it is only needed
            // to configure and start the services.
            if (null != metadataSource)
                metadataSource.destroy();
        }
                
        return true;
    }

    /**
     * Finds a logging service through the discovery service and writes two info messages to it.
     * Each failure kind gets its own message and returns false.
     */
    protected boolean testLoggingService(){
        
        ServiceTemplate serviceTemp = null;
        LoggingServiceInterface loggingService = null;
        LoggerInterface logger = null;
        
        try {
            serviceTemp = new ServiceTemplate(new Class[] {LoggingServiceInterface.class});
        } catch (InitializationException ie){
            System.err.println("Error: Cannot initialize the logging service.");
            if (this.isVerbose())
                System.err.println(ie.getMessage());
            return false;
        } 
        
        try {
            // ServiceNotAvailableException is caught before ServiceException so that the
            // missing-service case gets its specific message.
            loggingService = (LoggingServiceInterface) discoveryService.findService(serviceTemp);
            logger = loggingService.getLogger(LOGGING_CONTEXT);
        } catch (ServiceNotAvailableException snae) {
            System.err.println("Error: No logging service is deployed that satisfies the requested service template.");
            if (this.isVerbose())
                System.err.println(snae.getMessage());
            return false;
        } catch (ServiceException se){
            System.err.println("Error: Cannot access the logging service.");
            if (this.isVerbose())
                System.err.println(se.getMessage());
            return false;
        } catch (RemoteException rmie) {
            System.err.println("Error: Remote access to the logging service is not possible; check the network.");
            if (this.isVerbose())
                System.err.println(rmie.getMessage());
            return false;
        }

        logger.info("The logging service is deployed.");
        logger.info("The discovered services include: " + discoveryService.toString());
        
        return true;
    }

    public static void main(String[] args) {
          
        boolean rc = false;

        // Accepts exactly one or two arguments. For example, zero arguments or three arguments
        // print the usage text and return without deploying anything.
        if ((null == args) || ((args.length < 1) || !(args.length < 3))){
            System.out.println();
            System.out.println("SAS Foundation Services - Remote Deployment");
            System.out.println("Version " +  ServiceInitializer.getVersion());
            System.out.println();
            System.out.println("Usage: java ServiceInitializer <propertiesFile> [-verbose]");
            System.out.println();
            System.out.println("<propertiesFile>");
            System.out.println("   the metadata properties file");
            System.out.println("-verbose");
            System.out.println("   (optional) enables more descriptive messages");
            System.out.println();
            System.out.println("This application deploys the services defined in the <propertiesFile>.");

            return;
        }
        
        ServiceInitializer si = new ServiceInitializer();
        String filename = args[0];

        System.out.println();
        System.out.println("SAS Foundation Services - Remote Deployment");
        System.out.println("Initializing for SAS Svcs Services");
        System.out.println("Version " + ServiceInitializer.getVersion());
        System.out.println("Starting at " + si.getStartTime() + "...");
        System.out.println();

        // The optional second argument is read only when there are exactly two arguments.
        if (2 == args.length)
            si.setVerbose(args[1]);

        rc = si.loadMetadataProperties(filename);
        if (!rc) 
            System.exit(-1);

        // Deployment runs only after the properties loaded, because the exit on failure stops main
        // first.
        rc = si.deployServices();
        if (!rc) 
            System.exit(-1);
            
        // The logging check runs only when verbose was set by the second argument.
        if (si.isVerbose()) {
            rc = si.testLoggingService();
            if (!rc) 
                System.exit(-1);
        }

        System.out.println();
        System.out.println("Services are deployed and running. Press CTRL-C to stop.");
        System.out.println();
    }
    
    /**
     * Reads the implementation version from the package manifest. When none is present, the
     * printed line reads "Version null".
     */
    private static String getVersion(){
        return ServiceInitializer.class.getPackage().getImplementationVersion();
    }
}
