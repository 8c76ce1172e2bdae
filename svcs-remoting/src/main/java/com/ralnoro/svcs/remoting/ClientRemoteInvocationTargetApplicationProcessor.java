package com.ralnoro.svcs.remoting;

import com.ralnoro.framework.commons.holders.TargetApplicationNameHolder;

import org.springframework.remoting.support.RemoteInvocation;

/**
 * Client-side visitor. The name stored under Keys.TARGET_APP_NAME is what
 * ServerRemoteInvocationTargetApplicationProcessor reads back on the server.
 */
public class ClientRemoteInvocationTargetApplicationProcessor implements RemoteInvocationProcessor {
	/**
	 * Apply application specific processes targeted at the client side remote invocation.
	 *
	 * @param ri The invocation object
	 */
	public void process(RemoteInvocation ri) {
		String app = TargetApplicationNameHolder.getName();
		// The name is stored even when it is null, and finish has nothing to undo.
		ri.addAttribute(Keys.TARGET_APP_NAME, app);
	}

	/**
	 * A finishing point for this visitor. During this method code can clean up any resources that were set up in {@link #process(org.springframework.remoting.support.RemoteInvocation)} to prevent leaks and assure reuse of resources is possible.
	 *
	 * @param ri The invocation object
	 */
	public void finish(RemoteInvocation ri) {
	}
}
