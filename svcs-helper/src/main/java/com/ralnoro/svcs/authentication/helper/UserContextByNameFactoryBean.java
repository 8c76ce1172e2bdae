package com.ralnoro.svcs.authentication.helper;

import com.ralnoro.services.InitializationException;
import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.services.session.SessionServiceInterface;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.services.user.UserServiceInterface;

import java.rmi.RemoteException;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.FactoryBean;
import org.springframework.beans.factory.InitializingBean;

/**
 * This Spring FactoryBean class retrieves a user from the {@link com.ralnoro.services.user.UserServiceInterface}
 * and ensures a {@link com.ralnoro.services.session.SessionContextInterface} has already been created. 
 * The user is retrieved by the provided name. However, if the user does not exist, a new
 * user is not created. The user must be pre-created before it can be used with the 
 * retrieval mechanism for this user. If clients want to control the creation and deletion
 * when the {@link com.ralnoro.services.session.SessionContextInterface} is created, then
 * the {@link com.ralnoro.svcs.authentication.helper.UserContextFactoryBean} should be used.
 * <p>
 * This class can be used as follows in an XML spring configuration.
 * <pre>
 * &lt;bean id="theUser" class="com.ralnoro.svcs.authentication.helper.UserContextByNameFactoryBean"&gt;
 *    &lt;property name="userService" 	ref="platformservices-userservice" /&gt;
 *    &lt;property name="sessionService" ref="platformservices-sessionservice" /&gt;
 *    &lt;property name="securedUser"	ref="defaultAdminUserContext" /&gt;
 *    &lt;property name="name"			value="the user id" /&gt;
 * &lt;/bean&gt;
 * </pre>
 */
public class UserContextByNameFactoryBean implements FactoryBean,
		InitializingBean {
    private static final Logger logger = Logger.getLogger(UserContextByNameFactoryBean.class);

	private UserServiceInterface userService;
	private SessionServiceInterface sessionService;
	private UserContextInterface securedUser;
	private String name;
	/**
	 * This is the looked-up user returned by getObject. It is left null only if the lookup threw.
	 */
	private UserContextInterface theUser;
	
	/**
	 * Sets the user service to use when trying to retrieve the named user.
	 * @param userService The user service to use when trying to retrieve the named user.
	 */
	public void setUserService(UserServiceInterface userService) {
		this.userService = userService;
	}
	/**
	 * Sets the session service to use when creating the user session.
	 * @param sessionService The session service to use when creating the user session.
	 */
	public void setSessionService(SessionServiceInterface sessionService) {
		this.sessionService = sessionService;
	}
	/**
	 * Sets the secured user to use when retrieving the user information.
	 * @param securedUser The secured user to use when retrieving the user information.
	 */
	public void setSecuredUser(UserContextInterface securedUser) {
		this.securedUser = securedUser;
	}
	/**
	 * Sets the name of the user.
	 * @param name The name of the user.
	 */
	public void setName(String name) {
		this.name = name;
	}

	/*
	 * (non-Javadoc)
	 * @see org.springframework.beans.factory.FactoryBean#getObject()
	 */
	public Object getObject() throws Exception {
		return theUser;
	}

	/*
	 * (non-Javadoc)
	 * @see org.springframework.beans.factory.FactoryBean#getObjectType()
	 */
	public Class getObjectType() {
		return com.ralnoro.services.user.UserContextInterface.class;
	}

	/*
	 * (non-Javadoc)
	 * @see org.springframework.beans.factory.FactoryBean#isSingleton()
	 */
	public boolean isSingleton() {
		return true;
	}

	/*
	 * (non-Javadoc)
	 * @see org.springframework.beans.factory.InitializingBean#afterPropertiesSet()
	 */
	public void afterPropertiesSet() throws Exception {
		try {
			// The lookup uses the secured user's rights. A missing user yields null, and no user
			// is ever created here.
			theUser = userService.getUser(securedUser, this.name);
			if (null == theUser) {
				// Neither catch below handles IllegalStateException, so a missing user fails bean
				// initialisation directly.
				throw new IllegalStateException( new StringBuffer("Unable to retrieve requested user, ")
						.append(name)
						.append(". Is one defined in the remote UserService with the required name?")
					.toString() );
			}
			
			// create session if does not already exist for the returned user
			SessionContextInterface session = theUser.getSessionContext();
			// An existing session is reused. A session is created only when the user has none.
			if (null == session) {
				// Without a session service, the user is still returned without a session, and
				// only a warning is logged.
				if (null != sessionService) {
					session = sessionService.newSessionContext(theUser);
					// With timeout disabled, the created session is not ended by inactivity.
					session.setTimeoutDisabled(true);
				} else {
					logger.warn("Unable to create SessionContext for the requested user because " +
							"the SessionServiceInterface instance was not provided.");
				}
			}
			
		} catch (RemoteException e) {
			logger.error(e.getMessage(), e);
			
			// The cause is only logged. The thrown exception carries just the user name in its
			// message.
			throw new RuntimeException(new StringBuffer("Error retrieving user: ")
							.append(this.name)
						.toString());
		} catch (InitializationException e) {
			logger.error(e.getMessage(), e);
			
			// An InitializationException here comes from creating the session context.
			throw new RuntimeException(new StringBuffer("Error retrieve user: ")
							.append(this.name)
						   .append(". Unable to create session context.")
						.toString());
		}
	}

}
