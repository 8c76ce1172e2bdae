/*
 * Command-line tool that loads quiescer-config.xml from the classpath and calls quiesce or resume
 * on the first QuiesceController bean, according to its first argument. Any Throwable is logged
 * and exits the JVM with status -1; otherwise it exits with 0, including after printing usage.
 */
package com.ralnoro.framework.services.bootstrap;

import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class Quiescer {

	
 private static final String RESUME_COMMAND="resume";
 private static final String QUIESCE_COMMAND="quiesce";
 private static final Logger logger = Logger.getLogger(Quiescer.class);
	
  public static void main(String[] args) {
    try {
      if (logger.isInfoEnabled()) {
        logger.info("Beginning quiescer processing...");
      }
  
      // With no argument, usage is printed and the JVM exits before the context is loaded.
      if (args.length < 1) {
    	usage();
        System.exit(0);
      }
     
  	ClassPathXmlApplicationContext ctx = new ClassPathXmlApplicationContext("quiescer-config.xml");
  	Map beans = ctx.getBeansOfType(QuiesceController.class);
  	if (beans.size() >1) {
  		if (logger.isInfoEnabled()) {
  			logger.info("Found more than one quiesce controller. Only the first one will be invoked.");
  		}
  	}
  	QuiesceController controller = (QuiesceController)beans.values().iterator().next();
  	String argument = args[0];
  	if (QUIESCE_COMMAND.equals(argument)) {
  		controller.quiesce();
  	}
  	else if (RESUME_COMMAND.equals(argument)) {
  		controller.resume();
  	}
  	else {
  		// An unknown command prints usage but still falls through to exit status 0.
  		usage();
  	}
  	}catch(Throwable t) {
  		logger.error(t.getMessage(), t);
  		System.exit(-1);
  	}          
	System.exit(0);
  }
  
  private static void usage() {
	  System.out.println("Usage: ");
	  System.out.println("\tQuiescer quiesce|resume");
  }

}
