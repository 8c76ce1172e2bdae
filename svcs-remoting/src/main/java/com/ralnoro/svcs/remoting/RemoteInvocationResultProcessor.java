package com.ralnoro.svcs.remoting;

/**
 * A visitor of remote invocation results, run after the call. It may add
 * attributes to the result.
 */
public interface RemoteInvocationResultProcessor {
	/**
	 * @param result The result of the invocation
	 */
	void process(RemoteInvocationAttributeResult result);
}
