package com.ralnoro.svcs.remoting;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.springframework.remoting.support.RemoteInvocationResult;

/**
 * Wraps another result so that attributes can travel with it. Value and exception queries go to
 * the delegate, never to the superclass state.
 */
public class RemoteInvocationAttributeResult extends RemoteInvocationResult implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The result obtained from invocation we are delegating to */
	private RemoteInvocationResult delegate;

	/** Map of attributes to be attended to the result. */
	private Map attributes;

	/** Constructor for serializability, use is discouraged. */
	public RemoteInvocationAttributeResult() {
		// The superclass only gets a null value. The wrapped result holds the real value.
		super(null);
	}

	/**
	 * Takes a RemoteInvocationResult to delegate invocation to. Plus, assigns the NO-ARG constructor to satisfy the constraint of having a NO-ARG constructor in the super class.
	 * 
	 * @param result
	 */
	public RemoteInvocationAttributeResult(RemoteInvocationResult result) {
		this();
		this.delegate = result;
	}

	/**
	 * These delegating methods need a delegate, so only an instance built from a result can answer
	 * them.
	 */
	public Throwable getException() {
		return delegate.getException();
	}

	public Object getValue() {
		return delegate.getValue();
	}

	public boolean hasException() {
		return delegate.hasException();
	}

	public Object recreate() throws Throwable {
		return delegate.recreate();
	}

	/**
	 * Adds an attribute to the result.
	 * 
	 * @param key
	 *            A key for the attribute. Attributes already having the key given will lead to an exception being thrown.
	 * @param value
	 *            The by-value value of the attribute. Must be a Serializable at this level.
	 */
	public void addAttribute(String key, Serializable value) {
		// The map is created lazily, so getAttributes returns null until the first attribute is
		// added.
		if (attributes == null) {
			attributes = new HashMap();
		}

		// A duplicate key is rejected rather than overwritten. The HashMap accepts a null key or a
		// null value.
		if (attributes.containsKey(key)) {
			throw new IllegalStateException("Already an attribute with key '" + key + "' defined");
		}

		attributes.put(key, value);
	}

	/**
	 * Fetches the value of a requested attribute that might be associated with the result.
	 * 
	 * @param key
	 * @return The value of the attribute or null
	 */
	public Serializable getAttribute(String key) {
		if (attributes == null) {
			return null;
		} else {
			return (Serializable)attributes.get(key);
		}
	}

	/**
	 * Fetches all of the attributes currently contained in the result.
	 * 
	 * @return The full map of attributes.
	 */
	public Map getAttributes() {
		return attributes;
	}

}
