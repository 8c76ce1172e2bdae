/*
 * Renders the queued Struts error messages as a box the user can close, with the text in the help
 * session's locale. doStartTag collects the messages through retrieveStrutsErrorMessages and
 * formats them into one string. When that string is longer than one character, it passes the text
 * to renderErrorMessageBox, which adds a close link and delegates the markup to
 * renderBaseErrorMessageBox. The tag body is never evaluated.
 */
package com.ralnoro.doc.struts.taglib;

import com.ralnoro.doc.servlet.HelpContext;
import com.ralnoro.doc.struts.HttpHelpSession;
import com.ralnoro.doc.struts.util.Messages;

import java.io.IOException;
import java.util.Iterator;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;

import org.apache.struts.Globals;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;
import org.apache.struts.taglib.TagUtils;

/**
 * Renders an error message box.
 */
public class ErrorMessageTag extends SASDocBaseTag {

  /** serial version UID */
  private static final long serialVersionUID = -4124893301573480443L;

  /** our resource bundle key */
  public static final String RB_KEY = "ErrorMessageTag."; //$NON-NLS-1$

  /** {@inheritDoc} */
  public int doStartTag() throws JspException {

    HttpHelpSession helpSession = HelpContext.getHelpSession((HttpServletRequest) pageContext.getRequest());
    // error messages are resolved against the help session's locale
    String errorMessage = formatMessages(retrieveStrutsErrorMessages(helpSession.getLocale()).getErrors());

    JspWriter out = pageContext.getOut();
    // An empty or single-character formatted string produces no output, so the box is written only
    // when there is more text than that.
    if (errorMessage.length() > 1) {
      try {
        renderErrorMessageBox(out, helpSession.getTheme(), errorMessage, helpSession.getLocale());
      } catch (Exception e) {
        // Any failure while writing, not only IOException, is wrapped in a JspException carrying
        // the localized failed.log text.
        throw new JspException(RB.getStringResource(RB_KEY, "failed.log", helpSession.getLocale()), e); //$NON-NLS-1$
      }
    }

    return SKIP_BODY;

  }

  /**
   * Retrieves the SASDoc Struts error messages.
   */
  private Messages retrieveStrutsErrorMessages(Locale locale) throws JspException {

    Messages messages = new Messages();

    try {
      ActionMessages strutsErrors = TagUtils.getInstance().getActionMessages(pageContext, Globals.ERROR_KEY);
      // The locale is stored in the HTTP session under Globals.LOCALE_KEY plus the NMTOKEN form of
      // the help context. That key is then passed as the locale attribute to TagUtils.message, so
      // each message key resolves in the help session's locale, and the suffix keeps help contexts
      // that share one session apart.
      StringBuffer tempSessionLocaleKey = new StringBuffer(Globals.LOCALE_KEY);
      tempSessionLocaleKey.append(HelpContext.getHelpContextAsNMTOKEN(pageContext.getRequest()));
      pageContext.getSession().setAttribute(tempSessionLocaleKey.toString(), locale);
      // With no errors queued, an empty Messages object is returned.
      if (strutsErrors != null && (!strutsErrors.isEmpty())) {
        Iterator errorIterator = strutsErrors.get();
        ActionMessage error;
        while (errorIterator.hasNext()) {
          error = (ActionMessage) errorIterator.next();
          messages.addError(
            TagUtils.getInstance().message(
              pageContext,
              null,
              tempSessionLocaleKey.toString(),
              error.getKey(),
              error.getValues()));
        }
      }
      // Setting the attribute to null removes it, so the temporary locale entry is gone after the
      // lookup succeeds.
      pageContext.getSession().setAttribute(tempSessionLocaleKey.toString(), null);
    } catch (JspException jspe) {
      throw new JspException(RB.getStringResource(RB_KEY, "failed.log", locale), jspe); //$NON-NLS-1$
    }

    return messages;

  }

  /**
   * Renders a message box to the end user.
   */
  private void renderErrorMessageBox(JspWriter out, String theme, String errorMessage, Locale locale) throws IOException {

    String messageBoxId = "GeneralErrorMessage"; //$NON-NLS-1$
    // The onclick hides the element whose id is GeneralErrorMessage and returns false so the #
    // href is not followed; this id must match the one passed to renderBaseErrorMessageBox.
    StringBuffer messageBoxHref =
      new StringBuffer("<a onclick=\"document.getElementById('"); //$NON-NLS-1$
    messageBoxHref.append(messageBoxId);
    messageBoxHref.append("').style.display='none'; return false;\" href=\"#\">"); //$NON-NLS-1$
    renderBaseErrorMessageBox(out, messageBoxId, null, messageBoxHref.toString(), theme, errorMessage, locale);

  }

}
