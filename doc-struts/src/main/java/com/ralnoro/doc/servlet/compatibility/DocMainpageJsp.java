/*
 * Redirects legacy docmainpage.jsp requests to the /oldoc help view, filling in defaults so that a
 * bare request still lands on a page. The product falls back to "docnav" and the topic to the main
 * online documentation page, while _startTab picks the index, search or contents view, with
 * contents as the default.
 */
package com.ralnoro.doc.servlet.compatibility;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Implements parameters processing for the {@code docmainpage.jsp} compatibility servlet.
 */
public class DocMainpageJsp extends BaseCompatibilityServlet {
	private static final long serialVersionUID = 3256445810987446578L;

	protected void processParameters(HttpServletRequest request, Map parameters, StringBuffer errors) {
    	processSelectedProductParameter(request, parameters, errors);    
        processLocaleParameter(request, parameters, errors);
        processThemeParameter(request, parameters, errors);
        processSelectedTopicParameter(request, parameters, errors);     
    }
    
	protected void processSelectedTopicParameter(HttpServletRequest request, Map parameters, StringBuffer errors) {
		// _topic parameter is optional.
		String topic = request.getParameter("_topic");
		StringBuffer selectedTopic = new StringBuffer();
        // A missing _topic selects the main page; "intro" yields "intro.htm", and an empty value
        // yields just ".htm".
        if (topic == null) {
            selectedTopic.append("doccommon.hlp/onlinedoc_main.htm");
        } else {
            selectedTopic.append(topic);                        
            if (!topic.endsWith(".htm")) {
                selectedTopic.append(".htm");
            }
        }    
        parameters.put("selectedTopic", selectedTopic.toString());
    }
    
    protected void processSelectedProductParameter(HttpServletRequest request, Map parameters, StringBuffer errors) {
    	// Apply product parameter processing defined in superclass;
    	// but override selectedProduct with "docnav"
    	// if there is no specification of it . 
    	super.processSelectedProductParameter(request, parameters, errors);
    	// This also runs when the superclass recorded a malformed product, so the macro version is
    	// then looked up for "docnav" before doGet fails on the error.
    	if (!parameters.containsKey("selectedProduct")) {
    		parameters.put("selectedProduct", "docnav");
    	}
    }

	
	/**
	 * Because a default path is given, computePathFromStartTabParameter cannot reach its exception
	 * here.
	 */
	protected void appendRedirectPath(HttpServletRequest request, StringBuffer redirectUrl) {
        redirectUrl.append(computePathFromStartTabParameter(request, "/oldoc", "/oldoc/ui/contents"));
    }
}
