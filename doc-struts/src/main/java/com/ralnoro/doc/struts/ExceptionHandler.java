package com.ralnoro.doc.struts;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.config.ExceptionConfig;

/**
 * Extended version of the Struts exception handler.
 */
public class ExceptionHandler extends org.apache.struts.action.ExceptionHandler {

  /**
   * The common-logging logging instance.
   */
  private static Log log = LogFactory.getLog(ExceptionHandler.class);

  /* ***********************************************************************
   * Business methods.
   *************************************************************************/

  /**
   * Handle the exception.
   *
   * @param ex
   *        the exception to handle.
   * @param ae
   *        the exception configuration.
   * @param mapping
   *        the action mapping.
   * @param formInstance
   *        the form for this action.
   * @param request
   *        the current request.
   * @param response
   *        the current response.
   * @return the action forward
   * @throws javax.servlet.ServletException
   *         if an error occurs
   */
  public ActionForward execute(final Exception ex, final
      ExceptionConfig ae, final ActionMapping mapping, final ActionForm
      formInstance, final HttpServletRequest request, final
      HttpServletResponse response) throws ServletException {

    // Log the fact that an exception occurred.
    if (log.isErrorEnabled()) {
      // Logged before delegating, so the exception and its stack trace are recorded even when
      // super.execute itself throws a ServletException. The isErrorEnabled guard skips the
      // resource bundle lookup when error logging is off.
      log.error(RB.getStringResource(
          "ExceptionHandler.an.exception.occurred.log"), ex);
    }

    // Call the super method.
    return (super.execute(ex, ae, mapping, formInstance, request, response));
  }

  /**
   * Store the exception as an ActionMessage object. This implementation calls
   * the super implementation.
   */
  protected void storeException(final HttpServletRequest request,
      final String property, final ActionMessage error,
      final ActionForward forward, final String scope) {
    // Pure delegation. Struts stores the ActionMessage in request or session scope according to
    // the scope argument; any change to where or how messages are stored belongs here, without
    // touching execute.
    super.storeException(request, property, error, forward, scope);
  }
}
