package com.ralnoro.svcs.authentication.helper;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.services.session.SessionServiceInterface;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.services.user.UserServiceInterface;
import com.ralnoro.svcs.authentication.client.SecurityContext;

import java.rmi.RemoteException;
import java.rmi.dgc.VMID;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

/**
 * This class is used to convert {@link com.ralnoro.svcs.authentication.client.SecurityContext}s outside
 * the realm of the local Platform Services server. {@link com.ralnoro.svcs.authentication.client.SecurityContext}s
 * are bridged by creating a duplicate local session if none already exists to match
 * the remote server identified within the {@link com.ralnoro.svcs.authentication.client.SecurityContext}. 
 * The user in the 
 * remote context is rebuilt from identity information using the local {@link com.ralnoro.services.user.UserServiceInterface}.
 * The user is then used to create the local session context.
 * <p>
 * The {@link com.ralnoro.svcs.authentication.client.SecurityContext#key} property is used as a lookup mechanism 
 * to check for an existing local {@link com.ralnoro.services.session.SessionContextInterface}.
 * </p>
 * <p>
 * In order to aid in keeping the remote and local systems sensibly synchronized concerning their
 * {@link com.ralnoro.services.session.SessionContextInterface}s, A {@link com.ralnoro.services.session.RemoteSessionContextStateChangedListener}
 * is applied to the {@link com.ralnoro.services.session.SessionContextInterface} instance from the remote 
 * server. If the local {@link com.ralnoro.services.session.SessionContextInterface} is requested and not found, 
 * it is recreated.
 * </p>
 * @see com.ralnoro.services.session.SessionContextInterface
 * @see com.ralnoro.services.user.UserContextInterface
 * @see com.ralnoro.svcs.authentication.client.SecurityContext
 */
public class RemoteToLocalContextConverter implements
		RemoteToLocalContextConverterInterface {
	
    private static final Logger logger =
        Logger.getLogger(com.ralnoro.svcs.authentication.helper.RemoteToLocalContextConverter.class);

	/**
	 * This maps the remote session key to the SecurityContext of the matching local session. It is
	 * shared with the listener, which removes entries when remote sessions are destroyed. The
	 * initial capacity is 50.
	 */
	private ConcurrentHashMap cache;
	private SessionServiceInterface remoteSessionService;
	private SessionServiceInterface localSessionService;
	private UserServiceInterface localUserService;
	private UserContextInterface securedUser;
	/**
	 * This single instance is registered on every remote session that gets converted. It is
	 * created only in setLocalSessionService.
	 */
	private CacheHandlingContextListener listener;
	
	/**
	 * Creates a cache instance for query before querying the local session service.
	 */
	public RemoteToLocalContextConverter() {
		this.cache = new ConcurrentHashMap( 50 );
	}
	
	/**
	 * Sets the session service from the remote server. This is used to retrieve
	 * the information for an unregistered {@link com.ralnoro.svcs.authentication.client.SecurityContext}.
	 * @param remoteSessionService The session service from the remote server.
	 */
	public void setRemoteSessionService(SessionServiceInterface remoteSessionService) {
		this.remoteSessionService = remoteSessionService;
	}
	/**
	 * Sets the session service for the local server.
	 * @param localSessionService The session service for the local server.
	 */
	public void setLocalSessionService(SessionServiceInterface localSessionService) {
		this.localSessionService = localSessionService;
		
		// Create the listener
		try {
			// The listener receives this converter's own cache instance, so its removals are seen
			// by later convert calls.
			this.listener = new CacheHandlingContextListener(this.cache, this.localSessionService);
		} catch (RemoteException e) {
			// The failure is only logged, and the listener field keeps its previous value.
			logger.error("Unable to create remote context listener.", e);
		}
	}
	/**
	 * Sets the user service for the local server.
	 * @param localUserService The user service for the local server
	 */
	public void setLocalUserService(UserServiceInterface localUserService) {
		this.localUserService = localUserService;
	}
	/**
	 * Sets the privileged user used to look up remote session contexts.
	 * @param securedUser The privileged user.
	 */
	public void setSecuredUser(UserContextInterface securedUser) {
		this.securedUser = securedUser;
	}
	/**
	 * Gets the local session service.
	 * @return The local session service.
	 */
	protected SessionServiceInterface getLocalSessionService() {
		return this.localSessionService;
	}
	/**
	 * Gets the local user service.
	 * @return The local user service.
	 */
	protected UserServiceInterface getLocalUserService() {
		return this.localUserService;
	}
	/**
	 * Gets the remote session service.
	 * @return The remote session service for the remote server.
	 */
	protected SessionServiceInterface getRemoteSessionService() {
		return this.remoteSessionService;
	}
	/**
	 * Gets the secured user.
	 * @return The secured user.
	 */
	protected UserContextInterface getSecuredUser() {
		return this.securedUser;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.ralnoro.svcs.authentication.helper.RemoteToLocalContextConverterInterface#convert(com.ralnoro.svcs.authentication.client.SecurityContext)
	 */
	public synchronized SecurityContext convert(SecurityContext context) {
		String key = context.getKey();
		// This is null when no local session has yet been built for this remote key.
		SecurityContext value = (SecurityContext)this.cache.get( key );
		String localSessionEntityKey = null;
		
		// try to get the session to check if it is still valid
		try {
			// On a cache miss value is null, so this throws a NullPointerException. The empty
			// catch below swallows it, and the creation branch then runs.
			localSessionEntityKey = value.getKey();
			SessionContextInterface localSessionContextCheck = 
				getLocalSessionService().getSessionContext( localSessionEntityKey );
			// A cached entry whose local session has vanished or is about to be destroyed is
			// dropped, and the local session is rebuilt from scratch.
			if (null == localSessionContextCheck || localSessionContextCheck.isDestroyPending()) {
				this.cache.remove( key );
				value = null;
			}

		} catch (Exception e) { /* no local session was found */ }
		
		// On null, we then create the session
		if (null == value) {
			try {
				// The remote session is fetched with the secured user's rights, using the incoming
				// key.
				SessionContextInterface remoteSessionContext = this.getRemoteSessionService().getSessionContext( this.getSecuredUser(), key );
				
				UserContextInterface remoteUserCtx = remoteSessionContext.getUserContext();
				// The user is rebuilt locally by serialising the remote user context to bytes and
				// reading them back through the local user service.
				UserContextInterface localUserContext = this.getLocalUserService().fromByteArray( remoteUserCtx.toByteArray() );
				SessionContextInterface localSessionContext = this.getLocalSessionService().newSessionContext(localUserContext); 
				// A fresh VMID string gives each registration its own attribute name. When the
				// remote session is destroyed, the listener clears this entry and destroys the new
				// local session.
				remoteSessionContext.setAttribute( new VMID().toString(), listener );
				value = SecurityContextFactory.newSecurityContext(localSessionContext);
				this.cache.put(key, value);
			} catch (ServiceException e) {
				// The interface method declares no checked exceptions, so both failures become
				// IllegalStateException.
				throw new IllegalStateException("Unable to convert remote session information to local.", e);
			} catch (RemoteException e) {
				throw new IllegalStateException("Unable to convert remote session information to local.", e);
			} 
		}

		return value;
	}
}
