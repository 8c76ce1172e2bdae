/*
 * Tests UserContextFactoryBean, which signs a user in from a user id, password and domain. The
 * user gets a session flagged as a system user, with its timeout disabled. The helper builds one
 * Spring context per case, and its refresh creates the bean, so bad credentials fail as
 * BeanCreationException. Closing the context removes both the user and its session from the
 * services.
 */
package com.ralnoro.svcs.authentication.helper;

import static org.junit.Assert.*;

import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.services.user.UserContextInterface;

import org.junit.Test;
import org.springframework.beans.factory.BeanCreationException;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.context.support.GenericApplicationContext;

public class UserContextFactoryBeanTest extends Platform {
	private static GenericApplicationContext context(String userid, String password, String domain) {
		GenericApplicationContext context = new GenericApplicationContext();
		// The inherited services are registered as singletons so the bean definition can wire them
		// by reference.
		context.getBeanFactory().registerSingleton("userService", users);
		context.getBeanFactory().registerSingleton("sessionService", sessions);
		context.registerBeanDefinition("user", BeanDefinitionBuilder.rootBeanDefinition(UserContextFactoryBean.class)
				.addPropertyReference("userService", "userService").addPropertyReference("sessionService", "sessionService")
				.addPropertyValue("userid", userid).addPropertyValue("password", password).addPropertyValue("domain", domain)
				.getBeanDefinition());
		context.refresh();
		return context;
	}

	@Test
	public void signsInWithASystemSessionAndEndsTheUserOnClose() throws Exception {
		GenericApplicationContext context = context("jdoe", "secret", "DefaultAuth");
		UserContextInterface user = (UserContextInterface) context.getBean("user");
		SessionContextInterface session = user.getSessionContext();
		// The session attribute that flags a system user holds Boolean.TRUE, not just any value.
		assertEquals(Boolean.TRUE, session.getAttribute("__sas__system__user__"));
		assertTrue(session.isTimeoutDisabled());
		assertSame(session, sessions.getSessionContext(session.getEntityKey()));
		assertSame(user, users.getUser(null, "jdoe"));

		// Closing the context destroys the singleton factory bean, which signs the user out and
		// ends its session.
		context.close();
		assertNull(users.getUser(null, "jdoe"));
		assertNull(sessions.getSessionContext(session.getEntityKey()));
	}

	@Test
	public void missingOrWrongCredentialsFailTheContext() throws Exception {
		// Each row spoils one credential: null user id, empty password, null domain and wrong
		// password, in that order.
		String[][] credentials = {{null, "secret", "DefaultAuth"}, {"jdoe", "", "DefaultAuth"},
				{"jdoe", "secret", null}, {"jdoe", "wrong", "DefaultAuth"}};
		for (int i = 0; i < credentials.length; i++) {
			try {
				context(credentials[i][0], credentials[i][1], credentials[i][2]);
				// Reaching this line means the context refreshed with bad credentials; the message
				// names the row that signed in.
				fail("signed in with " + java.util.Arrays.asList(credentials[i]));
			} catch (BeanCreationException expected) {
			}
		}
		// None of the failed attempts leaves the user signed in with the user service.
		assertNull(users.getUser(null, "jdoe"));
	}
}
