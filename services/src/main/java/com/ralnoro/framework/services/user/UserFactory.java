package com.ralnoro.framework.services.user;

import com.ralnoro.services.InitializationException;
import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.services.session.SessionServiceInterface;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.services.user.UserServiceInterface;

import java.rmi.RemoteException;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * UserFactory is responsible for retrieving credentialed User contexts. A
 * Properties file is used to store a mapping between a use case and a userId.
 * This supports the requirement for distinct use contexts with the Platform
 * Services.
 * <p>
 * 
 * @see com.ralnoro.framework.services.user.UserCreator
 */
public class UserFactory {
	private static final Logger logger = Logger.getLogger(UserFactory.class);

	private UserServiceInterface userService;

	private SessionServiceInterface sessionService;

	/**
	 * Context passed to the user service when looking up the other users.
	 */
	private UserContextInterface securedUser;

	/**
	 * Must be set before any getter; keys are the constants below, values are names in the user
	 * service.
	 */
	private Properties users;
	
	private static final String PUBLISH_USER = "publish.user";

	private static final String METADATA_USER = "metadata.user";
	
	private static final String JDBC_USER = "jdbc.user";

	private static final String ROLE_USER = "role.user";

	/**
	 * Spring injected reference. This allows for direct access to various
	 * services.
	 * 
	 * @param newUserService
	 *            new value for UserService.
	 */
	public void setUserService(UserServiceInterface newUserService) {
		this.userService = newUserService;
	}

	/**
	 * Spring injected reference. This allows for establishing requiring session
	 * state.
	 * 
	 * @param newSessionService
	 *            new Value for SessionService.
	 */
	public void setSessionService(SessionServiceInterface newSessionService) {
		this.sessionService = newSessionService;
	}

	/**
	 * Spring injected reference.
	 * 
	 * @param newSecuredUser
	 *            new value for worker UserContext
	 */
	public void setUser(UserContextInterface newSecuredUser) {
		this.securedUser = newSecuredUser;
	}

	/**
	 * @param newUsers
	 *            Properties mapping a service name to a particular userId.
	 *            Note, this userId is NOT the real userId.
	 */
	public void setUsers(Properties newUsers) {
		this.users = newUsers;
	}
	
	/**
	 * Returns <tt>UserContext</tt> for metadata access. A userId mapping must
	 * be defined in the Properties file associated with this factory bean with
	 * the local key, "metadata.user".
	 * 
	 * @return UserContext for metadata access.
	 */	
	public UserContextInterface getMetadataUser() {
		return getUser(getUserName(METADATA_USER));
	}

	/**
	 * Returns <tt>UserContext</tt> for data item publication. A userId mapping
	 * must be defined in the Properties file associated with this factory bean
	 * with the local key, "publish.user".
	 * 
	 * @return UserContext for data item publication.
	 */	
	public UserContextInterface getPublishUser() {
		return getUser(getUserName(PUBLISH_USER));
    }
	
	/**
	 * Returns <tt>UserContext</tt> for role enablement. A userId mapping
	 * must be defined in the Properties file associated with this factory bean
	 * with the local key, "role.user".
	 * 
	 * @return UserContext for role enablement.
	 */	
	public UserContextInterface getRoleUser() {
		return getUser(getUserName(ROLE_USER));
    }
	
	/**
	 * Returns <tt>UserContext</tt> for jdbc access. A userId mapping
	 * must be defined in the Properties file associated with this factory bean
	 * with the local key, "jdbc.user".
	 * 
	 * @return UserContext for jdbc access.
	 */	
	public UserContextInterface getJdbcUser() {
		return getUser(getUserName(JDBC_USER));
    }
	
	/**
	 * Returns <tt>UserContext</tt> for the specified userId.
	 * 
	 * @return UserContext for the specified userId.
	 */	
	public UserContextInterface getUser(String userName) {
		// Unknown names raise IllegalStateException, which is not caught here and reaches the
		// caller unchanged.
		try {
			UserContextInterface user = 
				userService.getUser(securedUser, userName);
		
			if (null == user) {
				throw new IllegalStateException(
						"Unable to retrieve requested user, " + userName + 
						". Is one defined in the remote UserService with the required name?");
			}
			
			// A session is created only when the user has none; the same user object is returned
			// either way.
			SessionContextInterface session = user.getSessionContext();
			if (null == session) {
				// The user has no session yet, so one is created for it.
				sessionService.newSessionContext(user);
			}
	
	    	return user;
		} catch (RemoteException e) {
			logger.error(e.getMessage(), e);
			throw new RuntimeException("Error retrieving user: "+ userName);
		} catch (InitializationException e) {
			logger.error(e.getMessage(), e);
			throw new RuntimeException("Error retrieve user: "+ userName + ". Unable to create session context.");
		}
	}    		
	
	private String getUserName(String user) {
		// Returns null when the key is absent.
		return users.getProperty(user);
	}
}
