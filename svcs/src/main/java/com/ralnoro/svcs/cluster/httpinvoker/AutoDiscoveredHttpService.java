package com.ralnoro.svcs.cluster.httpinvoker;

import com.ralnoro.svcs.cluster.balance.LoadBalancePolicyInterface;

import org.springframework.remoting.RemoteLookupFailureException;
import org.springframework.remoting.httpinvoker.HttpInvokerProxyFactoryBean;

/**
 * An HTTP invoker proxy whose URL the load balance policy chooses, from the
 * endpoints advertised for its interface, on every call.
 */
public class AutoDiscoveredHttpService extends HttpInvokerProxyFactoryBean {
	/** Accepted by the superclass until the policy supplies the URL. */
	private static final String SERVICE_URL_PLACEHOLDER = "placeholder";

	private LoadBalancePolicyInterface loadBalancePolicy;
	private boolean initialized = false;

	public void setLoadBalancePolicy(LoadBalancePolicyInterface policy) {
		this.loadBalancePolicy = policy;
	}

	/**
	 * @return the URL the policy chooses
	 * @throws RemoteLookupFailureException when no endpoint is advertised
	 */
	public String getServiceUrl() {
		if (!initialized) {
			return super.getServiceUrl();
		}
		String url = loadBalancePolicy.select(getServiceInterface());
		if (null == url) {
			throw new RemoteLookupFailureException("No endpoint is advertised for "
					+ getServiceInterface().getName());
		}
		return url;
	}

	public void afterPropertiesSet() {
		if (null == loadBalancePolicy) {
			throw new IllegalStateException("Proxy requires a loadBalancePolicy.");
		}
		setServiceUrl(SERVICE_URL_PLACEHOLDER);
		super.afterPropertiesSet();
		initialized = true;
	}
}
