package com.ralnoro.doc.struts.actions;

import com.ralnoro.doc.struts.HelpSession;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Set the current view, derived from the name of the action mapping's path.
 * 
 */
public class ChangeCurrentViewAction extends SearchAction {

	public ActionForward execute(ActionMapping mapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Fetch the help session
		HelpSession helpSession = manageHelpSession(request, response, actionForm);
		// The view name is the last path segment without a "Page" or "Panel" suffix
		String path = mapping.getPath();
		int beginOffset = path.lastIndexOf('/') + 1;
		int endOffset = path.length();
		if (path.endsWith("Page")) {
			endOffset -= 4;
		}
		if( path.endsWith("Panel") ) {
			endOffset -= 5;
		}
		String view = path.substring(beginOffset, endOffset);
		helpSession.setCurrentView(view);

		// if we are showing the search page, update the results (this comes
		// into play if you run a search, then
		// go to the contents to show a topic, then come back to the search
                // results):
		if (path.endsWith("searchPage")) {
			populateSearchResults(request);
		} 

		// Forward to appropriate view ("success" will forward to the "help"
		// context)
		return mapping.findForward("success");
	}

        
    /**
     * execute() invokes manageHelpSession(), which requires a product.
     */
    protected boolean requiresProduct() {
        return true;
    }

        
}
