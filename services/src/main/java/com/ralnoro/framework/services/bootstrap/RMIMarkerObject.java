package com.ralnoro.framework.services.bootstrap;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

/**
 * The marker SASRemoteServices binds in the RMI registry once the services are deployed. It
 * carries no methods: being bound and exported is its whole meaning, and the export keeps the
 * process alive.
 */
public class RMIMarkerObject extends UnicastRemoteObject {

  private static final long serialVersionUID = 1L;

  public RMIMarkerObject() throws RemoteException {
    super();
  }
}
