/*
 * Runs an advanced search for one request. BaseAction.execute first puts the form values into the
 * help session and stores the HelpSessionUtil in the request. The search type is then set to
 * advanced, and populateSearchResults fills the session. The outcome decides whether the advanced
 * search panel stays open.
 */
package com.ralnoro.doc.struts.actions;

import com.ralnoro.doc.model.SearchResults;
import com.ralnoro.doc.servlet.HelpContext;
import com.ralnoro.doc.struts.HelpSession;
import com.ralnoro.doc.struts.HttpHelpSession;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Perform search action implementation.
 *
 */
public class PerformSearchAction extends SearchAction{
    public ActionForward execute(ActionMapping mapping,ActionForm actionForm,HttpServletRequest request,HttpServletResponse response)throws Exception{
        // This must run before populateSearchResults, which reads the HelpSessionUtil this call
        // stores. The forward it returns is discarded.
        super.execute(mapping,actionForm,request,response);
        HttpHelpSession helpSession=HelpContext.getHelpSession(request);
        // remember the search type (expanded search)
        helpSession.setSearchType(HelpSession.ADVANCED_SEARCH);
        // populate the search results
        populateSearchResults(request);
        SearchResults searchResults=helpSession.getSearchResults();
        // should the advanced search panel be expanded?
        boolean zeroResults=(searchResults!=null&&searchResults.getNumberOfResults()==0);
        // The search failed if populateSearchResults set messages.
        boolean hasError=(helpSession.getSearchMessages()!=null);
        // The panel opens on an error or on an empty result set. Null results with no messages
        // close it.
        if(hasError||zeroResults){
            helpSession.setAdvancedSearchExpanded(true);
        }else{
            helpSession.setAdvancedSearchExpanded(false);
        }
        return mapping.findForward("success");
    }

        
    /**
     * execute() invokes manageHelpSession(), which requires a product.
     */
    protected boolean requiresProduct() {
        // Returning true makes manageHelpSession check the selected product and version before any
        // search runs.
        return true;
    }
}
