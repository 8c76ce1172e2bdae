package com.ralnoro.svcs.remoting.arm;

import com.ralnoro.svcs.remoting.Keys;
import com.ralnoro.svcs.remoting.RemoteInvocationProcessor;

import org.apache.log4j.MDC;
import org.springframework.remoting.support.RemoteInvocation;

public class ServerRemoteInvocationArmProcessor implements RemoteInvocationProcessor {

	public void process(RemoteInvocation ri) {

		String correlator = (String)ri.getAttribute(Keys.ARM_CORRELATOR);
		// If there is a correlator in the remote invocation, then set it into the MDC.
		if (null != correlator) {
			// Uses the same MDC key the client processor reads, so later work here runs under the
			// client's correlator.
			MDC.put("ARM.InternalCorrelator", correlator);
		}
	}

	public void finish(RemoteInvocation ri) {
		MDC.remove("ARM.InternalCorrelator");
	}
}
