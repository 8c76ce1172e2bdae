package com.ralnoro.framework.services.bootstrap;

import com.ralnoro.services.deployment.PlatformServices;

/**
 * The QuiesceController of the process started by Main: quiesce terminates the platform services
 * deployed in this JVM, resume starts them again from the configuration they were deployed with.
 * jps-context.xml exports it over RMI so that Quiescer can reach it.
 */
public class ServicesQuiesceController implements QuiesceController {

  public void quiesce() throws Exception {
    PlatformServices.terminateServices();
    System.out.println("Services are quiesced.");
  }

  public void resume() throws Exception {
    PlatformServices.startServices();
    System.out.println("Services are resumed.");
  }
}
