/*
 * Writes a separator, then an inline script that defines CreateBookmarkLink, which bookmarks the
 * current topic under its title and contents URL. The script then uses document.write to add a
 * link whose label depends on which browser object, window.sidebar or window.external, the page
 * finds. Title and URL come from inherited helpers fed by the help session's selected product,
 * macro version, topic and locale. Failures become a JspException with the localized failed.log
 * message.
 */
package com.ralnoro.doc.struts.taglib;

import com.ralnoro.doc.model.SASDocModelException;
import com.ralnoro.doc.servlet.HelpContext;
import com.ralnoro.doc.struts.HttpHelpSession;
import com.ralnoro.util.Strings;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;

/**
 * Displays the Add To Favorites link.
 *
 */

public class AddToFavoritesTag extends SASDocBaseTag
{
    private static final long serialVersionUID = 645467094680807391L;
    public static final String RB_KEY = "AddToFavoritesTag.";

    public int doStartTag() throws JspException
    {
        JspWriter out = pageContext.getOut();
        HttpHelpSession helpSession = HelpContext.getHelpSession((HttpServletRequest) pageContext.getRequest());

        try
        {
            renderLink(out, helpSession);
            return SKIP_BODY;
        }
        catch (Exception e)
        {
            throw new JspException(RB.getStringResource(RB_KEY, "failed.log", helpSession.getLocale()), e);
        }
    }


    private void renderLink(JspWriter out, HttpHelpSession helpSession)
            throws SASDocModelException, IOException
    {
        // the separator is a non translatable string
        out.print("<span class=\"verticalSeparatorText\">");
        out.print("&nbsp;");
        out.print(Strings.quoteForXML(RB.getStringResource(RB_KEY, "separator.notrans", helpSession.getLocale())));
        out.println("&nbsp;&nbsp;</span>");

        out.println("<script type=\"text/javascript\">");
        out.println("function CreateBookmarkLink() {");
        out.print("var title=\"");
        // Title and URL are embedded inside double-quoted JavaScript string literals, so each goes
        // through Strings.escapeForJavaScript rather than the XML quoting used for the separator.
        out.print(Strings.escapeForJavaScript(constructTopicTitle(helpSession.getDocumentation(),
                                             helpSession.getSelectedProduct(), helpSession.getMacroVersion(),
                                             helpSession.getLocale(), helpSession.getSelectedTopic())));
        out.println("\";");
        out.print("var url=\"");

        // These four keys and values handed to constructContentsUrl are the same set EmailTag uses
        // to build its mail body.
        Map parameters = new HashMap();
        parameters.put("selectedProduct", helpSession.getSelectedProduct());
        parameters.put("macroVersion", helpSession.getMacroVersion());
        parameters.put("selectedTopic", helpSession.getSelectedTopic());
        parameters.put("selectedLocale", helpSession.getSelectedLocale());

        out.print(Strings.escapeForJavaScript(constructContentsUrl(parameters)));
        out.println("\";");

        out.println("if (window.sidebar) { // Mozilla Firefox Bookmark");
        out.println("top.window.sidebar.addPanel(title, url,\"\"); }");
        out.println("else if( window.external ) { // IE Favorite");
        out.println("top.window.external.AddFavorite( url, title); }");
        out.println("}");

        // Conditional tag to determine which browser was used to load the page and
        // then we write the appropriate linking text
        out.println("if (window.sidebar) {");
        out.print("document.write(\"<span class=contentText><a id=pageLink href=javascript:CreateBookmarkLink();>");
        // Each label sits inside a document.write string literal, hence JavaScript escaping
        // instead of XML quoting.
        out.print(Strings.escapeForJavaScript(RB.getStringResource(RB_KEY, "ff.link.action.label",  helpSession.getLocale())));
        out.println("</a></span>\");}");
        out.println("else if (window.external) {");
        out.print("document.write(\"<span class=contentText><a id=pageLink href=javascript:CreateBookmarkLink();>");
        out.print(Strings.escapeForJavaScript(RB.getStringResource(RB_KEY, "ie.link.action.label",  helpSession.getLocale())));
        out.println("</a></span>\");}");
        out.println("</script>");
    }
}
