package com.ralnoro.svcs.remoting.client;

import com.ralnoro.svcs.authentication.client.SecurityContext;
import com.ralnoro.svcs.authentication.client.SecurityContextHolder;
import com.ralnoro.svcs.registry.client.RegisteredService;
import com.ralnoro.svcs.registry.client.ServiceRegistryInterface;

import org.aopalliance.intercept.MethodInvocation;
import org.springframework.remoting.httpinvoker.HttpInvokerProxyFactoryBean;

/**
 * <p/>
 * Provides a Http based client side proxy for connecting to remote services via the service registry.
 * <p/>
 * When a server is found for the proxy, it's url will be set into the proxy for connection.
 * <p/>
 * Upon method invocation of the proxy, the proxy will first check to assure it has been initialized. If not, it will block, poll the service via the service registry, and obtain the url prior to continuing the invocation.
 * <p/>
 * This proxy uses a placeholder url to assure that the remote httpinvoker object does not try to connect until after the server is obtained from the registry.
 */
public class SASClientHttpServiceProxy extends HttpInvokerProxyFactoryBean {

	/**
	 * Dummy URL set in afterPropertiesSet so that the superclass accepts the configuration. The
	 * registry URL replaces it on the first invocation.
	 */
	private static final String SERVICE_URL_PLACEHOLDER = "placeholder";
	private ServiceRegistryInterface registry;
	private boolean initialized = false;

	public SASClientHttpServiceProxy() {
		super();
	}

	public SASClientHttpServiceProxy( ServiceRegistryInterface serviceRegistry ) {
		this.setServiceRegistry(serviceRegistry);
	}

	public SASClientHttpServiceProxy( ServiceRegistryInterface serviceRegistry, Class serviceInterface ) {
		// The check runs before anything is set, so a rejected class leaves the proxy
		// unconfigured.
		if ( !serviceInterface.isInterface() ) {
			throw new IllegalArgumentException("Class given to SASClientHttpServiceProxy must be an interface. " + serviceInterface.getName() + " is not.");
		}
		this.setServiceRegistry( serviceRegistry );
		this.setServiceInterface( serviceInterface );
	}

	public void setServiceRegistry( ServiceRegistryInterface serviceRegistry ) {
		this.registry = serviceRegistry;
	}

	/**
	 * Adds to the method invocation implementation in the super class to assure that the service proxy is properly initialized prior to method invocation.
	 * 
	 * @param mi
	 * @return
	 * @throws Throwable
	 * @see {@link #initialize(org.aopalliance.intercept.MethodInvocation)}
	 */
	public Object invoke( MethodInvocation mi ) throws Throwable {
		// Every call passes through the synchronized initialize, so concurrent first calls wait
		// until one of them has resolved the URL.
		this.initialize( mi );
		return super.invoke( mi );
	}

	/**
	 * Guard method for initialization of the proxy prior to method invocation. The method is synchronized; if the proxy has already been initialized it merely returns. Otherwise it performs the initialization of the proxy.
	 * <p/>
	 * Performs initialization by polling the registry for the url of the service given the service type. Once that url is discovered, it is passed to the object.
	 *
	 * @param mi The method invocation about to be performed. The arguments are inspected in this method to retrieve the SecurityContext if present. The security context is necessary for the service registry to be able to successfully poll for server locations.
	 */
	private synchronized void initialize( MethodInvocation mi ) {
		// Check the initialized member to discover if we have done this already.
		if ( initialized ) {
			// Once set, the URL is never looked up again, even if the registry later lists another
			// server.
			return;
		}

		// Discover if there is already a context held specifically in the current SecurityContextHolder. If so, then fetch and use that value.
		SecurityContext security = SecurityContextHolder.getSecurityContext();

		// Since there's no security context available via the SecurityContextHolder, inspect the method parameters to get the security context from there.
		if ( null == security ) {
			Object[] args = mi.getArguments();
			// If several SecurityContext arguments are passed, the last one is kept. With none,
			// security stays null and is passed to the registry as it is.
			for ( int i = 0; i < args.length; i++ ) {
				if ( args[i] instanceof SecurityContext ) {
					security = ( SecurityContext ) args[i];
				}
			}
		}

		// Contact the registry to poll for the url for the interface set into the proxy, and given the security context.
		RegisteredService registeredService = registry.getServiceByInterface( security, getServiceInterface().getName() );

		// If the service is not retrieved, then throw an exception.
		if ( null == registeredService ) {
			// initialized stays false when this is thrown, so the next invocation queries the
			// registry again.
			throw new IllegalStateException( "Proxy was unable to find a backing service using criteria: serviceInterface=" + getServiceInterface().getName() + ", registry=" + registry );
		}

		// Set the service url for the service away.
		setServiceUrl( registeredService.getUrl() );

		// Set the flag indicating that this thread just performed the initialization of the service proxy's url.
		initialized = true;
	}

	public void afterPropertiesSet() {
		if ( null == this.getServiceInterface() ) {
			throw new IllegalStateException( "Proxy requires a serviceInterface." );
		}
		if ( null == registry ) {
			throw new IllegalStateException( "Proxy does not have required property serviceRegistry." );
		}
		// Set before super.afterPropertiesSet, which rejects a missing service URL. Both required
		// properties are checked first.
		this.setServiceUrl( SERVICE_URL_PLACEHOLDER );
		super.afterPropertiesSet();
	}
}
