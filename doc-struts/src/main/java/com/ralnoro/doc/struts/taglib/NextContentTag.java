package com.ralnoro.doc.struts.taglib;

import com.ralnoro.doc.model.Documentation;
import com.ralnoro.doc.model.SASDocModelException;
import com.ralnoro.doc.model.Toc;
import com.ralnoro.doc.model.TocEntry;
import com.ralnoro.doc.servlet.HelpContext;
import com.ralnoro.doc.struts.HelpSessionUtil;
import com.ralnoro.doc.struts.HttpHelpSession;
import com.ralnoro.doc.struts.actions.BaseAction;
import com.ralnoro.taglib.BaseTag;
import com.ralnoro.util.Strings;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.swing.tree.TreePath;

/**
 * Writes a separator and then either a link to the next TOC entry or a disabled label when there
 * is none. It has no body.
 */
public class NextContentTag extends BaseTag {
    
    private static final long serialVersionUID = 1047987714944403973L;

    /** Resource bundle key. */
    public static final String RB_KEY = "NextContentTag.";

    public int doStartTag() throws JspException {
        JspWriter out = pageContext.getOut();
        HttpHelpSession helpSession = HelpContext.getHelpSession((HttpServletRequest)pageContext.getRequest());
        HelpSessionUtil helpSessionUtil = BaseAction.getHelpSessionUtil(pageContext.getRequest());
        
        // Any failure, including a missing product or TOC, is rethrown as a JspException with a
        // localized message and the cause kept.
        try {
            renderNextContentLink(
                out, helpSession.getDocumentation(), helpSession.getLocale(), helpSession
                    .getSelectedProduct(), helpSession.getSelectedTopic(), helpSession.getTocNodeId(), helpSession
                    .getMacroVersion(), helpSessionUtil);
        } catch (Exception e) {
            throw new JspException(RB.getStringResource(RB_KEY, "failed.log", helpSession.getLocale()), e);
        }

        return SKIP_BODY;
    }

    /**
     * Renders the link to the next content in the TOC
     * 
     * @param out the writer to render results to
     * @param doc the {@link Documentation} model object
     * @param locale the {@link Locale} to use to get resource values
     * @param selectedProduct the name of the currently selected product
     * @param relativeUrl the URL of the current page
     * @param tocNodeId the ID of the currently selected TOC node
     * @param macroVersion the macro version of the currently selected product
     * @param helpSessionUtil the HelpSessionUtil instance
     * @throws SASDocModelException if an error occurs while retrieving the objects in the model
     * @throws IOException if an I/O error occurs
     */
    private void renderNextContentLink(
            JspWriter out,
            Documentation doc,
            Locale locale,
            String selectedProduct,
            String relativeUrl,
            String tocNodeId,
            String macroVersion,
            HelpSessionUtil helpSessionUtil)
            throws SASDocModelException, IOException {      


        // Uses the TOC of the selected product at the session's macro version, in the session
        // locale.
        Toc toc = doc.getProduct(selectedProduct, macroVersion).getToc(locale);
        
        TreePath path;
        // When a TOC node id is set it fixes the current position. Otherwise the current topic URL
        // is used. An empty id counts as unset.
        if (tocNodeId != null && !tocNodeId.equals("")) {
            path = toc.getEntryAfterId(tocNodeId, true);
        } else {
            path = toc.getEntryAfter(relativeUrl, true);
        }

        // The separator is written before the link and is written even when there is no next
        // entry.
        out.print("<span class=\"verticalSeparatorText\">");
        out.print("&nbsp;");
        out.print(Strings.quoteForXML(RB.getStringResource(RB_KEY, "separator.notrans", locale)));
        out.println("&nbsp;&nbsp;</span>");
        // A null path means there is no entry after the current one, so the label is written as
        // plain text with the disabled style.
        if(path != null) {
            TocEntry entry = (TocEntry)path.getLastPathComponent();
            String nextUrl = entry.getUrl();
            String nextTocNodeId = entry.getId();
            out.print("<span class=\"contentText\"><a id=\"nextContentLink\" href=\"");
            // Passing the node id along with the URL lets the next page find its place by id.
            Map params = new HashMap();
            params.put("selectedTopic", nextUrl);
            params.put("tocNodeId", nextTocNodeId);
            // The label is passed already XML-quoted.
            helpSessionUtil.renderShowTopicJavaScript(out, params, pageContext, Strings.quoteForXML(RB.getStringResource(RB_KEY,
            "next.link.action.label", locale)), false);
            out.println("</a></span>");
        } else {
            out.print("<span class=\"contentDisabledText\">");
            out.print(Strings.quoteForXML(RB.getStringResource(RB_KEY, "next.link.action.label", locale)));
            out.println("</span>");
        }
    }
}
