package com.ralnoro.svcs.remoting.security;

import com.ralnoro.svcs.authentication.client.SecurityContext;
import com.ralnoro.svcs.authentication.client.SecurityContextHolder;
import com.ralnoro.svcs.remoting.Keys;
import com.ralnoro.svcs.remoting.RemoteInvocationProcessor;

import org.springframework.remoting.support.RemoteInvocation;

/**
 * Take the SecurityContext info from the request attributes, if present,
 * and put it in the SecurityContextHolder.
 * Clear it in finish, after the call.
 */
public class ServerRemoteInvocationSecurityProcessor implements RemoteInvocationProcessor {

  public ServerRemoteInvocationSecurityProcessor() {
    
  }
  
  public void process(RemoteInvocation ri){
    SecurityContext sc = (SecurityContext)ri.getAttribute(Keys.SECURITY_CONTEXT);
    if (null != sc){
      SecurityContextHolder.setSecurityContext(sc);
    }
  }
  
  /**
   * 
   * @see com.ralnoro.svcs.remoting.RemoteInvocationProcessor#finish(org.springframework.remoting.support.RemoteInvocation)
   */
  public void finish(RemoteInvocation ri){
    SecurityContextHolder.setSecurityContext(null);
  }

}
