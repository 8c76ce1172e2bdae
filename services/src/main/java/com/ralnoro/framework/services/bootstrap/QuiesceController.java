package com.ralnoro.framework.services.bootstrap;

/**
 * Quiesces and resumes the services of a running deployment. Quiescer calls the first bean of
 * this type found in its context.
 */
public interface QuiesceController {

  /**
   * Stops the deployed services; the process that hosts them keeps running.
   */
  void quiesce() throws Exception;

  /**
   * Starts the services again after quiesce.
   */
  void resume() throws Exception;
}
