package com.ralnoro.svcs.authentication.helper;

import static org.junit.Assert.*;

import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.services.session.SessionServiceInterface;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.services.user.UserServiceInterface;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class UserContextByNameFactoryBeanTest {
	private static UserServiceInterface users;
	private static SessionServiceInterface sessions;

	@BeforeClass
	public static void start() throws Exception {
		Platform.start();
		users = (UserServiceInterface) Platform.service(UserServiceInterface.class, false);
		sessions = (SessionServiceInterface) Platform.service(SessionServiceInterface.class, false);
	}

	@AfterClass
	public static void stop() throws Exception {
		Platform.stop();
	}

	private static UserContextInterface lookUp(String name) throws Exception {
		UserContextByNameFactoryBean bean = new UserContextByNameFactoryBean();
		bean.setUserService(users);
		bean.setSessionService(sessions);
		bean.setSecuredUser(users.newUser("service", "pw", "DefaultAuth"));
		bean.setName(name);
		bean.afterPropertiesSet();
		return (UserContextInterface) bean.getObject();
	}

	@Test
	public void returnsTheNamedUserWithASessionCreatingOneWhenItHasNone() throws Exception {
		UserContextInterface signedIn = users.newUser("asmith", "pw", "DefaultAuth");
		assertNull(signedIn.getSessionContext());

		assertSame(signedIn, lookUp("asmith"));
		SessionContextInterface session = signedIn.getSessionContext();
		assertSame(session, sessions.getSessionContext(session.getEntityKey()));
		assertTrue(session.isTimeoutDisabled());

		assertSame(session, lookUp("asmith").getSessionContext());
	}

	@Test(expected = IllegalStateException.class)
	public void anUnknownNameFails() throws Exception {
		lookUp("nobody");
	}
}
