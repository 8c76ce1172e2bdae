package com.ralnoro.framework.services;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.deployment.MetadataSourceFactory;
import com.ralnoro.services.deployment.MetadataSourceInterface;
import com.ralnoro.services.deployment.PlatformServices;
import com.ralnoro.services.deployment.PlatformServicesConfiguration;
import com.ralnoro.services.discovery.Services;
import com.ralnoro.services.information.InformationServiceInterface;
import com.ralnoro.services.session.SessionServiceInterface;
import com.ralnoro.services.user.UserServiceInterface;

import java.util.Iterator;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Keeps the session, user and information services found among the services that init() starts.
 * The keyed getters ignore their key and return the same instances.
 */
public class DefaultPlatformServiceResolver implements PlatformServiceResolverInterface {
    
    private static final Logger logger = Logger.getLogger(DefaultPlatformServiceResolver.class);
    						
    private Properties serviceProperties;
    private SessionServiceInterface sessionService;
    private UserServiceInterface userService;
    private InformationServiceInterface informationService;
    
    /**
     * @param p - A properties object which contains the optional hostname, port or the Rep_IR filename 
     * if the metadata repository is on a disk.  Many properties are available to identify optional
     * attributes and connection parameters which are optional but fine tune the configuration.
     *     
     * ex:
     * This will connect to a Metadata repository running on a basic unauthenticated unencrypted
     * HTTP connection.
		<bean id="platformServiceResolver" class="com.ralnoro.framework.services.DefaultPlatformServiceResolver">
    		<property name="serviceProperties">
        		<props>
            		<prop key="port">8561</prop>
            		<prop key="mode">http</prop>
        		</props>
    		</property>
    	</bean>
     */
	public void setServiceProperties(Properties p) {
		this.serviceProperties = p;
	}
    
    /*
     * This method configures and starts the SAS Foundation Services and keeps
     * references to the session, user and information services.
     */ 
    public void init() {
        // Only the property names are logged, the values may hold credentials
        logger.info("Initializing the DefaultPlatformServiceResolver with "
                + (null == serviceProperties ? null : serviceProperties.keySet()));
        
        Services services;
        MetadataSourceInterface source = null;
        
        try {
            // The source goes in the second constructor slot, the same slot
            // PlatformDiscoveryServiceFactoryBean uses for remote sources. The finally block
            // destroys the source once startup has ended, whether it succeeded or failed.
            source = MetadataSourceFactory.newMetadataSource(serviceProperties);
            PlatformServicesConfiguration config = new PlatformServicesConfiguration(null, new MetadataSourceInterface[] {source});
            PlatformServices.setServicesConfiguration(config);
            PlatformServices.startServices();
            services = PlatformServices.getServices();
        } catch (ServiceException e) {
            // Wrapping the error keeps init() free of checked exceptions. It also means services
            // is always assigned when the loop below runs.
            throw new RuntimeException(e.getMessage(), e);
        } finally {
            if (null != source)
                source.destroy();
        }
        
        // A service that implements several of these interfaces is stored only under the first
        // matching branch. A later service of the same type overwrites an earlier one. Anything
        // unmatched goes to applyInstanceCheck.
        for (Iterator it = services.iterator(); it.hasNext();) {
            Object next = it.next();
            if (next instanceof SessionServiceInterface) {
                sessionService = (SessionServiceInterface) next;
            } else if (next instanceof UserServiceInterface) {
                userService = (UserServiceInterface) next;
            } else if (next instanceof InformationServiceInterface) {
                informationService = (InformationServiceInterface) next;
            } else {
            	this.applyInstanceCheck(next);
            }
        }
    }
    
    /*
     * Hook for subclasses to handle services not recognized by init().
     */
    protected void applyInstanceCheck(Object o){
    	//EXTENSION POINT
    }
    
    /*
     * This method undeploys the services in the Java Virtual Machine.
     */
    public void destroy() {
        try {
            // Failures are only logged, so the container's shutdown goes on.
            PlatformServices.terminateServices();
        } catch (ServiceException e) {
            logger.error(e.getMessage(), e);
        }
    }
    /**
     * These setters allow injection without init(). A later init() overwrites every service it
     * finds.
     */
    public void setInformationService(InformationServiceInterface informationService) {
        this.informationService = informationService;
    }
    public void setSessionService(SessionServiceInterface sessionService) {
        this.sessionService = sessionService;
    }
    public void setUserService(UserServiceInterface userService) {
        this.userService = userService;
    }
    public SessionServiceInterface getSessionService() {
        return this.sessionService;
    }
    public UserServiceInterface getUserService() {
        return this.userService;
    }
    public InformationServiceInterface getInformationService() {
        return this.informationService;
    }
    
	/**
	 * The key is ignored, so every entity gets the same instance.
	 */
	public InformationServiceInterface getInformationService(String entityKey) {
		return this.getInformationService();
	}
	public SessionServiceInterface getSessionService(String entityKey) {
		return this.getSessionService();
	}
}
