/*
 * Looks up one service from an injected discovery service and exposes it as a singleton container
 * bean. Once the setters have run, afterPropertiesSet builds a template from the configured
 * interface and performs the lookup exactly once. getObject then returns that cached instance.
 */
package com.ralnoro.framework.services;

import com.ralnoro.services.RemoteServiceInterface;
import com.ralnoro.services.ServiceAttributeInterface;
import com.ralnoro.services.discovery.DiscoveryServiceInterface;
import com.ralnoro.services.discovery.IsRemotelyAccessibleAttribute;
import com.ralnoro.services.discovery.ServiceTemplate;

import org.springframework.beans.factory.FactoryBean;
import org.springframework.beans.factory.InitializingBean;

public class PlatformServiceFactoryBean implements FactoryBean, InitializingBean {

    private DiscoveryServiceInterface discoveryService;
    private Class serviceInterface;
    /**
     * With the default of false, the template carries no remote-access attribute.
     */
    private boolean isRemote = false;
    private RemoteServiceInterface serviceInstance;
    
    public void setServiceInterface(Class k){
        this.serviceInterface = k;
    }
    
    public void setDiscoveryService(DiscoveryServiceInterface d){
        this.discoveryService = d;
    }
    
    public void setRemote(boolean b){
        this.isRemote = b;
    }
    
    public void afterPropertiesSet() throws Exception {
        ServiceTemplate t;
        // A remote lookup adds an attribute requiring remote accessibility. A local lookup matches
        // on the interface alone.
        if(isRemote){
            t = new ServiceTemplate( new Class[] { serviceInterface },
                                    new ServiceAttributeInterface[] { new IsRemotelyAccessibleAttribute(Boolean.TRUE)} );
        } else {
            t = new ServiceTemplate( new Class[] { serviceInterface } );        
        }
        // Both serviceInterface and discoveryService must be set before this point. The result is
        // stored once and never refreshed.
        serviceInstance = discoveryService.findService( t );
    }

    public Object getObject() throws Exception {
        return serviceInstance;
    }

    public Class getObjectType() {
        // Returns whatever interface was configured, or null if it was never set.
        return serviceInterface;
    }

    public boolean isSingleton() {
        return true;
    }

}
