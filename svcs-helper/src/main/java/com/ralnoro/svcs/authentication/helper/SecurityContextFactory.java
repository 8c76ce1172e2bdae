package com.ralnoro.svcs.authentication.helper;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.metadata.IdentityInterface;
import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.svcs.authentication.client.SecurityContext;

import java.rmi.RemoteException;
import java.util.List;

/**
 * This class is a convenience class for creating {@link com.ralnoro.svcs.authentication.client.SecurityContext}
 * instances from {@link com.ralnoro.services.session.SessionContextInterface}s and {@link com.ralnoro.services.user.UserContextInterface}s.
 * @see com.ralnoro.services.session.SessionContextInterface
 * @see com.ralnoro.services.user.UserContextInterface
 * @see com.ralnoro.svcs.authentication.client.SecurityContext
 */
public class SecurityContextFactory {
	
	/**
	 * Creates a new {@link com.ralnoro.svcs.authentication.client.SecurityContext} from the provided
	 * {@link com.ralnoro.services.session.SessionContextInterface}. Note that the {@link com.ralnoro.svcs.authentication.client.SecurityContext#key}
	 * is obtained by calling {@link com.ralnoro.services.session.SessionContextInterface#getEntityKey()}. 
	 * @param sessionContext The {@link com.ralnoro.services.session.SessionContextInterface} for which the
	 * {@link com.ralnoro.svcs.authentication.client.SecurityContext} will be built.
	 * @return A newly create {@link com.ralnoro.svcs.authentication.client.SecurityContext} instance that
	 * uniquely identifies the session so that it can be later retrieved.
	 * @throws ServiceException If an error in the service occurs.
	 * @throws RemoteException If an unexpected RMI error occurs.
	 */
	public static SecurityContext newSecurityContext(SessionContextInterface sessionContext) throws RemoteException, ServiceException {
		// Both the key and the user come from the given session. The key is its entity key, and
		// the user is its own user context.
		return newSecurityContext(sessionContext, sessionContext.getUserContext());
	}
	/**
	 * Creates a new {@link com.ralnoro.svcs.authentication.client.SecurityContext} from the provided
	 * {@link com.ralnoro.services.user.UserContextInterface}. Note that the {@link com.ralnoro.svcs.authentication.client.SecurityContext#key}
	 * is obtained by calling {@link com.ralnoro.services.user.UserContextInterface#getSessionContext()} 
	 * followed by {@link com.ralnoro.services.session.SessionContextInterface#getEntityKey()}. If, on condition
	 * that there is no existing {@link com.ralnoro.services.session.SessionContextInterface}, then the 
	 * {@link com.ralnoro.svcs.authentication.client.SecurityContext} is not able to be created.
	 * @param userContext the {@link com.ralnoro.services.user.UserContextInterface} for which the
	 * {@link com.ralnoro.svcs.authentication.client.SecurityContext} will be built.
	 * @return A newly create {@link com.ralnoro.svcs.authentication.client.SecurityContext} instance that
	 * uniquely identifies the session so that it can be later retrieved.
	 * @throws ServiceException If an error in the service occurs.
	 * @throws RemoteException If an unexpected RMI error occurs.
	 */
	public static SecurityContext newSecurityContext(UserContextInterface userContext) throws RemoteException, ServiceException {
		// The session is taken from the user. If the user has no session, getEntityKey in the
		// builder throws a NullPointerException.
		return newSecurityContext( userContext.getSessionContext(), userContext );
	}
	
	/**
	 * This shared builder backs both public factory methods.
	 */
	private static SecurityContext newSecurityContext(SessionContextInterface sessionContext, UserContextInterface userContext) throws RemoteException, ServiceException {
		String key = sessionContext.getEntityKey();
		List roles = userContext.getRoles();
		List groups = userContext.getGroups();
		IdentityInterface identity = userContext.getPerson();
		String id = null;
		String name = null;
		// A metadata person takes precedence. The id is the person's name, and the display name
		// falls back to the description when it is null or blank, for example "  ".
		if (null != identity) {
			id = identity.getName();
			name = identity.getDisplayName();
			if (null == name || "".equals(name.trim())) {
				name = identity.getDescription();
			}
		} else {
			// Without a person identity, the user context's own unique id and name are used.
			id = userContext.getUniqueId();
			name = userContext.getName();
		}
		
		// The constructor arguments are in the order key, id, name, roles, groups.
		return new SecurityContext(key, id, name, roles, groups);
	}
	
}
