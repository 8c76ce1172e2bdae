package com.ralnoro.svcs.monitor.client;

import com.ralnoro.svcs.cluster.CacheInterface;

import java.util.Collection;

/**
 * Default Service Availability.
 * This is an implementation of the ServiceAvailabilityInterface that
 * looks services up in a cache.
 */
public class DefaultServiceAvailability implements 
								ServiceAvailabilityInterface {
	// members
	private CacheInterface cache;
	
	// ctor
	public DefaultServiceAvailability(){}
	
	// ctor
	public DefaultServiceAvailability(CacheInterface c){
		this.cache = c;
	}
	
	// set the contained cache object
	public void setCache(CacheInterface c){
		this.cache = c;
	}
	
	// see if the service is available (requires caching...)
	public boolean isAvailable(String interfaceName) {
		
		// A null, empty or whitespace-only name is reported unavailable without touching the
		// cache.
		if (null!=interfaceName && interfaceName.trim().length()!=0) {
			// The cache must be set through the constructor or setCache first; for "a.B" the key
			// is "/sas/auto/services/a.B".
			Object o = this.cache.get(CacheInterface.SERVICES_KEY_PREFIX+interfaceName);
			if (null==o) return false;
			// an empty collection of services counts as unavailable
			if (o instanceof Collection)
				return !((Collection)o).isEmpty();
		} else return false;
		// Any non-null cache entry that is not a Collection counts as available.
		return true;
	}
	// see if the service is available (requires caching...)
	public boolean isAvailable(Class clazz) {
		// Uses the fully qualified class name, so it matches the String overload.
		return isAvailable(clazz.getName());
	}
}
