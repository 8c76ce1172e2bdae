package com.ralnoro.svcs.remoting;

import com.ralnoro.framework.commons.holders.ClientApplicationNameHolder;

import org.springframework.remoting.support.RemoteInvocation;

public class ServerRemoteInvocationApplicationProcessor implements RemoteInvocationProcessor {
	/**
	 * Apply application specific processes targeted at the server side remote invocation.
	 *
	 * @param ri The invocation object
	 */
	public void process(RemoteInvocation ri) {
		// A missing attribute leaves the holder untouched. A value that is not a String fails the
		// cast.
		String app = (String)ri.getAttribute(Keys.CLIENT_APP_NAME);
		if (null != app) {
			ClientApplicationNameHolder.setName(app);
		}
	}

	/**
	 * A finishing point for this visitor. During this method code can clean up any resources that were set up in {@link #process(org.springframework.remoting.support.RemoteInvocation)} to prevent leaks and assure reuse of resources is possible.
	 *
	 * @param ri The invocation object
	 */
	public void finish(RemoteInvocation ri) {
		// The name is cleared after the call so it does not carry into the next invocation handled
		// here.
		ClientApplicationNameHolder.setName(null);
	}
}
