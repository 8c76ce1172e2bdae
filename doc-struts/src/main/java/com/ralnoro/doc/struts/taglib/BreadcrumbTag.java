/*
 * Writes the current topic's path inside a breadcrumbText span and skips the tag body. The path is
 * built by the inherited constructTopicPath from the help session's documentation, selected
 * product, macro version, locale, selected topic and table-of-contents node id.
 */
package com.ralnoro.doc.struts.taglib;

import com.ralnoro.doc.model.SASDocModelException;
import com.ralnoro.doc.servlet.HelpContext;
import com.ralnoro.doc.struts.HttpHelpSession;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;

/**
 * Displays the Bread Crumb for the header.
 *
 */

public class BreadcrumbTag extends SASDocBaseTag
{
    private static final long serialVersionUID = 8206403351617684651L;
    public static final String RB_KEY = "BreadcrumbTag.";

    public int doStartTag() throws JspException
    {
        JspWriter out = pageContext.getOut();
        HttpHelpSession helpSession = HelpContext.getHelpSession((HttpServletRequest) pageContext.getRequest());

        try
        {
            // Any exception, including a SASDocModelException raised while building the path, is
            // rethrown as a JspException with the localized failed.log message.
            renderBreadCrumb(out, helpSession);
            return SKIP_BODY;
        }
        catch (Exception e)
        {
            throw new JspException(RB.getStringResource(RB_KEY, "failed.log", helpSession.getLocale()), e);
        }
    }



    private void renderBreadCrumb(JspWriter out, HttpHelpSession helpSession)
            throws SASDocModelException, IOException
    {
        out.print("<span class=\"breadcrumbText\">");
        out.print(constructTopicPath(helpSession.getDocumentation(), helpSession.getSelectedProduct(),
                helpSession.getMacroVersion(), helpSession.getLocale(), helpSession.getSelectedTopic(),
                helpSession.getTocNodeId()));
        out.println("</span>");
    }
}
