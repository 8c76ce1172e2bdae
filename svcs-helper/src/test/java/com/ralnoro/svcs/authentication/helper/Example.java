/*
 * Starts both sets of platform services and puts them into a Spring context next to the bean
 * definitions of example.xml, then prints what the beans hold. After refresh, each bean is read by
 * name. The remote part signs a user in directly through the remote services and hands its
 * security context to the converter bean. The context is closed and the services terminated at the
 * end.
 */
package com.ralnoro.svcs.authentication.helper;

import com.ralnoro.services.deployment.PlatformServices;
import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.services.session.SessionServiceInterface;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.services.user.UserServiceInterface;
import com.ralnoro.svcs.authentication.client.SecurityContext;

import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.core.io.ClassPathResource;

/**
 * The helpers as an application wires them (example.xml), over the platform services started from the
 * sample repository: the local services and the remotely accessible ones. It prints the signed-in user
 * with its system session, a user found by name, the security context, and the local context that a
 * remote user's context converts to.
 */
public class Example {

	public static void main(String[] args) throws Exception {
		// start also sets Platform.users and Platform.sessions to the local services, which are
		// registered as beans below, so it has to run first.
		Platform.start("metadata/sample-repository.xml");
		// With true, Platform.service asks discovery for the service whose remotely accessible
		// attribute is true, that is, one of the remote set.
		UserServiceInterface remoteUsers = (UserServiceInterface) Platform.service(UserServiceInterface.class, true);
		SessionServiceInterface remoteSessions = (SessionServiceInterface) Platform.service(SessionServiceInterface.class, true);
		GenericApplicationContext context = new GenericApplicationContext();
		context.getBeanFactory().registerSingleton("localUserService", Platform.users);
		context.getBeanFactory().registerSingleton("localSessionService", Platform.sessions);
		context.getBeanFactory().registerSingleton("remoteUserService", remoteUsers);
		context.getBeanFactory().registerSingleton("remoteSessionService", remoteSessions);
		// The four services are registered before the definitions are loaded and the context
		// refreshed, so they already exist when refresh creates the beans of example.xml.
		new XmlBeanDefinitionReader(context).loadBeanDefinitions(new ClassPathResource("example.xml", Example.class));
		context.refresh();
		try {
			UserContextInterface user = (UserContextInterface) context.getBean("serviceUser");
			SessionContextInterface session = user.getSessionContext();
			// ExampleTest expects this line to end in "(system user true, timeout disabled true)".
			System.out.println("signed in:      " + user.getName() + ", system session " + session.getEntityKey()
					+ " (system user " + session.getAttribute("__sas__system__user__") + ", timeout disabled " + session.isTimeoutDisabled() + ")");
			UserContextInterface byName = (UserContextInterface) context.getBean("jdbcUser");
			System.out.println("found by name:  " + byName.getName() + ", session " + byName.getSessionContext().getEntityKey());
			System.out.println("security:       " + context.getBean("securityContext"));

			// The remote user service signs publisher in to the DefaultAuth domain, and the remote
			// session service opens a session for that user. The test expects the converted
			// context to show id publisher@DefaultAuth and name publisher.
			SessionContextInterface remoteSession = remoteSessions.newSessionContext(remoteUsers.newUser("publisher", "publisher", "DefaultAuth"));
			SecurityContext remote = SecurityContextFactory.newSecurityContext(remoteSession);
			System.out.println("remote:         " + remote);
			System.out.println("converted:      " + ((RemoteToLocalContextConverterInterface) context.getBean("converter")).convert(remote));
		} finally {
			context.close();
			PlatformServices.terminateServices();
		}
	}
}
