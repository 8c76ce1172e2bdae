package com.ralnoro.doc.struts.actions;

import com.ralnoro.doc.servlet.HelpContext;
import com.ralnoro.doc.struts.HelpSession;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Action that applies when user selects history (back) from the menu.
 * 
 */
public class DisplayBackHistoryAction extends BaseAction {

	public ActionForward execute(ActionMapping mapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		// get the help context
		String helpContext = HelpContext.getHelpContext(request);

		// manage help session
		HelpSession helpSession = manageHelpSession(request, response, actionForm);

		// adjust help session history so previous topic is the one we actually
		// display;
		// if there is no history, redisplay current topic
		String topic = null;
		int index = helpSession.getTopicHistoryIndex();
		if (index > 0) {
			index--;
			helpSession.setTopicHistoryIndex(index);
			topic = (String) helpSession.getTopicHistory().get(index);
		} else {
			StringBuffer originalTopic = new StringBuffer(helpSession.getSelectedTopic());
			String tocNodeId = helpSession.getTocNodeId();
			if (tocNodeId != null && !tocNodeId.equals("")) {	
				originalTopic.append("&tocNodeId=").append(tocNodeId); 
			}
			topic = originalTopic.toString();
		}
		
		// get the path to the topic panel
		StringBuffer buildPath = new StringBuffer(47) // Estimated size
				.append(helpContext).append('/')
				.append("ui/selectTopic?selectedTopic=").append(topic);

		// update the help session
		request.setAttribute(ADD_TO_HISTORY_KEY, Boolean.FALSE);
		// create the actionForward and redirect
		return new ActionForward("help",buildPath.toString(), false);
	}

        
    /**
     * execute() invokes manageHelpSession(), which requires a product.
     */
    protected boolean requiresProduct() {
        return true;
    }
    
}
