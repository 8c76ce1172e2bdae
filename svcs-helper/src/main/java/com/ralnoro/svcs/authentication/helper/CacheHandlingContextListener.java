package com.ralnoro.svcs.authentication.helper;

import com.ralnoro.services.session.LockingException;
import com.ralnoro.services.session.RemoteSessionContextStateChangedListener;
import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.services.session.SessionContextStateChangedEvent;
import com.ralnoro.services.session.SessionServiceInterface;
import com.ralnoro.svcs.authentication.client.SecurityContext;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Map;

/**
 * This is a support class for the {@link com.ralnoro.svcs.authentication.helper.RemoteToLocalContextConverter}, which
 * is part of a context conversion from remote to local Platform Services servers. The {@link com.ralnoro.svcs.authentication.helper.RemoteToLocalContextConverter}
 * adds this object instance as an attribute for the remote {@link com.ralnoro.services.session.SessionContextInterface}. 
 * This listener receives notification via the {@link #contextStateChanged} method when the remote
 * {@link com.ralnoro.services.session.SessionContextInterface} is being destroyed. When this callback occurs, the counterpart
 * local {@link com.ralnoro.services.session.SessionContextInterface} is located, its {@link com.ralnoro.svcs.authentication.client.SecurityContext}
 * removed from the provided cache, and then destroyed.
 * <p>
 * This object is used to ensure that the local {@link com.ralnoro.services.session.SessionContextInterface} counterpart
 * associated with the remote {@link com.ralnoro.services.session.SessionContextInterface} is destroyed when it is no longer needed.
 * </p>
 * @see com.ralnoro.svcs.authentication.helper.RemoteToLocalContextConverter
 * @see com.ralnoro.svcs.authentication.client.SecurityContext
 * @see com.ralnoro.services.session.SessionContextInterface
 * @see com.ralnoro.services.user.UserContextInterface
 */
class CacheHandlingContextListener extends UnicastRemoteObject implements RemoteSessionContextStateChangedListener {
	private static final long serialVersionUID = 1L;
	/**
	 * This is the same map instance the converter uses for its cache. Entries are keyed by the
	 * remote session entity key and hold the local SecurityContext.
	 */
	private Map cache;
	private SessionServiceInterface sessionService;
	
	/**
	 * Creates the listener instance.
	 * @param cache The cache where the key is to be removed when the remote session 
	 * {@link com.ralnoro.services.session.SessionContextInterface} is destroyed.
	 * @param sessionService The session service hosting the local session {@link com.ralnoro.services.session.SessionContextInterface}.
	 * @throws RemoteException If an RMI error occurs.
	 * @see com.ralnoro.svcs.authentication.helper.RemoteToLocalContextConverter
	 */
	public CacheHandlingContextListener(Map cache, SessionServiceInterface sessionService) throws RemoteException {
		this.cache = cache;
		this.sessionService = sessionService;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.ralnoro.services.session.RemoteSessionContextStateChangedListener#contextStateChanged(com.ralnoro.services.session.SessionContextStateChangedEvent)
	 */
	public void contextStateChanged(final SessionContextStateChangedEvent event) throws RemoteException {
		// state change 2 marks the remote session as being destroyed
		if (SessionContextStateChangedEvent.DESTROYING == event.getStateChange()) {
			// The cache removal and the local destroy run under this class's own protection domain
			// rather than the permissions of the code that raised the event.
			AccessController.doPrivileged( new PrivilegedAction() {
				public Object run() {
					try {
						// remove, rather than get, means a repeated destroy notification finds
						// nothing and returns early. A null result also covers a remote session
						// that was never converted.
						SecurityContext localContext = (SecurityContext)cache.remove(event.getSessionContext().getEntityKey() );
						if (null == localContext)
							return null;
						// This is looked up by the local session key. A null result means the
						// local session is already gone, so there is nothing to destroy.
						SessionContextInterface localSessionContext = sessionService.getSessionContext( localContext.getKey() );
						if (null != localSessionContext)
							localSessionContext.destroy();
					} catch (LockingException e) {
						// PrivilegedAction.run cannot throw checked exceptions, so they are
						// rethrown unchecked. By this point the cache entry has already been
						// removed.
						throw new IllegalStateException("Unable to destroy local session context due to existing lock.", e);
					} catch (RemoteException e) {
						throw new IllegalStateException("Unable to destroy local session context due to communication error.", e);
					}
					return null;
				}
				
			} );
		}
	}

}
