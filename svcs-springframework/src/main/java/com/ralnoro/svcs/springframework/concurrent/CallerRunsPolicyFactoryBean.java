package com.ralnoro.svcs.springframework.concurrent;

import java.util.concurrent.ThreadPoolExecutor;

import org.springframework.beans.factory.FactoryBean;

/**
 * <code>CallerRunsPolicyFactoryBean.java</code>
 * A Factory capable of instantiating the 
 * <code>java.util.concurrent.ThreadPoolExecutor.CallerRunsPolicy</code>
 * class.
 */
public class CallerRunsPolicyFactoryBean implements FactoryBean {

	/* (Javadoc)
	 * @see org.springframework.beans.factory.FactoryBean#getObject()
	 */
	public Object getObject() throws Exception {
		// Returns a new policy on every call. Because isSingleton returns true, Spring calls this
		// once and shares that one instance.
		return new ThreadPoolExecutor.CallerRunsPolicy();
	}

	/* (Javadoc)
	 * @see org.springframework.beans.factory.FactoryBean#getObjectType()
	 */
	public Class getObjectType() {
		// Lets the container match this bean by type before creating it.
		return ThreadPoolExecutor.CallerRunsPolicy.class;
	}

	/* (Javadoc)
	 * @see org.springframework.beans.factory.FactoryBean#isSingleton()
	 */
	public boolean isSingleton() {
		return true;
	}

}
