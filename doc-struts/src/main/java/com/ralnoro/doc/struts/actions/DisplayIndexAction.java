package com.ralnoro.doc.struts.actions;

import com.ralnoro.doc.servlet.HelpContext;
import com.ralnoro.doc.struts.HelpSession;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.validator.DynaValidatorForm;

/**
 * Display Index Action.
 *
 */
public class DisplayIndexAction extends BaseAction {

    public ActionForward execute(ActionMapping mapping, ActionForm actionForm, HttpServletRequest
                                 request, HttpServletResponse response) throws Exception {
        // Prepare the text with which to filter the index
        String indexFilterText = null;
        String selectedIndexFilter = (String)((DynaValidatorForm)actionForm).get("selectedIndexFilter");
        if (selectedIndexFilter.equalsIgnoreCase(HelpSession.INDEX_FILTER_ALL)) {
            // Retrieve the index filter text from the session
            indexFilterText = HelpContext.getHelpSession(request).getIndexFilterText();
        } else {
            // Retrieve the index filter text from the form
            indexFilterText = (String)((DynaValidatorForm)actionForm).get("indexFilterText");
        }
        HelpSession helpSession = manageHelpSession(request, response, actionForm);

        // Store the index filter text in the help session
        helpSession.setIndexFilterText(indexFilterText);

        // forward to the next page
        return mapping.findForward("success");
    }

        
    /**
     * execute() invokes manageHelpSession(), which requires a product.
     */
    protected boolean requiresProduct() {
        return true;
    }

    
}
