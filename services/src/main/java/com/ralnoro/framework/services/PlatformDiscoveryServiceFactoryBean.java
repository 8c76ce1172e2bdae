/*
 * Starts the core platform services from up to two metadata sources, one built from the remote
 * properties and one from the local properties, and exposes the resulting discovery service as a
 * singleton container bean. The container calls the setters, then afterPropertiesSet, which builds
 * the sources, configures and starts CorePlatformServices, keeps the discovery service and
 * destroys the sources again. getObject hands out that kept reference. The logging helpers print
 * the sorted property keys with password values masked and, at info level, each repository
 * definition. On shutdown, destroy asks CorePlatformServices for the discovery service again and
 * destroys each local service it lists.
 */
package com.ralnoro.framework.services;

import com.ralnoro.services.RemoteServiceInterface;
import com.ralnoro.services.deployment.CorePlatformServices;
import com.ralnoro.services.deployment.MetadataSourceFactory;
import com.ralnoro.services.deployment.MetadataSourceInterface;
import com.ralnoro.services.deployment.PlatformServicesConfiguration;
import com.ralnoro.services.discovery.DiscoveryServiceInterface;
import com.ralnoro.services.discovery.Services;
import com.ralnoro.services.information.InformationServiceInterface;
import com.ralnoro.services.information.RepositoryDef;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.FactoryBean;
import org.springframework.beans.factory.InitializingBean;

/**
 * This FactoryBean is used to provide a reference to a DiscoveryService instance.
 */
public class PlatformDiscoveryServiceFactoryBean implements FactoryBean, InitializingBean, DisposableBean {
    
    private static final Logger logger = Logger.getLogger(PlatformDiscoveryServiceFactoryBean.class);
    
    private Properties remoteServiceProperties;
    private Properties localServiceProperties;
    /**
     * Defaults to true, so a bean with local properties is isolated unless it is set to false. It
     * has no effect when no local properties are given.
     */
    private boolean isolated = true;
    /**
     * Filled only by afterPropertiesSet. Until then getObject returns null.
     */
    private DiscoveryServiceInterface discoveryService;
    
    /**
     * Sets the properties that will be used to create a MetadataSourceInterface.
     * @param remoteServiceProperties
     */
    public void setRemoteServiceProperties(Properties remoteServiceProperties) {
        this.remoteServiceProperties = remoteServiceProperties;
    }
    
    /**
     * Sets the properties that will be used to create a MetadataSourceInterface.
     * @param localServiceProperties
     */
    public void setLocalServiceProperties(Properties localServiceProperties) {
        this.localServiceProperties = localServiceProperties;
    }
    
    /**
     * Once set, this local configuration is not shared among concurrent Platform
     * service clients in the same VM. 
     * 
     * @param isolated
     */
    public void setIsolated(boolean isolated){
        this.isolated = isolated;
    }

    /**
     * Called by the container after the configurable properties have been
     * set. It will use the properties that were set to create a MetadataSource.
     * Then it starts up the Foundation Services, and it will hang onto a reference of 
     * the DiscoveryService interface implementation so that discoverService
     * method calls can be delegated to it.
     */
    public void afterPropertiesSet() throws Exception {

        MetadataSourceInterface remoteSource = null;
        MetadataSourceInterface localSource = null;
        
        // Each array stays null when its property set is null or empty, and a null array is what
        // reaches the configuration for that side.
        MetadataSourceInterface[] remoteSourceArray = null;
        MetadataSourceInterface[] localSourceArray = null;
        
        try {
            
            // An empty Properties counts as absent. For example, giving only remote properties
            // yields a null local array and no local source.
            if((null != remoteServiceProperties) && (!remoteServiceProperties.isEmpty())){
                printPropertyInformation(remoteServiceProperties);
                remoteSourceArray = new MetadataSourceInterface[] {MetadataSourceFactory.newMetadataSource(remoteServiceProperties)};
            }
            if((null != localServiceProperties) && (!localServiceProperties.isEmpty())){
                printPropertyInformation(localServiceProperties);
                localSourceArray = new MetadataSourceInterface[] {MetadataSourceFactory.newMetadataSource(localServiceProperties)};
            }
                
            // The first argument takes the local sources and the second takes the remote ones.
            PlatformServicesConfiguration config = new PlatformServicesConfiguration(localSourceArray, remoteSourceArray);
            CorePlatformServices.setServicesConfiguration(config);
            CorePlatformServices.startServices();
            // The discovery service is taken after startServices, so it reflects the started
            // configuration. printServiceInformation below relies on this field already being set.
            discoveryService = CorePlatformServices.getDiscoveryService();  
            
            // Isolation is applied only when local properties were given. With only remote
            // properties and isolated still true, setIsolated is never called.
            if((isolated) && (null != localServiceProperties ) && (!localServiceProperties.isEmpty())){
                CorePlatformServices.getInformationService().setIsolated();
            }
            printServiceInformation();
            
        } finally {
            // The sources are destroyed in the finally block after startup, whether startup
            // succeeded or threw, so they serve only to configure and start the services.
            if(null != remoteSourceArray){
                for(int idx = 0; idx < remoteSourceArray.length; idx++){
                    remoteSourceArray[idx].destroy();
                }
            }
            if(null != localSourceArray){
                for(int idx = 0; idx < localSourceArray.length; idx++){
                    localSourceArray[idx].destroy();
                }
            }
        }
    }
    
    /**
     * Reads nothing unless the logger level allows it. Debug lists every started service, and info
     * walks the local services of the kept discovery service.
     */
    private void printServiceInformation() throws Exception{
        if(logger.isDebugEnabled()){
            Services services = CorePlatformServices.getServices();
            logger.debug("Services available: ");
            Iterator it = services.iterator();
            while(it.hasNext()){
                Object next = it.next();
                logger.debug(next);
            }
        }
        if(logger.isInfoEnabled()){
            //Display repository information
            logger.info("");
            logger.info("--- Foundation Service information ---");
            Iterator it = discoveryService.getLocalServices();
            while(it.hasNext()){
                Object o = it.next();
                // Only information services carry repository definitions. Any other local service
                // is skipped silently.
                if( o instanceof InformationServiceInterface ) {
                    logger.info(InformationServiceInterface.class.getName()+"[ ");
                    InformationServiceInterface info = (InformationServiceInterface)o;
                    List l = info.getReposDefs();
                    Iterator itr = l.iterator();
                    while(itr.hasNext()){
                        RepositoryDef def = (RepositoryDef)itr.next();
                        logger.info("\tRepositoryDef: [");
                        logger.info("\t  name="+def.getName());
                        logger.info("\t  base="+def.getBase());
                        logger.info("\t  host="+def.getHost());
                        logger.info("\t  port="+def.getPort());
                        logger.info("\t  type="+def.getProtocol());
                        logger.info("\t  auto="+def.getAuto());
                        logger.info("\t]");
                    }
                    logger.info("]");
                }
            }
        }
    }
    
    /**
     * Logs one sorted "key=value" line per own key. It does nothing when info logging is off or
     * the properties are null.
     */
    private void printPropertyInformation(Properties properties){
        if(logger.isInfoEnabled() && (null != properties)){
            logger.info("");
            logger.info("Using properties: [");
            Enumeration keys = properties.keys();
            List l = new ArrayList(properties.size());
            while(keys.hasMoreElements()){
                String next = (String)keys.nextElement();
                l.add(next);
            }
            // The keys are sorted so the log order is stable, because Properties enumeration order
            // is unspecified.
            Collections.sort(l);
            for(Iterator it = l.iterator(); it.hasNext();){
                String next = (String)it.next();
                String value = properties.getProperty(next);
                // The match ignores case and looks anywhere in the key. For example, both
                // "password" and "ServerPassword" print "******" instead of their value.
                if(next.toLowerCase().indexOf("password") != -1){
                    value = "******";    
                }
                logger.info("\t"+next+"="+value);
            }
            logger.info("]");
        }
    }
    /**
     * Looks the discovery service up again from CorePlatformServices instead of using the field,
     * then destroys each service it lists as local.
     */
    public void destroy() throws Exception {
        
        DiscoveryServiceInterface discoveryService = CorePlatformServices.getDiscoveryService();
        Iterator it = discoveryService.getLocalServices();
        
        while(it.hasNext()){
            RemoteServiceInterface rsi = (RemoteServiceInterface)it.next();
            rsi.destroy();
        }
    }
    public Object getObject() throws Exception {
        return this.discoveryService;
    }
    public Class getObjectType() {
        return com.ralnoro.services.discovery.DiscoveryServiceInterface.class;
    }
    /**
     * The container caches the single discovery service kept by afterPropertiesSet rather than
     * asking for a new one each time.
     */
    public boolean isSingleton() {
        return true;
    }
}
