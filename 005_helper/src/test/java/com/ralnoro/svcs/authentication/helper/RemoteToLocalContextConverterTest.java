package com.ralnoro.svcs.authentication.helper;

import static org.junit.Assert.*;

import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.services.session.SessionServiceInterface;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.services.user.UserServiceInterface;
import com.ralnoro.svcs.authentication.client.SecurityContext;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class RemoteToLocalContextConverterTest {

	@BeforeClass
	public static void start() throws Exception {
		Platform.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		Platform.stop();
	}

	@Test
	public void convertsReusesRebuildsAndEndsWithTheRemoteSession() throws Exception {
		UserServiceInterface remoteUsers = (UserServiceInterface) Platform.service(UserServiceInterface.class, true);
		SessionServiceInterface remoteSessions = (SessionServiceInterface) Platform.service(SessionServiceInterface.class, true);
		UserServiceInterface localUsers = (UserServiceInterface) Platform.service(UserServiceInterface.class, false);
		SessionServiceInterface localSessions = (SessionServiceInterface) Platform.service(SessionServiceInterface.class, false);
		SessionContextInterface remoteSession = remoteSessions.newSessionContext(remoteUsers.newUser("jdoe", "secret", "DefaultAuth"));
		SecurityContext remote = SecurityContextFactory.newSecurityContext(remoteSession);

		RemoteToLocalContextConverter converter = new RemoteToLocalContextConverter();
		converter.setRemoteSessionService(remoteSessions);
		converter.setLocalSessionService(localSessions);
		converter.setLocalUserService(localUsers);
		converter.setSecuredUser(remoteUsers.newUser("service", "pw", "DefaultAuth"));

		SecurityContext local = converter.convert(remote);
		SessionContextInterface localSession = localSessions.getSessionContext(local.getKey());
		assertNull(remoteSessions.getSessionContext(local.getKey()));
		UserContextInterface localUser = localSession.getUserContext();
		assertSame(localUser, localUsers.getUser(null, "jdoe"));
		assertEquals("John Doe", local.getName());
		assertEquals(remote.getRoles(), local.getRoles());
		assertSame(local, converter.convert(remote));

		localSession.destroy();
		SecurityContext rebuilt = converter.convert(remote);
		assertFalse(rebuilt.getKey().equals(local.getKey()));
		SessionContextInterface rebuiltSession = localSessions.getSessionContext(rebuilt.getKey());
		assertNotNull(rebuiltSession);

		remoteSession.destroy();
		assertNull(localSessions.getSessionContext(rebuilt.getKey()));
		assertTrue(rebuiltSession.isDestroyPending());
	}
}
