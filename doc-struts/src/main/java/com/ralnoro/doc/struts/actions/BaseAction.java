package com.ralnoro.doc.struts.actions;

import com.ralnoro.doc.model.SASDocModelException;
import com.ralnoro.doc.servlet.HelpContext;
import com.ralnoro.doc.struts.HelpSession;
import com.ralnoro.doc.struts.HelpSessionForm;
import com.ralnoro.doc.struts.HelpSessionUtil;
import com.ralnoro.doc.struts.HttpHelpSession;
import com.ralnoro.doc.struts.ProductNotFoundException;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.util.Locale;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Base action class that stores a HelpSessionUtil bean in the request scope.
 *
 */
public abstract class BaseAction extends Action {

    /**
     * Key used to store HelpSessionUtil object.
     */
    public static final String HELP_SESSION_UTIL_KEY = "helpSessionUtil";

    /**
     * Key used to indicate whether documents should be added to document history.
     */
    public static final String ADD_TO_HISTORY_KEY = "addToDocumentHistory";

    /**
     * Stores a HelpSessionUtil in the request scope.
     */
    public ActionForward execute(ActionMapping mapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {
        manageHelpSession(request, response, actionForm);
        return mapping.findForward("success");
    }

    /**
     * Manages the help session(s). Updates the session with information
     * about the product/version and stores a reference to the currenct
     * HelpSessionUtil in the request scope.
     * @param request the <code>HttpServletRequest</code>
     * @param response the <code>HttpServletResponse</code>
     * @param actionForm the form bean for the action
     * @return the current HelpSession
     * @throws IllegalAccessException
     * @throws InvocationTargetException
     * @throws SASDocModelException
     * @throws ProductNotFoundException
     * @throws NoSuchMethodException 
     * @throws UnsupportedEncodingException 
     */
    protected HttpHelpSession manageHelpSession(HttpServletRequest request, HttpServletResponse response, ActionForm actionForm) throws IllegalAccessException, InvocationTargetException, SASDocModelException, ProductNotFoundException, NoSuchMethodException, UnsupportedEncodingException {

        HelpSessionForm helpSessionForm = HelpContext.getHelpSessionForm(request);
        
        // Store the session form back in the help context if one exists
        if ( helpSessionForm != null) {
            HelpContext.setHelpSessionForm(request, helpSessionForm);
        }

        // Fetch/create help session and form
        HttpHelpSession helpSession = HelpContext.getHelpSession(request);

                // If product required, then check that product.version exists
        if (requiresProduct()) {
            try {
                // Will throw exception if product.version not recognized
                helpSession.getDocumentation().getProduct(helpSession.getSelectedProduct(), helpSession.getMacroVersion());

                // Synchronize current help session with new product/version
                helpSession.update();
            } catch (SASDocModelException sdme) {
                // Make sure that locale is accurate 
                String selectedLocale = request.getParameter("selectedLocale");
                if (selectedLocale != null) {
                    helpSession.setLocaleSetFrom(HelpSession.LOCALE_SET_FROM_URL);
                    super.setLocale(request, helpSession.getLocale());
                }
                throw new ProductNotFoundException(sdme);
            }
        }
        
        // Only copy the properties from the form to the session if different
        if ( helpSessionForm != actionForm ) {
            BeanUtils.copyProperties(helpSession, actionForm);
        }

        // If Locale specified using URL parameter, tell Struts
        String selectedLocale = request.getParameter("selectedLocale");
        if (selectedLocale != null){
            helpSession.setLocaleSetFrom(HelpSession.LOCALE_SET_FROM_URL);
            super.setLocale(request, helpSession.getLocale());
        } else {
            // If Locale set from request or default then if browser locale
            // differs from session locale update the session and Struts.
            if (HelpSession.LOCALE_DEFAULTED.equals(helpSession.getLocaleSetFrom()) || 
                HelpSession.LOCALE_SET_FROM_REQUEST.equals(helpSession.getLocaleSetFrom())) {
                Locale sessionLocale = helpSession.getLocale();
                Locale requestLocale = request.getLocale();
                // Getting the request locale from the servlet container can
                // return null, so need to check for this
                if (requestLocale != null && !sessionLocale.equals(requestLocale)) {
                    // Locale has changed since last request
                    helpSession.setSelectedLocale(requestLocale.toString());
                    helpSession.setLocaleSetFrom(HelpSession.LOCALE_SET_FROM_REQUEST);
                    super.setLocale(request, requestLocale);
                }
            }
        }

        // Create a HelpSessionUtil for this request
        request.setAttribute(HELP_SESSION_UTIL_KEY, new HelpSessionUtil(helpSession));

        // Return help session
        return helpSession;
    }

    /**
     * Returns the <code>HelpSessionUtil</code> for the specified
     * <code>ServletRequest</code>.
     * @param request the <code>ServletRequest</code>
     * @return the <code>HelpSessionUtil</code> for the specified
     * <code>ServletRequest</code>
     */
    public static HelpSessionUtil getHelpSessionUtil(ServletRequest request) {
        return (HelpSessionUtil)request.getAttribute(HELP_SESSION_UTIL_KEY);
    }

    /**
     * Returns a boolean indicating whether the action requires that the 
     * specified <code>HttpHelpSession</code>'s <code>selectedProduct</code> 
     * and <code>macroVersion</code> properties be checked and set as necessary.
     */
    protected abstract boolean requiresProduct();
}
