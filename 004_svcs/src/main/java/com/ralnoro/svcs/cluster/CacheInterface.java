package com.ralnoro.svcs.cluster;

/**
 * A cache of values by key. Auto-discovered services are kept under
 * {@code "/sas/auto/services/" + interface name}, each value a
 * Collection of the endpoint URLs advertised for the interface.
 */
public interface CacheInterface {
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
