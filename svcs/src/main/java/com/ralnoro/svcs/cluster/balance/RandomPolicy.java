package com.ralnoro.svcs.cluster.balance;

import com.ralnoro.svcs.cluster.CacheInterface;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Random;

/**
 * Picks one of the endpoints advertised in the cache for an interface at
 * random.
 */
public class RandomPolicy implements LoadBalancePolicyInterface {
	private final Random random = new Random();
	private CacheInterface cache;

	// the cache holding the advertised endpoints
	public void setCache(CacheInterface cache) {
		this.cache = cache;
	}

	public String select(Class serviceInterface) {
		Object o = cache.get(CacheInterface.SERVICES_KEY_PREFIX + serviceInterface.getName());
		if (!(o instanceof Collection)) {
			return (String) o;
		}
		List endpoints = new ArrayList((Collection) o);
		if (endpoints.isEmpty()) {
			return null;
		}
		return (String) endpoints.get(random.nextInt(endpoints.size()));
	}
}
