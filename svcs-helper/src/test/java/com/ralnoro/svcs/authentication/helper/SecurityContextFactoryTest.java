/*
 * Tests how SecurityContextFactory and SecurityContextFactoryBean turn a user into a
 * SecurityContext. The context's key is the entity key of the user's session, and its id, name,
 * roles and groups come from the user's data. contextOf wires the factory bean into a fresh Spring
 * context with the user as a named singleton, so factory failures surface as BeanCreationException
 * when the context refreshes. A user with no display name falls back to user id at domain for the
 * id and to the bare user id for the name.
 */
package com.ralnoro.svcs.authentication.helper;

import static org.junit.Assert.*;

import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.svcs.authentication.client.SecurityContext;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.springframework.beans.factory.BeanCreationException;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.context.support.GenericApplicationContext;

public class SecurityContextFactoryTest extends Platform {
	private static Object contextOf(UserContextInterface user) {
		GenericApplicationContext context = new GenericApplicationContext();
		// The user is registered as a ready-made singleton so that the bean definition can
		// reference it by name through the user property.
		context.getBeanFactory().registerSingleton("theUser", user);
		context.registerBeanDefinition("securityContext", BeanDefinitionBuilder
				.rootBeanDefinition(SecurityContextFactoryBean.class).addPropertyReference("user", "theUser").getBeanDefinition());
		// Refresh creates the non-lazy singleton at once, so a failure inside the factory bean is
		// thrown here rather than at getBean.
		context.refresh();
		return context.getBean("securityContext");
	}

	@Test
	public void factoryBeanBuildsTheContextOfTheUsersSessionFromItsPerson() throws Exception {
		UserContextInterface user = users.newUser("jdoe", "secret", "DefaultAuth");
		// The session must exist before the factory bean runs; the last test shows that a user
		// without one fails the context.
		SessionContextInterface session = sessions.newSessionContext(user);

		SecurityContext context = (SecurityContext) contextOf(user);
		// The context key is the session's entity key, so looking the key up in the session
		// service finds this session.
		assertEquals(session.getEntityKey(), context.getKey());
		assertEquals("doe.john", context.getId());
		assertEquals("John Doe", context.getName());
		assertEquals(Collections.singletonList("Administrators"), context.getRoles());
		assertEquals(Collections.singletonList("Users"), context.getGroups());
	}

	@Test
	public void namesComeFromTheDescriptionOrTheUserWhenThePersonHasNoDisplayName() throws Exception {
		UserContextInterface ann = users.newUser("asmith", "pw", "DefaultAuth");
		sessions.newSessionContext(ann);
		// Uses the overload that takes the user rather than the session, after a session has been
		// created for it.
		SecurityContext context = SecurityContextFactory.newSecurityContext(ann);
		assertEquals(Arrays.asList(new String[] {"smith.ann", "Ann Smith"}), Arrays.asList(new String[] {context.getId(), context.getName()}));

		UserContextInterface service = users.newUser("service", "pw", "DefaultAuth");
		context = SecurityContextFactory.newSecurityContext(sessions.newSessionContext(service));
		// The service user has no display name, so the id becomes user id at domain, here
		// service@DefaultAuth, and the name becomes the user id, service.
		assertEquals(Arrays.asList(new String[] {"service@DefaultAuth", "service"}), Arrays.asList(new String[] {context.getId(), context.getName()}));
	}

	@Test
	public void factoryBeanWithoutASessionFailsTheContext() throws Exception {
		try {
			// No session is created for this user, which is the case under test.
			contextOf(users.newUser("service", "pw", "DefaultAuth"));
			fail("a user without a session gives no security context");
		} catch (BeanCreationException expected) {
			// Spring wraps the factory bean's IllegalStateException as the cause of the
			// BeanCreationException that refresh throws.
			assertTrue(expected.getCause() instanceof IllegalStateException);
		}
	}
}
