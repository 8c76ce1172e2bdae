package com.ralnoro.doc.servlet.compatibility;

import com.ralnoro.doc.servlet.QuickHelp;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Implements parameters processing for the {@code getdoc} compatibility servlet.
 */
public class GetDoc extends BaseCompatibilityServlet {
	
	private static final long serialVersionUID = 3689064028362192691L;

	/**
	 * processParameters. All incoming URL Parameters are ignored except <br> {@code _bodyOnly} and
	 * {@code _hrefJsWrapper}, which are passed along to the request.
	 */
	protected void processParameters(HttpServletRequest request, Map parameters, StringBuffer errors) {

		// Only "true" (any case) turns on body-only mode. Any other value, or none, forwards
		// nothing.
		boolean bodyOnly = "true".equalsIgnoreCase(request.getParameter("_bodyOnly"));
		String hrefJsWrapper = request.getParameter("_hrefJsWrapper");

		// At this time these are the only parameters we are interested in passing along.
		if (bodyOnly) {
			parameters.put(QuickHelp.BODY_ONLY_PARAM, "true");

			// The wrapper is forwarded only together with bodyOnly, and under the key
			// "hrefJavascriptWrapper".
			if (hrefJsWrapper != null) {
				parameters.put(QuickHelp.HREF_JS_WRAPPER_PARAM, hrefJsWrapper);
			}
		}

	}

	/**
	 * appendRedirectPath. Redirects to the help document given by the request path info.
	 */	
	protected void appendRedirectPath(HttpServletRequest request, StringBuffer redirectUrl) {

		// Path info starts with '/', so "/base.hlp/a.htm" becomes "/help/doc/base.hlp/a.htm".
		// Without path info the result is "/help/doc/".
		String selectedTopic = request.getPathInfo();
		if (selectedTopic == null) {
			redirectUrl.append("/help/doc/");
		} else {
			redirectUrl.append("/help/doc").append(selectedTopic);
		}
	}
}
