package com.ralnoro.svcs.remoting.arm;

import com.ralnoro.svcs.remoting.Keys;
import com.ralnoro.svcs.remoting.RemoteInvocationProcessor;

import org.apache.log4j.MDC;
import org.springframework.remoting.support.RemoteInvocation;

public class ClientRemoteInvocationArmProcessor implements RemoteInvocationProcessor {

	public void process(RemoteInvocation ri) {
		// Look up the MDC for the correlator and stick it into the remote invocation so the server side can create an ARM context under it.
		String correlator = (String)MDC.get("ARM.InternalCorrelator");

		// The MDC key must match the one ServerRemoteInvocationArmProcessor writes. A null
		// correlator is still added, and the server ignores it.
		ri.addAttribute(Keys.ARM_CORRELATOR, correlator);
	}

	public void finish(RemoteInvocation ri) {

	}
}
