/*
 * Writes a separator, an inline script defining CreateEmailProtocol, and an Email link that calls
 * it. The function sends the browser to a mailto: address with no recipient, whose subject names
 * the current topic and whose body is the topic's contents URL. Subject and body are computed on
 * the server from the help session and embedded as JavaScript string literals. Failures become a
 * JspException with the localized failed.log message.
 */
package com.ralnoro.doc.struts.taglib;

import com.ralnoro.doc.model.SASDocModelException;
import com.ralnoro.doc.servlet.HelpContext;
import com.ralnoro.doc.struts.HttpHelpSession;
import com.ralnoro.util.Strings;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;

/**
 * Displays the EMail link.
 *
 */

public class EmailTag extends SASDocBaseTag
{
    private static final long serialVersionUID = -4012539168964078628L;
    public static final String RB_KEY = "EmailTag.";

    public int doStartTag() throws JspException
    {
        JspWriter out = pageContext.getOut();
        HttpHelpSession helpSession = HelpContext.getHelpSession((HttpServletRequest) pageContext.getRequest());

        try
        {
            renderEmailLink(out, helpSession);
            return SKIP_BODY;
        }
        catch (Exception e)
        {
            throw new JspException(RB.getStringResource(RB_KEY, "failed.log", helpSession.getLocale()), e);
        }
    }


    private void renderEmailLink(JspWriter out, HttpHelpSession helpSession)
            throws SASDocModelException, IOException
    {
        // the separator is a non translatable string
        out.print("<span class=\"verticalSeparatorText\">");
        out.print("&nbsp;");
        out.print(Strings.quoteForXML(RB.getStringResource(RB_KEY, "separator.notrans", helpSession.getLocale())));
        out.println("&nbsp;&nbsp;</span>");

        out.println("<script type=\"text/javascript\">");
        out.println("function CreateEmailProtocol() {");

        // Both the subject pattern and the topic title use Locale.ENGLISH regardless of the
        // session locale, and the title is the only argument given to MessageFormat.
        out.print("var subject=\"");
        // always in English
        String subject = MessageFormat.format(RB.getStringResource(RB_KEY, "email.subject.fmt.txt", Locale.ENGLISH),
                constructTopicTitle(helpSession.getDocumentation(), helpSession.getSelectedProduct(),
                        helpSession.getMacroVersion(), Locale.ENGLISH, helpSession.getSelectedTopic()));

        out.print(Strings.escapeForJavaScript(subject));
        out.println("\";");

        out.print("var body=\"");

        // The body is the contents URL built from the same four session values AddToFavoritesTag
        // uses for its bookmark URL.
        Map parameters = new HashMap();
        parameters.put("selectedProduct", helpSession.getSelectedProduct());
        parameters.put("macroVersion", helpSession.getMacroVersion());
        parameters.put("selectedTopic", helpSession.getSelectedTopic());
        parameters.put("selectedLocale", helpSession.getSelectedLocale());
        out.print(Strings.escapeForJavaScript(constructContentsUrl(parameters)));
        out.println("\";");

        // Values are escaped twice: the server escapes them for the string literals, and the
        // browser runs encodeURIComponent on them so spaces, ampersands and question marks cannot
        // break the mailto query.
        out.println("var protocol = \"mailto:?subject=\" + encodeURIComponent(subject);");
        out.println("protocol += \"&body=\" + encodeURIComponent(body);");
        out.println("window.location = protocol;");

        out.println("return false;");
        out.println("}");
        out.println("</script>");

        // The onClick returns the function's false, so after window.location is set the bare
        // mailto: href is not followed as well.
        out.print("<span class=\"contentText\"><a id=\"emailLink\" href=\"mailto:\" onClick=\"return CreateEmailProtocol();\">");
        out.print(Strings.quoteForXML(RB.getStringResource(RB_KEY, "email.link.action.label", helpSession.getLocale())));
        out.println("</a></span>");
    }
}
