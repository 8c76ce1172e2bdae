package com.ralnoro.svcs.remoting;

import org.springframework.remoting.support.RemoteInvocation;

/**
 * A visitor of remote invocations: {@link #process(RemoteInvocation)} runs
 * before the call, {@link #finish(RemoteInvocation)} after it.
 */
public interface RemoteInvocationProcessor {
	/**
	 * Applies this visitor to the invocation before it is executed.
	 *
	 * @param ri The invocation object
	 */
	void process(RemoteInvocation ri);

	/**
	 * Cleans up what {@link #process(RemoteInvocation)} set up, after the call.
	 *
	 * @param ri The invocation object
	 */
	void finish(RemoteInvocation ri);
}
