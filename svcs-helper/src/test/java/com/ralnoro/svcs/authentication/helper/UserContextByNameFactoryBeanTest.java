/*
 * Tests UserContextByNameFactoryBean, which finds a user of the user service by name and makes
 * sure it has a session. lookUp builds a new bean on each call, with a service user as the secured
 * user. Two calls in a row therefore show that an existing session is reused and not replaced.
 */
package com.ralnoro.svcs.authentication.helper;

import static org.junit.Assert.*;

import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.services.user.UserContextInterface;

import org.junit.Test;

public class UserContextByNameFactoryBeanTest extends Platform {
	private static UserContextInterface lookUp(String name) throws Exception {
		UserContextByNameFactoryBean bean = new UserContextByNameFactoryBean();
		bean.setUserService(users);
		bean.setSessionService(sessions);
		bean.setSecuredUser(users.newUser("service", "pw", "DefaultAuth"));
		bean.setName(name);
		// afterPropertiesSet runs before getObject, as a Spring container would call them.
		bean.afterPropertiesSet();
		return (UserContextInterface) bean.getObject();
	}

	@Test
	public void returnsTheNamedUserWithASessionCreatingOneWhenItHasNone() throws Exception {
		UserContextInterface signedIn = users.newUser("asmith", "pw", "DefaultAuth");
		// The user starts without a session, so the first look-up has to create one.
		assertNull(signedIn.getSessionContext());

		assertSame(signedIn, lookUp("asmith"));
		SessionContextInterface session = signedIn.getSessionContext();
		assertSame(session, sessions.getSessionContext(session.getEntityKey()));
		assertTrue(session.isTimeoutDisabled());

		// A second, separate bean finds the session the first one created and keeps it.
		assertSame(session, lookUp("asmith").getSessionContext());
	}

	@Test(expected = IllegalStateException.class)
	public void anUnknownNameFails() throws Exception {
		// No user of that name exists, so the look-up throws IllegalStateException.
		lookUp("nobody");
	}
}
