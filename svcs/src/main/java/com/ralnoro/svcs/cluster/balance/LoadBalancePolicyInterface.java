package com.ralnoro.svcs.cluster.balance;

/**
 * Chooses the endpoint an auto-discovered service calls.
 */
public interface LoadBalancePolicyInterface {
	/**
	 * @param serviceInterface the interface of the service
	 * @return the URL of one endpoint advertised for the interface, or null
	 *         when none is
	 */
	String select(Class serviceInterface);
}
