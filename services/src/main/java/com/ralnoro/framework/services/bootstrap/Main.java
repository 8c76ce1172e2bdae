/*
 * Starts the services from a Spring XML context on the classpath, named by the sole argument or
 * defaulting to jps-context.xml. Entries of the context's systemProperties bean are copied into
 * JVM system properties, replacing and reporting any existing value. The first ServiceInitializer
 * bean found then supplies the version and start time for the banner and deploys the services.
 */
package com.ralnoro.framework.services.bootstrap;

import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class Main {

	private static final String SYSTEM_PROPERTIES = "systemProperties";
	
	private static final String DEFAULT_CONTEXT_LOCATION = "jps-context.xml";

	public static void main(String[] args) {
		String contextLocation;
		if (null==args || 0==args.length) {
			contextLocation = DEFAULT_CONTEXT_LOCATION;
		}
		else if (1 ==args.length) {
			contextLocation=args[0];
		}
		else {
			throw new IllegalArgumentException("Only a single argument, the classpath location of the context file, is permitted.");
		}

		// Building this context creates its non-lazy singleton beans, so those beans exist before
		// the system properties below are applied.
		ApplicationContext context = new ClassPathXmlApplicationContext(contextLocation);
		  Properties system = (Properties) context.getBean(SYSTEM_PROPERTIES);
		  if (null !=system) {
		    Iterator  it = system.keySet().iterator();
		    while (it.hasNext()) {
		      String next = (String)it.next();
		      String value = system.getProperty(next);
		      String current = System.getProperty(next);
		      if (null != current) {
		        System.out.println("Overriding existing system property, "+next+"="+current+" with the value "+value);
		      }
		      System.setProperty(next, value);
		    }
		  }
		Map beans = context.getBeansOfType(ServiceInitializer.class);
		// Takes whichever bean the map yields first; with no ServiceInitializer bean, next()
		// throws NoSuchElementException.
		ServiceInitializer si = (ServiceInitializer) beans.values().iterator().next();
		System.out.println();
		System.out.println("SAS Foundation Services - Remote Deployment");
		System.out.println("Version "+si.getVersion());
		System.out.println("Starting at " + si.getStartTime() + "...");
		System.out.println("Initializing ... ");
		si.deployServices();
		System.out.println();
		System.out.println("Services are deployed and running. Press CTRL-C to stop.");
		System.out.println();
	}
}
