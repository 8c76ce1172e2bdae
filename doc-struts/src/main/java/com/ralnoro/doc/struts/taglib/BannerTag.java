/*
 * Renders the top banner as a div whose background image depends on the session theme. The div
 * holds an optional Help link bar with drop-down menu, a title table with an optional logo, and an
 * optional thin secondary row. doStartTag opens the div and returns EVAL_BODY_INCLUDE so the tag
 * body is written inside it, and doEndTag closes it, so the two must run in that order. Boolean
 * attributes set through the setters decide which parts renderBanner emits; the drop-down's
 * content also depends on whether the request URI contains Timeout.
 */
package com.ralnoro.doc.struts.taglib;

import com.ralnoro.doc.servlet.HelpContext;
import com.ralnoro.doc.struts.HttpHelpSession;
import com.ralnoro.util.Strings;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;

import org.apache.struts.taglib.TagUtils;

/**
 * Renders the top banner.
 *
 */

public class BannerTag extends SASDocBaseTag
{
    private static final long serialVersionUID = 3544391426612801847L;
    public static final String RB_KEY = "BannerTag.";

    /**
     * Image names are theme-relative inputs to the inherited buildImagePath; the two .htm names
     * are the helpFile values passed to the help-on-help window.
     */
    public static final String backgroundImage = "images/BannerBackground.gif";
    public static final String helpMenuArrowImage = "images/BannerDownArrowWhite.gif";
    public static final String logoImage = "images/logo.gif";
    public static final String helpOnHelpContent = "help_toc.htm";
    public static final String adminHelpContent = "admin_help.htm";

    private String text = null; // Text to be rendered in the top level banner
    /**
     * By default the help menu, secondary row and logo are shown and admin help content is not,
     * unless the page sets these attributes.
     */
    private boolean renderHelpMenu = true;
    private boolean renderAdminHelpContent = false;
    private boolean renderSecondaryMenu = true;
    private boolean renderLogo = true;


    public String getText()
    {
        return text;
    }


    public void setText(String text)
    {
        this.text = text;
    }


    public boolean getRenderHelpMenu()
    {
        return renderHelpMenu;
    }


    public void setRenderHelpMenu(boolean render)
    {
        this.renderHelpMenu = render;
    }


    public boolean getRenderAdminHelpContent()
    {
        return renderAdminHelpContent;
    }


    public void setRenderAdminHelpContent(boolean render)
    {
        this.renderAdminHelpContent = render;
    }


    public boolean getRenderSecondaryMenu()
    {
        return renderSecondaryMenu;
    }


    public void setRenderSecondaryMenu(boolean render)
    {
        this.renderSecondaryMenu = render;
    }


    public boolean getRenderLogo()
    {
        return renderLogo;
    }


    public void setRenderLogo(boolean render)
    {
        this.renderLogo = render;
    }


    /**
     * Any exception while rendering, including I/O failures, is rethrown as a JspException with
     * the localized failed.log text.
     */
    public int doStartTag() throws JspException
    {
        JspWriter out = pageContext.getOut();
        HttpHelpSession helpSession = HelpContext.getHelpSession((HttpServletRequest) pageContext.getRequest());

        try
        {
            renderBanner(out, helpSession);
            // EVAL_BODY_INCLUDE lets the body land inside the banner div, which stays open here
            // and is closed by doEndTag.
            return EVAL_BODY_INCLUDE;
        }
        catch (Exception e)
        {
            throw new JspException(RB.getStringResource(RB_KEY, "failed.log", helpSession.getLocale()), e);
        }
    }


    private void renderBanner(JspWriter out, HttpHelpSession helpSession) throws IOException
    {
        String backgroundImagePath = buildImagePath(backgroundImage, helpSession.getTheme(), pageContext);

        out.print("<div id=\"banner\"");
        out.print(" style=\"background-image:url(");
        out.print(backgroundImagePath);
        // With the oatmeal theme the background image is left to repeat; every other theme gets
        // background-repeat: no-repeat.
        if (helpSession.getTheme().equalsIgnoreCase("oatmeal"))
        {
            out.println(");\" class=\"webdoc_banner_container\">");
        }
        else
        {
            out.println("); background-repeat: no-repeat;\" class=\"webdoc_banner_container\">");
        }

        // Render Help Menu
        if (renderHelpMenu)
        {
            // Link bar and drop-down are emitted together: the bar's anchor calls toggleHelp, and
            // the drop-down loads the help-on-help and about scripts that its own links call.
            renderHelpBannerTable(out, helpSession);
            renderHelpMenuDropDown(out, helpSession);
        }

        // Render Primary banner table
        this.renderPrimaryBannerTable(out, helpSession);

        if (renderSecondaryMenu)
        {
            this.renderSecondaryBannerTable(out);
        }
    }


    private void renderHelpBannerTable(JspWriter out, HttpHelpSession helpSession) throws IOException
    {
        // The transbar div precedes a full-width, right-aligned link bar holding the Help anchor
        // and its arrow image.
        out.println("<div class=\"transbar\">&nbsp;</div>");
        out.println("<table class=\"linkbar\" cellpadding=\"0\" cellspacing=\"0\" width=\"100%\" summary=\"\">");
        out.println("<tr>");
        out.println("<td nowrap align=\"right\">");
        // The href of # combined with return false keeps the browser on the page; a click only
        // calls toggleHelp().
        out.print("<a id=\"helpAnchor\" href=\"#\" onclick=\"toggleHelp(); return false;\" title=\"");
        out.print(Strings.quoteForXML(RB.getStringResource(RB_KEY, "header.banner.helpmenu.link.title.tip", helpSession.getLocale())));
        out.print("\">");
        out.print(Strings.quoteForXML(RB.getStringResource(RB_KEY, "header.banner.helpmenu.link.action.label", helpSession.getLocale())));
        out.print(" <img src=\"");
        out.print(buildImagePath(helpMenuArrowImage, helpSession.getTheme(), pageContext));
        // The alt and title of the arrow image are left empty.
        out.print("\" alt=\"\" title=\"\" border=\"0\"/>");
        out.println("</a>&nbsp;");
        out.println("</td>");
        out.println("</tr>");
        out.println("</table>");
    }


    private void renderHelpMenuDropDown(JspWriter out, HttpHelpSession helpSession) throws IOException
    {
        // Case-sensitive substring test on the URI: a URI such as /ui/sessionTimeout contains
        // Timeout, so the help-on-help script, the help link and its separator rule are left out
        // and only the about link is rendered.
        boolean displayHelpMenuDropDown = !((HttpServletRequest)pageContext.getRequest()).getRequestURI().contains("Timeout");

        out.println("<!-- DIV For Help Menu Links -->");
        out.println("<div id=\"helpLinks\">");

        if (displayHelpMenuDropDown)
        {
            out.print("<script language=\"Javascript\" type=\"text/javascript\" src=\"");
            out.print(TagUtils.getInstance().computeURL(pageContext, null, null, "/scripts/sasdoc_helpOnHelpWindow.js", null, null, null, null, false));
            out.print("\">");
            out.println("</script>");
        }

        // The about script is loaded on every page, the time-out page included, because the about
        // link below is always rendered.
        out.print("<script language=\"Javascript\" type=\"text/javascript\" src=\"");
        out.print(TagUtils.getInstance().computeURL(pageContext, null, null, "/scripts/sasdoc_aboutWindow.js", null, null, null, null, false));
        out.print("\">");
        out.println("</script>");

        // The menu links are laid out inside a table.
        out.println("<table class=\"utilmenuTable\" cellpadding=\"0\" cellspacing=\"0\" summary=\"\">");
        out.println("<tr><td>");
        out.println("<table border=\"0\" cellpadding=\"0\" cellspacing=\"0\" summary=\"\">");

        // Render link based on whether or not the current page is the 'session time-out' page.
        if (displayHelpMenuDropDown)
        {
            out.println("<tr><td nowrap style=\"padding-left: 2px; padding-right: 2px;\">");
            renderHelpMenuDropDownHelpLink(out, helpSession);
            out.println("</td></tr>");
            out.println("<tr><td nowrap style=\"padding-left: 2px; padding-right: 2px;\">");
            out.println("<hr class=\"commonHR\" style=\"margin: 0; padding: 0;\"/>");
            out.println("</td></tr>");
        }

        out.println("<tr><td nowrap style=\"padding-left: 2px; padding-right: 2px;\">");
        renderHelpMenuDropDownAboutLink(out, helpSession);
        out.println("</td></tr>");

        out.println("</table>");
        out.println("</td></tr>");
        out.println("</table>");

        out.println("</div> <!-- End of DIV For Help Menu Links -->");
    }


    private void renderHelpMenuDropDownHelpLink(JspWriter out, HttpHelpSession helpSession) throws IOException
    {
        out.print("<a href=\"");
        // The href starts from the help context value, then takes the help-on-help path, then
        // admin_help.htm when renderAdminHelpContent is set and help_toc.htm otherwise; with
        // defaults it ends in /ui/helpOnHelpWindow?helpFile=help_toc.htm.
        StringBuffer href = new StringBuffer(HelpContext.getHelpContext(pageContext.getRequest()));
        href.append("/ui/helpOnHelpWindow?helpFile=");
        if (renderAdminHelpContent)
        {
            href.append(adminHelpContent);
        }
        else
        {
            href.append(helpOnHelpContent);
        }
        // The assembled string is passed to Struts TagUtils.computeURL as its page argument, with
        // no forward, href, action, module, parameters or anchor, and redirect false.
        out.print(TagUtils.getInstance().computeURL(pageContext, null, null, href.toString(), null, null, null, null, false));
        out.print("\" id=\"helpLink\" class=\"utilmenudropdown\" title=\"");
        out.print(Strings.quoteForXML(RB.getStringResource(RB_KEY, "header.banner.helpmenu.dropdown.help.link.title.tip", helpSession.getLocale())));
        // The onclick opens the target through openHelpOnHelpWindow, calls toggleHelp, and returns
        // false so the anchor's own href is not followed.
        out.print("\" onclick=\"openHelpOnHelpWindow(this.href); toggleHelp(); return false;\">");
        out.print(Strings.quoteForXML(RB.getStringResource(RB_KEY, "header.banner.helpmenu.dropdown.help.link.action.label", helpSession.getLocale())));
        out.println("</a>");
    }


    private void renderHelpMenuDropDownAboutLink(JspWriter out, HttpHelpSession helpSession) throws IOException
    {
        out.print("<a href=\"");
        StringBuffer href = new StringBuffer(HelpContext.getHelpContext(pageContext.getRequest()));
        // Same Timeout test as renderHelpMenuDropDown; on such a page the about window URL gets
        // sessionTimeoutPage=true appended.
        boolean sessionTimeoutPage = ((HttpServletRequest)pageContext.getRequest()).getRequestURI().contains("Timeout");
        if (sessionTimeoutPage)
        {
            href.append("/ui/aboutWindow?sessionTimeoutPage=true");
        }
        else
        {
            href.append("/ui/aboutWindow");
        }
        out.print(TagUtils.getInstance().computeURL(pageContext, null, null, href.toString(), null, null, null, null, false));
        out.print("\" id=\"aboutLink\" class=\"utilmenudropdown\" title=\"");
        out.print(Strings.quoteForXML(RB.getStringResource(RB_KEY, "header.banner.helpmenu.dropdown.about.link.title.tip", helpSession.getLocale())));
        out.print("\" onclick=\"openAboutWindow(this.href); toggleHelp(); return false;\">");
        out.print(Strings.quoteForXML(RB.getStringResource(RB_KEY, "header.banner.helpmenu.dropdown.about.link.action.label", helpSession.getLocale())));
        out.println("</a>");
    }


    private void renderPrimaryBannerTable(JspWriter out, HttpHelpSession helpSession) throws IOException
    {
        // Start Primary banner table
        out.println("<table cellpadding=\"0\" cellspacing=\"0\" width=\"100%\" summary=\"\">");
        out.println("<tr>");
        out.println("<td nowrap id=\"bantitle\">");
        // A null or empty text leaves the bantitle cell empty; any other text passes through
        // Strings.quoteForXML before output.
        if (text != null && !text.equals(""))
        {
            out.print(Strings.quoteForXML(text));
        }
        out.print("</td>");
        if (renderLogo)
        {
            this.renderLogo(out, helpSession);
        }
        out.println("</tr>");
        out.println("</table>");
        // End Primary banner table
    }


    private void renderLogo(JspWriter out, HttpHelpSession helpSession) throws IOException
    {
        // Two empty cells precede the logo cell, which takes width 100% and right-aligns the
        // image, pushing it to the banner's right edge.
        out.println("<td id=\"banbullet\"></td>");
        out.println("<td nowrap id=\"bantitle2\"></td>");
        out.println("<td align=\"right\" id=\"banlogo\" width=\"100%\">");
        out.print("<img src=\"");
        out.print(buildImagePath(logoImage, helpSession.getTheme(), pageContext));
        // One quoted string serves as both alt and title, and the image size is fixed at 62 by 24
        // pixels.
        String logoAltText = Strings.quoteForXML(RB.getStringResource(RB_KEY, "header.banner.logo.alt.tip", helpSession.getLocale()));
        out.print("\" alt=\"");
        out.print(logoAltText);
        out.print("\" title=\"");
        out.print(logoAltText);
        out.print("\" width=\"62\" height=\"24\">");
        out.print("</td>");
    }


    private void renderSecondaryBannerTable(JspWriter out) throws IOException
    {
        // Start Secondary banner table
        out.println("<table class=\"secondaryMenuTable\" width=\"100%\" height=\"5px\" summary=\"\">");
        out.println("<tr class=\"secondaryMenuRow\"><td></td></tr>");
        out.println("</table>");
        // End Secondary banner table
    }


    /**
     * Writes the closing tag for the banner div opened in renderBanner; it is written whatever the
     * rendering flags are, since that div is always opened.
     */
    public int doEndTag() throws JspException
    {
        JspWriter out = pageContext.getOut();
        HttpHelpSession helpSession = HelpContext.getHelpSession((HttpServletRequest) pageContext.getRequest());

        try
        {
            out.println("</div>");
            return EVAL_PAGE;
        }
        catch (IOException e)
        {
            throw new JspException(RB.getStringResource(RB_KEY, "failed.log", helpSession.getLocale()), e);
        }
    }
}
