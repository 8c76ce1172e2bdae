package com.ralnoro.framework.services;

import com.ralnoro.services.information.InformationServiceInterface;
import com.ralnoro.services.session.SessionServiceInterface;
import com.ralnoro.services.user.UserServiceInterface;

/**
 * This class should initialize and hold the SAS SERVICES services.  The user
 * context service is also held here, but not yet initialized.  There is a limit
 * on the holding of a UserService and a SessionService, as they will typically
 * require authentication to be set.  These can be retrieved via the session
 * context once available.
 */
public interface PlatformServiceResolverInterface {

    /**
     * This method retrieves the SessionService that was set for this Resolver.
     * This method implementation will take the SessionService instance from
     * the configuration and will return it to the caller.  
     * 
     * @return Returns the SessionService.
     */
    public SessionServiceInterface getSessionService();

    /**
     * This method retrieves the SessionService that was set for this Resolver.
     * This method implementation will take the SessionService instance from
     * the configuration and will return it to the caller.  In megacorps or 
     * some server contexts, this may result in different services being returned
     * depending on the userKey. 
     * 
     * @param userKey A User key, which is used to identify the particular user for
     *            whom this request is on behalf.
     * 
     * @return Returns the SessionService.
     */
    public SessionServiceInterface getSessionService(String userKey);
    
    /**
     * This method retrieves the UserService that was set for this Resolver.
     * This method implementation will take the UserService instance from
     * the configuration and will return it to the caller.
     * 
     * @return UserServiceInterface The User Service.
     */
    public UserServiceInterface getUserService();

    /**
     * This method retrieves the InformationService that was set for this Resolver.
     * This method implementation will take the InformationService instance from
     * the configuration and will return it to the caller.
     * 
     * @return InformationServiceInterface The Information Service
     */
    public InformationServiceInterface getInformationService();
    
    /**
     * @param userKey
     * @return InformationServiceInterface
     */
    public InformationServiceInterface getInformationService(String userKey);
}
