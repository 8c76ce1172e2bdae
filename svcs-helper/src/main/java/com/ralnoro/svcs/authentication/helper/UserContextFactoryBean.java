package com.ralnoro.svcs.authentication.helper;

import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.services.session.SessionServiceInterface;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.services.user.UserServiceInterface;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.FactoryBean;
import org.springframework.beans.factory.InitializingBean;

/**
 * <p>
 * Provides a UserContext via the creation of a legitimate UserContext instance. A
 * SessionContext is created with the new user and stored as a system
 * SessionContext. Services that are harvesting information from services shared
 * by users should use a system session context.
 * 
 * <p>
 * This FactoryBean is intended to be used as follows.
 * 
 * <pre>
 * &lt;bean id=&quot;theUser&quot; class=&quot;com.ralnoro.svcs.authentication.helper.UserContextFactoryBean&quot;&gt;
 *    &lt;property name=&quot;userService&quot; 	ref=&quot;platformservices-userservice&quot; /&gt;
 *    &lt;property name=&quot;sessionService&quot; ref=&quot;platformservices-sessionservice&quot; /&gt;
 *    &lt;property name=&quot;userid&quot;			value=&quot;the user id&quot; /&gt;
 *    &lt;property name=&quot;password&quot; 	value=&quot;the password&quot; /&gt;
 *    &lt;property name=&quot;domain&quot;		    value=&quot;the domain&quot; /&gt;
 * &lt;/bean&gt;
 * </pre>
 */
public class UserContextFactoryBean implements FactoryBean,
		InitializingBean, DisposableBean {
	private static final Logger logger =
		Logger.getLogger(UserContextFactoryBean.class);
	
	private UserServiceInterface userService;
	private SessionServiceInterface sessionService;
	private String userid;
	private String password;
	private String domain;
	/**
	 * This defaults to true. Unless it is set to false, a created session is marked as a system
	 * session and its timeout is disabled.
	 */
	private boolean systemUser = true;
	private UserContextInterface user;
	
	/**
	 * Constructs a Factory Bean.
	 */
	public UserContextFactoryBean() {
		super();
	}
	
	/**
	 * Sets the user service.
	 * @param u A User Service instance to use when getting the User Context.
	 */
	public void setUserService(UserServiceInterface u) {
		this.userService = u;
	}
	
	/**
	 * Sets the session service.
	 * @param s A Session Service instance to use when getting the SessionContext.
	 */
	public void setSessionService( SessionServiceInterface s ) {
		this.sessionService = s;
	}
	
	/**
	 * Sets the domain.
	 * @param d The domain to use when authenticating the user.
	 */
	public void setDomain(String d) {
		this.domain = d;
	}
	
	/**
	 * Sets the userid.
	 * @param u The userid to use when authenticating the user.
	 */
	public void setUserid(String u) {
		this.userid = u;
	}
	
	/**
	 * Sets the password.
	 * @param p The password to use when authenticating the user.
	 */
	public void setPassword(String p) {
		this.password = p;
	}
	
	/**
	 * Determines whether the SessionContext created with the UserContext
	 * is a system user and will be installed with the session context.
	 * @param systemUser <code>true</code> for a SessionContext that will 
	 * be installed as a system session.
	 */
	public void setSystemUser(boolean systemUser) {
		this.systemUser = systemUser;
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.springframework.beans.factory.FactoryBean#getObject()
	 */
	public Object getObject() throws Exception {
		return this.user;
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
		// All three credentials must be non-null and non-empty before the user service is called.
		// These checks throw directly instead of going through the wrapping catch below.
		if (null == userid || userid.length() == 0) {
			throw new IllegalStateException("No userid specified.");
		}
		if (null == password || password.length() == 0) {
			throw new IllegalStateException("No password specified.");
		}
		if (null == domain || domain.length() == 0) {
			throw new IllegalStateException("No domain specified.");
		}
		
		try {
			// The password is never written to the log; a fixed mask is logged in its place.
			logger.info(new StringBuffer("Creating user with id: ")
						.append(this.userid)
						.append(" password: ******")
						.append(" domain: ")
						.append(this.domain)
					.toString());
				
			// This authenticates with the configured credentials to create a new user. The user is
			// released in destroy.
			this.user = this.userService.newUser(
								this.userid
								, this.password
								, this.domain);
			
			// The session service is optional. Without it, the user is returned with no session.
			if (null != this.sessionService) {
				SessionContextInterface sci = this.sessionService.newSessionContext( this.user );
				if (this.systemUser) {
					// This attribute marks the session as a system session, with value
					// Boolean.TRUE.
					sci.setAttribute("__sas__system__user__", Boolean.TRUE);
					sci.setTimeoutDisabled(true);
				}
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			
			// The cause is only logged; the thrown exception carries just a fixed message.
			throw new RuntimeException("Unable to initialize user.");
		}
	}

	/*
	 * (non-Javadoc)
	 * @see org.springframework.beans.factory.DisposableBean#destroy()
	 */
	public void destroy() throws Exception {
		// Failures are logged and not rethrown, so Spring shutdown continues with the remaining
		// beans.
		try {
			if (null != this.user)
				this.user.destroy();
			
			// This is logged even when no user was created.
			logger.info(new StringBuffer("User ")
							.append(this.userid)
							.append(" destroyed.")
						.toString());
		} catch (Exception e) {
			logger.error(new StringBuffer("An error occurred destroying user, ")
							.append(this.userid)
							.append(". The Platform Services VM should be restarted.")
						.toString());
		}
	}
}
