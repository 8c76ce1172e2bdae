package com.ralnoro.svcs.cluster;

/**
 * A cache of values by key. Auto-discovered services are kept under
 * {@link #SERVICES_KEY_PREFIX} + interface name, each value a
 * Collection of the endpoint URLs advertised for the interface.
 */
public interface CacheInterface {
	/** The start of the key of an auto-discovered service. */
	String SERVICES_KEY_PREFIX = "/sas/auto/services/";

	/**
	 * @param key the key
	 * @return the value, or null when there is none
	 */
	Object get(Object key);

	/**
	 * @param key the key
	 * @param value the value
	 */
	void put(Object key, Object value);

	/**
	 * @param key the key
	 */
	void remove(Object key);
}
