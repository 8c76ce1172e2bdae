package com.ralnoro.svcs.remoting.aspects;

import com.ralnoro.svcs.remoting.RemoteInvocationAttributeResult;
import com.ralnoro.svcs.remoting.RemoteInvocationProcessor;
import com.ralnoro.svcs.remoting.RemoteInvocationResultProcessor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.apache.log4j.Logger;
import org.springframework.remoting.support.RemoteInvocation;
import org.springframework.remoting.support.RemoteInvocationResult;

/**
 * Finds the first RemoteInvocation argument. Runs the pre-processors' process before the call and
 * their finish after it, then lets post-processors attach attributes to the result.
 */
public class RemoteInvocationInterceptor implements MethodInterceptor {

	private static final Logger logger = Logger.getLogger(RemoteInvocationInterceptor.class);

	/** The list of visitors applied to the remote invocation object prior to invocation. */
	private List preProcessors;

	/** The list of visitors applied to the remote invocation result object after invocation. */
	private List postProcessors;

	public RemoteInvocationInterceptor() {
		preProcessors = new ArrayList();
		postProcessors = new ArrayList();
	}

	/**
	 * Sets a list of visitors that are applied to the remote invocation before it is executed.
	 * 
	 * @param processors
	 */
	public void setPreProcessors(List processors) {
		// The given list itself is kept and pruned in place, so it must be mutable. Entries that
		// are not a RemoteInvocationProcessor are dropped with an info log.
		this.preProcessors = processors;

		for (Iterator it = preProcessors.iterator(); it.hasNext();) {
			Object next = it.next();
			if (!(next instanceof RemoteInvocationProcessor)) {
				it.remove();
				if (logger.isInfoEnabled()) {
					logger.info("Removing invalid object from preVisitor list, " + next);
				}
			}
		}

		logger.info("RemoteInvocationIntercepter has preVisitors: " + preProcessors);
	}

	/**
	 * Sets a list of visitors that are applied to the remote invocation result after it is executed.
	 * 
	 * @param processors
	 */
	public void setPostProcessors(List processors) {
		// The given list itself is kept and pruned in place. Only RemoteInvocationResultProcessor
		// entries are kept.
		this.postProcessors = processors;

		for (Iterator it = postProcessors.iterator(); it.hasNext();) {
			Object next = it.next();
			if (!(next instanceof RemoteInvocationResultProcessor)) {
				it.remove();
				if (logger.isInfoEnabled()) {
					logger.info("Removing invalid object from postVisitor list, " + next);
				}
			}
		}

		logger.info("RemoteInvocationIntercepter has postVisitors: " + postProcessors);
	}

	/**
	 * Acts as the method interceptor for processing remote invocation details. Pulls the remote invocation from the method invocation and passes it to the {@link #preProcess(org.springframework.remoting.support.RemoteInvocation)} method.
	 *
	 * @param mi The MethodInvocation to process
	 * @return The result of the MethodInvocation's continued processing
	 */
	public Object invoke(MethodInvocation mi) throws Throwable {
		RemoteInvocation ri = null;
		Object[] args = mi.getArguments();
		// With no argument array there is nothing to inspect, so neither processor list runs.
		if (null == args) {
			return mi.proceed();
		}

		// Find the remote invocation in the method invocation
		for (int i = 0; i < args.length; i++) {
			// Only the first RemoteInvocation argument is used. With none, ri stays null and both
			// pre-processing steps return at once, but result post-processing still runs.
			if (args[i] instanceof RemoteInvocation) {
				ri = (RemoteInvocation)args[i];
				break;
			}
		}

		Object value;
		try {
			// Preprocess the remote invocation
			this.preProcess(ri);

			// Continue processing the method invocation to get a value
			value = mi.proceed();
		} finally {
			// Postprocess to finish/cleanup the invocation, also when it throws
			this.postProcessInvocation(ri);
		}

		// Postprocess the value
		value = postProcessResult(value);

		return value;
	}

	/**
	 * Allows for post processing after a remote invocation call is performed
	 * 
	 * @param ri
	 */
	private void postProcessInvocation(RemoteInvocation ri) {
		logger.debug("Pre-processing remote invocation.");
		if (null == ri) {
			return;
		}

		if (preProcessors.isEmpty()) {
			return;
		}

		// Go through each visitor and cue up its finish call.
		// Visitors that have assigned resources as a result of their process calls can clean up during this call.
		for (Iterator it = preProcessors.iterator(); it.hasNext();) {
			RemoteInvocationProcessor riv = (RemoteInvocationProcessor)it.next();
			logger.debug("Processing " + riv.getClass().getName());
			riv.finish(ri);
			logger.debug("Processed " + riv.getClass().getName());
		}
	}

	/**
	 * Pre-processes the remote invocation object by passing it through the visitor set that has been assigned to this interceptor.
	 * 
	 * @param ri
	 */
	private void preProcess(RemoteInvocation ri) {
		logger.debug("Pre-processing remote invocation.");
		if (null == ri) {
			return;
		}

		if (preProcessors.isEmpty()) {
			return;
		}

		// Go through each visitor and cue up its process call.
		for (Iterator it = preProcessors.iterator(); it.hasNext();) {
			RemoteInvocationProcessor riv = (RemoteInvocationProcessor)it.next();
			logger.debug("Processing " + riv.getClass().getName());
			riv.process(ri);
			logger.debug("Processed " + riv.getClass().getName());
		}

	}

	/**
	 * Call this to start the post-processing of remote invocation results.
	 * 
	 * @param result
	 * @return
	 */
	private Object postProcessResult(Object result) {
		// Any non-null value that is not a RemoteInvocationResult is returned untouched.
		if (result != null && !(result instanceof RemoteInvocationResult)) {
			return result;
		}

		if (postProcessors.isEmpty()) {
			return result;
		}

		RemoteInvocationAttributeResult riar;

		// A null result also reaches this point and is wrapped with a null delegate.
		if (!(result instanceof RemoteInvocationAttributeResult)) {
			// Convert the result to a RemoteInvocationAttribute result
			RemoteInvocationResult rir = (RemoteInvocationResult)result;
			// Callers then receive the wrapper instead of the original result. A result that is
			// already a wrapper is reused, so its existing attributes are kept.
			riar = new RemoteInvocationAttributeResult(rir);
		} else {
			riar = (RemoteInvocationAttributeResult)result;
		}

		for (Iterator it = postProcessors.iterator(); it.hasNext();) {
			RemoteInvocationResultProcessor rirv = (RemoteInvocationResultProcessor)it.next();
			// Processors run in list order on the same wrapper, so a later one hitting an
			// already-used key gets an IllegalStateException.
			rirv.process(riar);
		}

		return riar;
	}

}
