package com.ralnoro.doc.struts.actions;

import com.ralnoro.doc.servlet.GetHelp;
import com.ralnoro.doc.servlet.HelpContext;
import com.ralnoro.doc.struts.HelpSession;
import com.ralnoro.net.UnicodeURLEncoder;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.RedirectingActionForward;
import org.apache.struts.validator.DynaValidatorForm;

/**
 * Action that applies when user selects a topic from the TOC or Search Results.
 * 
 */
public class SelectTopicAction extends BaseAction {

	/** Reg-Ex for any character sequence containing a colon (:) (intended to reject absolute ids).*/
    private static final String RELATIVE_URL_EXPRESSION = "^[^:]*(?:#.*)?$";
    
                /** Compiled RELATIVE_URL_EXPRESSION. */
    private static final Pattern RELATIVE_URL_PATTERN   = Pattern.compile(RELATIVE_URL_EXPRESSION);

	public ActionForward execute(ActionMapping mapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {

		// The query arrives encoded; decode it before the form is used
		DynaValidatorForm dynaForm = (DynaValidatorForm)actionForm;
		if ( dynaForm.getMap().containsKey("query") ) {
		    String query = (String)dynaForm.get("query"); // encoded
		    dynaForm.getMap().put("query", UnicodeURLEncoder.decode(query));
		}

		// get the help context
		String helpContext = HelpContext.getHelpContext(request);

		// manage help session
		HelpSession helpSession = manageHelpSession(request, response, actionForm);
                
		// determine the TOC node id, if any
		String tocNodeId = "";
		if ( !dynaForm.getMap().containsKey("tocNodeId") ) {
		    helpSession.setTocNodeId(null);
		} else {
		    tocNodeId = (String)dynaForm.get("tocNodeId");
		}
		// Get the topic
		StringBuffer historyTopic = new StringBuffer(helpSession.getSelectedTopic());

		// get the topic path info
		String selectedTopic = helpSession.getSelectedTopic();

		// Run a Reg-Ex recognizer to determine that the topic does not specify an
		// external site reference.
		// Path info will look like one of the following:
		//    1) "123456.htm" -> local topic.
		//    2) "123456.htm#some_id_string" -> local topic with id "some_id_string".
		//    3) "#some_id_string" -> local file with backpatch "#some_id_string".
		// This regex excludes any path containing a colon ":" before the hash.
		Matcher matcher = RELATIVE_URL_PATTERN.matcher(selectedTopic);
		ActionForward actionForward;
		if (!matcher.matches()) {
			// NOTE: selectedTopic will point to a resource to which it
			// redirects
			actionForward = new RedirectingActionForward(selectedTopic);
		}
		else {
			// NOTE: selectedTopic will look like "pathname.htm", from which
			// the full path is built.

			String query = null;
			String highlightElement = null;
			String highlightClass = null;
			String highlightStyle = null;
			if ( dynaForm.getMap().containsKey("query") ) {
				query = (String)dynaForm.get("query");
				highlightElement = (String)dynaForm.get("highlightElement");
				highlightClass = (String)dynaForm.get("highlightClass");
				highlightStyle = (String)dynaForm.get("highlightStyle");
			}

			// we have defaulted to the help context...
			StringBuffer buildPath = new StringBuffer(47) // Estimated size
					.append(helpContext).append('/')
					.append("doc").append('/');
			// to which we need to add path and query string (if included)
			// (add support for extra stuff following hash tag (#))
			String hashExtra = "";
			int hashIndex = selectedTopic.indexOf( '#' );
			if ( hashIndex != -1 ) {
			    hashExtra = selectedTopic.substring( hashIndex );
			    selectedTopic = selectedTopic.substring( 0, hashIndex );
			}
			buildPath.append(selectedTopic);
			if (query != null && !query.equals("")
					&& highlightElement != null
					&& !highlightElement.equals("")) {
				buildPath.append('?');
				buildPath.append(GetHelp.QUERY_PARAM);
				buildPath.append('=');
                                buildPath.append(URLEncoder.encode(UnicodeURLEncoder.encode(query), "UTF-8"));
				buildPath.append('&');
				buildPath.append(GetHelp.HIGHLIGHT_ELEMENT_PARAM);
				buildPath.append('=');
                                buildPath.append(URLEncoder.encode(highlightElement, "UTF-8"));
				if ( highlightClass != null && !highlightClass.equals("")) {
					buildPath.append('&');
					buildPath.append(GetHelp.HIGHLIGHT_CLASS_PARAM);
					buildPath.append('=');
                                        buildPath.append(URLEncoder.encode(highlightClass, "UTF-8"));
				}
				if ( highlightStyle != null && !highlightStyle.equals("")) {
					buildPath.append('&');
					buildPath.append(GetHelp.HIGHLIGHT_STYLE_PARAM);
					buildPath.append('=');
                                        buildPath.append(URLEncoder.encode(highlightStyle, "UTF-8"));
				}
			}
			buildPath.append(hashExtra); // back-patch to extra id name.

			// update the help session

			request.setAttribute("topicContentPath", buildPath.toString());
			// build the topic history string for the history menu
			if (tocNodeId != null && !tocNodeId.equals("")) {
				historyTopic.append("&tocNodeId=").append(tocNodeId);
			}
			// update the topic history
			List<String> originalTopicHistoryList = helpSession.getTopicHistory();
			// Work on a copy of the list and store it back in the session
			List<String> topicHistoryList = new ArrayList<String>(originalTopicHistoryList);
			int historyLen = topicHistoryList.size();
			if (historyLen == 0) {
				helpSession.setTopicHistoryIndex(0);
				topicHistoryList.add(historyTopic.toString());
			} else {
				int index = helpSession.getTopicHistoryIndex();
				if (request.getAttribute(ADD_TO_HISTORY_KEY) == null) {
					// if current topic is same as new topic, do nothing
					String currentHistory = topicHistoryList.get(index);
					if (!currentHistory.equalsIgnoreCase(historyTopic.toString())) {
						// if user chose history, clear the forward direction
						if (index < (historyLen - 1)) {
							topicHistoryList.subList(index + 1, historyLen).clear();
						}
						// add a new entry for this link
						topicHistoryList.add(historyTopic.toString());
						// make topic at new entry the selected topic
						helpSession.setTopicHistoryIndex(index + 1);
					}
				}
			}
			helpSession.setTopicHistory(topicHistoryList);
			// direct browser to a page which reloads the view page
			buildPath = new StringBuffer(47) // Estimated size                                              
					.append(helpContext).append('/')
					.append("ui/topicPanel");
			// create the actionForward and redirect
			actionForward = new ActionForward("help", buildPath.toString(), false);
		}

		// Return a forward to the main page
		return actionForward;
	}

        
    /**
     * execute() invokes manageHelpSession(), which requires a product.
     */
    protected boolean requiresProduct() {
        return true;
    }

        
}
