package com.ralnoro.svcs.remoting.security;

import com.ralnoro.svcs.authentication.client.SecurityContext;
import com.ralnoro.svcs.authentication.client.SecurityContextHolder;
import com.ralnoro.svcs.remoting.Keys;
import com.ralnoro.svcs.remoting.RemoteInvocationProcessor;

import org.springframework.remoting.support.RemoteInvocation;

/**
 * Add the current thread's SecurityContext info to the request attributes.
 *
 */
public class ClientRemoteInvocationSecurityProcessor implements RemoteInvocationProcessor {

  public ClientRemoteInvocationSecurityProcessor() {
    
  }
  
  public void process(RemoteInvocation ri){
    SecurityContext sc = SecurityContextHolder.getSecurityContext();
    ri.addAttribute(Keys.SECURITY_CONTEXT, sc);
  }
  
  /**
   * The server side will set to null.
   * @see com.ralnoro.svcs.remoting.RemoteInvocationProcessor#finish(org.springframework.remoting.support.RemoteInvocation)
   */
  public void finish(RemoteInvocation ri){
    
  }
}
