package com.ralnoro.doc.struts.actions;

public class ProductRequiredAction extends BaseAction{

    /**
     * Returns a boolean indicating whether the action requires that the 
     * specified <code>HttpHelpSession</code>'s <code>selectedProduct</code> 
     * and <code>macroVersion</code> properties be checked and set as necessary.
     */
    protected boolean requiresProduct() {
        return true;
    }

}
