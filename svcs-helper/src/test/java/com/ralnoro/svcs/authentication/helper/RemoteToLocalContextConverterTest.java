/*
 * Checks that RemoteToLocalContextConverter turns a security context built from a session of the
 * remote session service into one backed by a new session of the local services, for the same
 * user. While that local session lives, converting again returns the same context. Destroying the
 * local session makes the next conversion build a new one. Destroying the remote session then ends
 * the local one as well.
 */
package com.ralnoro.svcs.authentication.helper;

import static org.junit.Assert.*;

import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.services.session.SessionServiceInterface;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.services.user.UserServiceInterface;
import com.ralnoro.svcs.authentication.client.SecurityContext;

import org.junit.Test;

public class RemoteToLocalContextConverterTest extends Platform {

	@Test
	public void convertsReusesRebuildsAndEndsWithTheRemoteSession() throws Exception {
		UserServiceInterface remoteUsers = (UserServiceInterface) service(UserServiceInterface.class, true);
		SessionServiceInterface remoteSessions = (SessionServiceInterface) service(SessionServiceInterface.class, true);
		SessionContextInterface remoteSession = remoteSessions.newSessionContext(remoteUsers.newUser("jdoe", "secret", "DefaultAuth"));
		SecurityContext remote = SecurityContextFactory.newSecurityContext(remoteSession);

		// The converter takes the remote session service, the local session and user services, and
		// a secured user; the conversions below use all four.
		RemoteToLocalContextConverter converter = new RemoteToLocalContextConverter();
		converter.setRemoteSessionService(remoteSessions);
		converter.setLocalSessionService(sessions);
		converter.setLocalUserService(users);
		converter.setSecuredUser(remoteUsers.newUser("service", "pw", "DefaultAuth"));

		SecurityContext local = converter.convert(remote);
		SessionContextInterface localSession = sessions.getSessionContext(local.getKey());
		// The converted key is found only in the local session service and not in the remote one,
		// so the two services keep separate session tables.
		assertNull(remoteSessions.getSessionContext(local.getKey()));
		UserContextInterface localUser = localSession.getUserContext();
		// The local session belongs to the local user service's own user with the same user id,
		// not to the remote user object.
		assertSame(localUser, users.getUser(null, "jdoe"));
		assertEquals("John Doe", local.getName());
		assertEquals(remote.getRoles(), local.getRoles());
		// A second convert of the same remote context yields the identical object, so a cached
		// conversion is reused while its local session lives.
		assertSame(local, converter.convert(remote));

		localSession.destroy();
		// Once the local session is gone, the converter does not hand back the stale context but
		// builds a context over a new local session with a new key.
		SecurityContext rebuilt = converter.convert(remote);
		assertFalse(rebuilt.getKey().equals(local.getKey()));
		SessionContextInterface rebuiltSession = sessions.getSessionContext(rebuilt.getKey());
		assertNotNull(rebuiltSession);

		// Ending the remote session reaches the local session it was converted into: the rebuilt
		// session is marked destroy-pending and can no longer be found by its key.
		remoteSession.destroy();
		assertNull(sessions.getSessionContext(rebuilt.getKey()));
		assertTrue(rebuiltSession.isDestroyPending());
	}
}
