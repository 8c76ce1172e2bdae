package com.ralnoro.framework.services.user;

import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.services.user.UserServiceInterface;

import org.apache.log4j.Logger;

/*
 * UserCreator is responsible for creating the initial sas user.  UserContextInterface is managed by Spring and should only 
 * be created once for the lifetime of the app.
 */
public class UserCreator {
    private static final Logger logger = Logger.getLogger(UserCreator.class);
    private UserServiceInterface userService;
    private String userid;
    private String password;
    private String domain;
    private UserContextInterface user;

    public UserCreator() {
        logger.warn("### Use of UserCreator is deprecated. Please use UserCreatorFactoryBean instead. ###");
    }

    /**
     * Sets a reference to the Spring injected UserService. This is so the user can be created.
     * 
     * @param newUserService new value for UserService.
     */
    public void setUserService(UserServiceInterface newUserService) {
        this.userService = newUserService;
    }
    
    /**
     * Sets value for domain. This is the domain to used for the user.
     *
     * @param newDomain The domain to be used.
     */
    public void setDomain(String newDomain) {
        this.domain = newDomain;
    }

    /**
     * Sets value for userid. This is the userid used to identify the user.
     * 
     * @param newUserid The userid to be used.
     */
    public void setUserid(String newUserid) {
        this.userid = newUserid;
    }
    
    /**
     * Sets value for password. This is the password used to identify the user.
     * 
     * @param newPassword The password to be used.
     */
    public void setPassword(String newPassword) {
        this.password = newPassword;
    }
    
    /**
     * Calls UserContextInterface.destroy() to destroy the user. This should
     * only be called at the end of the lifetime of the app.
     */
    public void destroy() {
    	// Failure is only logged, so shutdown continues past it.
    	try {
    		if (null != user) {
           		user.destroy();
    		}
    		// Logged even when no user was ever created.
    		logger.info("User " + userid + " destroyed.");
    	} catch (Exception e) {
    		logger.error("An error occurred destroying user, " + userid + 
    				  ". The Platform Services VM should be restarted.");
    	}
    }

    /**
     * Get the initial UserContextInterface, creating it on first use.
     * 
     * @return UserContextInterface the UserContextInterface used to access Platform Services.
     */
    public UserContextInterface getUser() {
    	// The user is created on the first call and cached; later calls return the same context.
    	if (null == user) {
    		createUser();
    	}
        
        return user;
    }
    
    private void createUser() {
    	// Empty strings are rejected like null; checks run userid, password, domain, so only the
    	// first missing value is reported.
    	if (null == userid || 0 == userid.length()) {
    		throw new RuntimeException("No userid specified.");
    	}
    	if (null == password || 0 == password.length()) {
    		throw new RuntimeException("No password specified.");
    	}
    	if (null == domain || 0 == domain.length()) {
    		throw new RuntimeException("No domain specified.");
    	}
    	
    	try {
    		// Password is masked so it never appears in the log.
    		logger.info("Creating user with id: " + userid + " password: " + "******" + " domain: " + domain);
    		
    		user = userService.newUser(userid, password, domain);
    	} catch (Exception e) {
    		// The original exception is only logged here; the thrown one carries no cause.
    		logger.error(e.getMessage(), e);
    		throw new RuntimeException("Unable to initialize user.");
    	}
    }
    
}
