package com.ralnoro.svcs.authentication.helper;

import com.ralnoro.svcs.authentication.client.SecurityContext;

/**
 * A converter to allow for convenience when calling the {@link com.ralnoro.services.session.SessionContextInterface} from
 * a different server. Rather then creating the session from scratch each time a request is made for a 
 * session that was originated outside the local server, a cache should be used to query by {@link com.ralnoro.svcs.authentication.client.SecurityContext}
 * to see if a session for the requested {@link com.ralnoro.services.user.UserContextInterface} from 
 * the different server can be reused.
 * @see com.ralnoro.services.session.SessionContextInterface
 * @see com.ralnoro.services.user.UserContextInterface
 * @see com.ralnoro.svcs.authentication.client.SecurityContext
 */
public interface RemoteToLocalContextConverterInterface {

	/**
	 * Converts a {@link com.ralnoro.svcs.authentication.client.SecurityContext} for a session in a different server process
	 * into one for a local {@link com.ralnoro.services.session.SessionContextInterface} in the local server process.
	 * @param context The {@link com.ralnoro.svcs.authentication.client.SecurityContext} from the different server
	 *	 process.
	 * @return The {@link com.ralnoro.svcs.authentication.client.SecurityContext} of the local session.
	 */
	public abstract SecurityContext convert(SecurityContext context);

}
