package com.ralnoro.doc.webapp;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.core.Ordered;
import org.springframework.web.servlet.HandlerExceptionResolver;
import org.springframework.web.servlet.ModelAndView;

/**
 * MessageClearingExceptionResolver Class. 
 * 
 * This is an attempt to clear the actual exception from the response in the 
 * case that an exception is thrown (and propagates up) from a request handler 
 * and return an actual error.
 * 
 * Without using exceptionresolvers the trouble here is that the exception will
 * exit the entire stack in doDispatch() in the DispatcherServlet and 
 * sendError() will never be called!
 */
public class MessageClearingExceptionResolver 
  implements HandlerExceptionResolver, Ordered
{	
  private static final Logger LOG = Logger.getLogger(MessageClearingExceptionResolver.class);
  /**
   * Integer.MAX_VALUE is the lowest precedence, so every other resolver gets the exception first.
   */
  private int order = Integer.MAX_VALUE;
  
  /**
   * Sets order.
   *
   * @param order order.
   */
  public void setOrder(int order) {
    this.order = order;
  }
  
  /**
   * Gets order.
   *
   * @return order order.
   */
  public int getOrder() {
    return order;
  }
  
  /**
   * Resolves the exception.
   * 
   * @param request request.
   * @param response response.
   * @param handler handler.
   * @param ex ex
   *
   * @return the MAV
   */
  public ModelAndView resolveException(HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex) 
  {
    // NOTE: sendError() has the effect of committing the response and losing its content,
    // if any has been written to the response.
    ModelAndView mav = null;
    LOG.debug("Resolving exception and rethrowing as RuntimeException to hide details.", ex);
    try {
      // Only a generic message reaches the client; the exception detail goes to the debug log
      // only.
      response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Unexpected error encountered processing request. Contact your administrator.");
      // A non-null, empty ModelAndView tells the dispatcher the exception is handled and no view
      // is rendered. The null returned when sendError fails lets the exception continue on.
      mav = new ModelAndView();
    } catch (IOException e) {
      LOG.warn("Unexepected IOException encountered sending HTTP 500 status on response.", e);
    }
    return mav;
  }
 
}
