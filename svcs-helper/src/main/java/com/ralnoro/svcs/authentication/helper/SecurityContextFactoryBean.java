package com.ralnoro.svcs.authentication.helper;

import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.svcs.authentication.client.SecurityContext;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.FactoryBean;
import org.springframework.beans.factory.InitializingBean;

/**
 * This class is a convenience class for the Spring framework. 
 * It is intended to be used as follows.
 * <pre>
 * &lt;bean id="theUser" class="com.ralnoro.svcs.authentication.helper.UserContextFactoryBean"&gt;
 *    &lt;property name="userService" 	ref="platformservices-userservice" /&gt;
 *    &lt;property name="sessionService" ref="platformservices-sessionservice" /&gt;
 *    &lt;property name="userid"			value="the user id" /&gt;
 *    &lt;property name="password" 	value="the password" /&gt;
 *    &lt;property name="domain"			value="the domain" /&gt;
 * &lt;/bean&gt;
 * 
 * &lt;bean id="theContext" class="com.ralnoro.svcs.authentication.helper.SecurityContextFactoryBean"&gt;
 *    &lt;property name="user"			ref="theUser" /&gt;
 * &lt;/bean&gt;
 * </pre>
 * 
 * @see com.ralnoro.svcs.authentication.client.SecurityContext
 * @see org.springframework.beans.factory.BeanFactory
 * @see com.ralnoro.svcs.authentication.helper.UserContextFactoryBean
 */
public class SecurityContextFactoryBean implements FactoryBean,
		InitializingBean {

    private static final Logger logger = Logger.getLogger(SecurityContextFactoryBean.class);
	       
	private UserContextInterface theUser;
	/**
	 * This is built once in afterPropertiesSet and returned by every getObject call.
	 */
	private SecurityContext securityContext;
	
	/**
	 * Sets the user for which the {@link com.ralnoro.svcs.authentication.client.SecurityContext}
	 * is created. The user must already have a session context.
	 * @param u The {@link com.ralnoro.services.user.UserContextInterface} for which the
	 * {@link com.ralnoro.svcs.authentication.client.SecurityContext} will be created.
	 */
	public void setUser(UserContextInterface u) {
		this.theUser = u;
	}	
	
	/*
	 * (non-Javadoc)
	 * @see org.springframework.beans.factory.FactoryBean#getObject()
	 */
	public Object getObject() throws Exception {
		return this.securityContext;
	}

	/*
	 * (non-Javadoc)
	 * @see org.springframework.beans.factory.FactoryBean#getObjectType()
	 */
	public Class getObjectType() {
		return com.ralnoro.svcs.authentication.client.SecurityContext.class;
	}

	/*
	 * (non-Javadoc)
	 * @see org.springframework.beans.factory.FactoryBean#isSingleton()
	 */
	public boolean isSingleton() {
		// Spring caches the single SecurityContext built for this bean.
		return true;
	}

	/*
	 * (non-Javadoc)
	 * @see org.springframework.beans.factory.InitializingBean#afterPropertiesSet()
	 */
	public void afterPropertiesSet() throws Exception {
		try {
			// The user must already own a session. An unset user causes a NullPointerException,
			// which is logged and rethrown below like any other failure.
			SessionContextInterface session = this.theUser.getSessionContext();
			if (null == session) {
				throw new IllegalStateException("The provided user does not have a session context currently " +
											"created. This is a pre-req for any user given to the " +
											"SecurityContextFactoryBean.");
			}
			
			this.securityContext = SecurityContextFactory.newSecurityContext(session);
		}
		catch (Exception e) {
			// Every failure is logged and rethrown, so Spring fails the bean instead of handing
			// on a null context.
			logger.error(e.getMessage(), e);
			throw e;
		}
	}
}
