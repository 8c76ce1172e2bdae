/*
 * Turns legacy doc.do and openurl.jsp query strings into a redirect to the help contents view.
 * processParameters fills the shared map through the inherited product, locale and theme handlers,
 * then adds a topic built from _docSet and _topic. The base doGet then adds the macro version,
 * fails on any collected error, and appends the map entries as query parameters after the path
 * chosen by appendRedirectPath.
 */
package com.ralnoro.doc.servlet.compatibility;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Implements parameters processing for the {@code doc.do} compatibility servlet <br> and <br>
 * {@code /compatibility/openurl.jsp}.
 */
public class DocDo extends BaseCompatibilityServlet {
	private static final long serialVersionUID = 3256722875066364465L;

	protected void processParameters(HttpServletRequest request, Map parameters, StringBuffer errors) {
	    processSelectedProductParameter(request, parameters, errors);    
	    processLocaleParameter(request, parameters, errors);
	    processThemeParameter(request, parameters, errors);  
	    processSelectedTopicParameter(request, parameters, errors);     
	}

	/**
	 * Both _docSet and _topic are checked before giving up, so every missing one is reported in a
	 * single pass.
	 */
	protected void processSelectedTopicParameter(HttpServletRequest request, Map parameters, StringBuffer errors) {        
		StringBuffer docset = new StringBuffer();        
		// _docSet parameter is mandatory, null is a forbidden value 
		if (request.getParameter("_docSet")==null) {           
			errors.append(MessageFormat.format(
					RB.getStringResource("DocDo.parameter.not.null.fmt.log"), "_docSet" ));
		} else {
			docset.append(request.getParameter("_docSet"));
			// A ".hlp" anywhere in the value counts, so "base" becomes "base.hlp" while "base.hlp"
			// is kept as is.
			if (docset.indexOf(".hlp")==-1) {
				docset.append(".hlp");
			}
		}
		// _topic parameter is mandatory, null or empty string are forbidden values 
		String topicParam = request.getParameter("_topic");
		StringBuffer topic = new StringBuffer();        
		if (topicParam==null) {           
			errors.append(MessageFormat.format(
					RB.getStringResource("DocDo.parameter.not.null.fmt.log"), "_topic" ));
		} else if (topicParam.length()==0) {
			errors.append(MessageFormat.format(
					RB.getStringResource("DocDo.parameter.not.empty.string.fmt.log"), "_topic" ));
		} else {
			topic.append(topicParam);                  
			if (!topicParam.endsWith(".htm")) {
				topic.append(".htm");
			}
		}
		// This check also sees errors from the earlier product and locale handlers, so the topic
		// is dropped whenever anything failed. For _docSet=base and _topic=intro the value is
		// "base.hlp/intro.htm", stored as a StringBuffer that doGet encodes.
		if (errors.length()==0){
			parameters.put("selectedTopic", docset.append('/').append(topic));
		}
     }

	protected void appendRedirectPath(HttpServletRequest request, StringBuffer redirectUrl) {
		String servletPath = request.getServletPath();
		if (servletPath.equals("/compatibility/openurl.jsp")) {
			String pid = encodePathSegment(request.getParameter("saspid"));
			redirectUrl.append(MessageFormat.format("/rhelp/{0}/ui/contents", pid));
		} else {
			redirectUrl.append("/help/ui/contents");
			// Open default language version of help when doc.do is accessed
		}

	}

	/**
	 * URLEncoder writes spaces as "+", which is form encoding; replacing them with "%20" lets the
	 * value sit in a path segment, so "my pid" becomes "my%20pid".
	 */
	private static String encodePathSegment(String value) {
		if (value == null) {
			return null;
		}
		try {
			return URLEncoder.encode(value, "UTF-8").replaceAll("\\+", "%20");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e.getMessage());
		}
	}
}
