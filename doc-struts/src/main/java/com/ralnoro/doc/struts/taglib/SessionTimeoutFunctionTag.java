/*
 * Writes a JavaScript function named sasdoc_onTimeout into the page when the tag starts, and the
 * tag emits no body. With renderHelpFunction set, the generated function passes the call on to the
 * function of the same name in the opener window's top frame; otherwise it sends the current
 * window to the session-timeout action URL.
 */
package com.ralnoro.doc.struts.taglib;

import com.ralnoro.doc.servlet.HelpContext;
import com.ralnoro.doc.struts.HttpHelpSession;
import com.ralnoro.util.Strings;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Collections;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;

/**
 * This class generates a JavaScript function used to handle session timeout.
 */

public class SessionTimeoutFunctionTag extends SASDocBaseTag {
	// Note: If you're changing the state of this class, make sure you
	// increment the serialVersionUID.
	private static final long serialVersionUID = 4950221011212266199L;

	public static final String RB_KEY = "SessionTimeoutFunctionTag.";
	
	/**
	 * Set from the tag attribute; the default of false makes the page redirect itself rather than
	 * call its opener.
	 */
	private boolean renderHelpFunction = false;
	
	public boolean getRenderHelpFunction() {
		return renderHelpFunction;
	}
	
	public void setRenderHelpFunction(boolean b) {
		renderHelpFunction = b;
	}

	/**
	 * Generate the output for this tag.
	 * 
	 * @exception JspException
	 *                if a processing error occurs.
	 */
	public int doStartTag() throws JspException {
		JspWriter out = pageContext.getOut();
		// The help session is fetched outside the try block so that its locale is still available
		// for the error message if rendering fails.
		HttpHelpSession helpSession = HelpContext.getHelpSession((HttpServletRequest) pageContext.getRequest());
		try {
			renderTimeoutFunction(out, helpSession);
		} catch (Exception e) {
			// Any failure, such as an I/O error on the writer or an encoding error while building
			// the URL, is rethrown as a JspException with a localized message and the cause
			// attached.
			throw new JspException(RB.getStringResource(RB_KEY, "failed.log", helpSession.getLocale()), e);
		}
		return SKIP_BODY;
	}
	
	private void renderTimeoutFunction(JspWriter out, HttpHelpSession helpSession) throws IOException {
		out.println("function sasdoc_onTimeout() {");	
		if (renderHelpFunction) {
			out.println("window.opener.top.sasdoc_onTimeout();");
		} else {
			StringBuilder windowLocationHref = new StringBuilder("window.location.href = '");
			// The URL is escaped for JavaScript because it sits inside a single-quoted string
			// literal in the generated code.
			windowLocationHref.append(Strings.escapeForJavaScript(constructSessionTimeoutActionUrl()));
			windowLocationHref.append("';");
			out.println(windowLocationHref.toString());
		}
		out.println("}");
	}
	
	private String constructSessionTimeoutActionUrl() throws UnsupportedEncodingException {
		return constructBaseActionUrl("/ui/sessionTimeout", Collections.EMPTY_MAP);
	}
}
