package com.ralnoro.framework.services;

import com.ralnoro.framework.config.ConfigurationServiceInterface;
import com.ralnoro.framework.services.keys.ServiceKeys;
import com.ralnoro.preferences.SASProfile;
import com.ralnoro.preferences.SASProfileInterface;
import com.ralnoro.services.InitializationException;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.services.session.SessionServiceInterface;
import com.ralnoro.services.user.ProfileInterface;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.services.user.UserServiceInterface;
import com.ralnoro.util.ChainedException;

import java.rmi.RemoteException;
import java.util.Properties;

/**
 * This class is used to provide a single facade for working with the common SAS Services.
 * It generally will hold reference to the PlatformServiceResolverBean
 */
public class SASServicesFacade implements ServicesFacadeInterface {
    
    private ConfigurationServiceInterface configService;
    private PlatformServiceResolverInterface pfsResolver;
    private UserContextInterface securedUser;
    private UserServiceInterface userService;
    private SessionServiceInterface sessionService;
    
    public void setUserService(UserServiceInterface u){
        this.userService = u;
    }
    
    public void setSessionService(SessionServiceInterface s){
        this.sessionService = s;
    }
    
    /**
     * The platform service resolver should be available as a Java Spring Bean.
     * It is the class which is the only one in J2EE scope with references
     * to information service, user service, session service and authentication service.
     */
    public void setPlatformServiceResolver( PlatformServiceResolverInterface p ){
        this.pfsResolver = p;
    }
    
    /**
     * This is a user which represents the permissions for a server.
     */
    public void setUser(UserContextInterface u){
        this.securedUser = u;
    }
    
    public void setConfigurationService(ConfigurationServiceInterface c){
        this.configService = c;
    }
    
    /**
     * Retrieves a sessionContext instance for a particular sessionKey.
     * This requires a securedUser with permissions to this capability.
     * This is a utility/convenience method.
     * @param sessionKey
     * @return
     * @throws SASServicesException
     * @throws RemoteException
     */
    public SessionContextInterface getSessionContext(String sessionKey) throws SASServicesException, RemoteException{
        SessionContextInterface sessionContext = null;
        // A null key returns null without touching any service.
        if(null == sessionKey){
            return null;
        }
        SessionServiceInterface sessionSrv = this.getSessionService(sessionKey);
        // The lookup is made as securedUser, not as the session's own user.
        sessionContext = sessionSrv.getSessionContext(this.securedUser, sessionKey);
        return sessionContext;
    }
    
    /**
     * Retrieves a sessionContext for a particular sessionKey and softwareComponent.
     * This requires a securedUser with permissions to this capability.
     * Additionally, this handles adding other profile information, etc.
     * This is a utility/convenience method.
     * @param sessionKey
     * @param softwareComponent
     * @return
     * @throws SASServicesException
     * @throws RemoteException
     */
    public SessionContextInterface getSessionContext(String sessionKey, String softwareComponent) throws SASServicesException, RemoteException{
        SessionContextInterface sessionContext = getSessionContext(sessionKey);
        if(null != sessionContext){
            UserContextInterface userContext = sessionContext.getUserContext();
            ProfileInterface profile = null;
            ProfileInterface sasProfile = null;
            // If reading the "SAS" profile throws ServiceException, a new "SAS" profile is
            // created, added and persisted. If getProfile itself threw, profile is still null. The
            // resulting failure is caught below.
            try {
                profile = userContext.getProfile();
                sasProfile = profile.getProfile(ServiceKeys.SAS_PROFILE);
            } catch (ServiceException se){
                try {
                    SASProfile sp = new SASProfile(ServiceKeys.SAS_PROFILE);
                    profile.createSubprofile(sp);
                    profile.addProfile(ServiceKeys.SAS_PROFILE, sp, true );
                    profile.persist(ServiceKeys.SAS_PROFILE, true);
                    sasProfile = sp;
                } catch( Throwable t ){
                    // Creation failures are only printed. sasProfile then stays null, so the
                    // defaults below are skipped.
                    ChainedException.printStackTrace(t, System.out, true);
                }
            }
            if(sasProfile instanceof SASProfileInterface){
                SASProfileInterface spi = (SASProfileInterface)sasProfile;
                // configService must be set whenever an SAS profile is found or created.
                Properties props = this.configService.getSettings(softwareComponent);
                spi.setDefaultProperties(props);
            }
        }
        return sessionContext;
    }
    
    /**
     * Creates a sessionContext from a user.
     * 
     * Upon input, this requires a UserContextInterface with password set, etc.
     * @param user
     * @return
     * @throws SASServicesException
     * @throws RemoteException
     * @throws InitializationException
     */
    public SessionContextInterface createSessionFromUser(UserContextInterface user) throws SASServicesException, RemoteException, InitializationException {
        SessionContextInterface sessionContext = null;
        SessionServiceInterface sessionSrvs = this.getSessionService();
        UserServiceInterface userSrvs = this.getUserService();
        // The user is set on the user service before the session is created from it.
        userSrvs.setUser(user);
        sessionContext = sessionSrvs.newSessionContext(user);
        user.setSessionContext(sessionContext);
        // The new context is fetched again by its entity key, so the caller receives it through
        // the securedUser lookup.
        sessionContext = this.getSessionContext( sessionContext.getEntityKey() );
        return sessionContext;
    }
    
    private UserServiceInterface getUserService() {
        // A resolver takes precedence. The injected services are used only when no resolver is
        // set.
        if(null != this.pfsResolver){
            return this.pfsResolver.getUserService();
        }
        return this.userService;
    }
    
    public SessionServiceInterface getSessionService() {
        if(null != this.pfsResolver){
            return this.pfsResolver.getSessionService();
        }
        return this.sessionService;
    }
    
    public SessionServiceInterface getSessionService(String key) {
        if(null != this.pfsResolver){
            return this.pfsResolver.getSessionService(key);
        }
        // Without a resolver the key is ignored.
        return this.sessionService;
    }
}
