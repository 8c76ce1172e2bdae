package com.ralnoro.svcs.remoting.httpinvoker;

import com.ralnoro.svcs.remoting.RemoteInvocationAttributeResult;
import com.ralnoro.svcs.remoting.RemoteInvocationResultProcessor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.remoting.httpinvoker.HttpInvokerServiceExporter;
import org.springframework.remoting.support.RemoteInvocation;
import org.springframework.remoting.support.RemoteInvocationResult;

/**
 * Hook to be able to gracefully
 * (and efficiently) allow post processing on the remote invocation result.
 * This implementation wraps the result in a RemoteInvocationAttributeResult
 * if (and only if) a non-empty RemoteInvocationResultProcessor
 * list exists.
 *
 */
public class PostProcessingHttpInvokerServiceExporter extends HttpInvokerServiceExporter{

  private static final Logger logger = Logger.getLogger(PostProcessingHttpInvokerServiceExporter.class);
  
  private List postProcessors = new ArrayList();
  
  /**
   * Called when the service is created.
   */
  public PostProcessingHttpInvokerServiceExporter() {
    super();
  }

  /**
   * Sets the list of result post processors, removing any entry that is
   * not a RemoteInvocationResultProcessor.
   * @param processors list of remote invocation result processors
   */
  public void setPostProcessors(List processors){
    this.postProcessors = processors;
    for(Iterator i = postProcessors.iterator(); i.hasNext();){
      Object o = i.next();
      if (!(o instanceof RemoteInvocationResultProcessor)){
        i.remove();
        if (logger.isInfoEnabled())
          logger.info("Removing invalid object from collaboration list, " + o);
      }
    }
  }

  
  /**
   * Perform an invocation and post process (if neccessary) the result.
   * @see org.springframework.remoting.httpinvoker.HttpInvokerServiceExporter#invokeAndCreateResult(org.springframework.remoting.support.RemoteInvocation, java.lang.Object)
   */
  protected RemoteInvocationResult invokeAndCreateResult(RemoteInvocation ri,
      Object target) {
    RemoteInvocationResult rir = super.invokeAndCreateResult(ri, target);
    if (postProcessors.isEmpty()) 
      return rir;  // Do a quick optimization, no post processor so don't bother convert
    
    RemoteInvocationAttributeResult riar = new RemoteInvocationAttributeResult(rir);
    
    for(Iterator i = postProcessors.iterator(); i.hasNext();){
      RemoteInvocationResultProcessor rirv = (RemoteInvocationResultProcessor) i.next();
      rirv.process(riar);
    }
    
    return riar;
  }


}
