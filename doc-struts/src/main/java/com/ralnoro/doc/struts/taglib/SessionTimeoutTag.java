/*
 * Renders the body of the session-timeout page as nested HTML tables, with an information icon, a
 * localized timeout message and a localized link back into the help. The link target depends on
 * the help session. When product, macro version and topic are all known, it goes to the contents
 * URL with those values. Otherwise it goes to the admin page URL with only locale and theme. Every
 * localized string is XML-quoted before it is written, and the tag emits no body.
 */
package com.ralnoro.doc.struts.taglib;

import com.ralnoro.doc.servlet.HelpContext;
import com.ralnoro.doc.struts.HttpHelpSession;
import com.ralnoro.util.Strings;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;

/**
 * This class generates the content of the session timeout page.
 */

public class SessionTimeoutTag extends SASDocBaseTag {
	// Note: If you're changing the state of this class, make sure you
	// increment the serialVersionUID.
	private static final long serialVersionUID = -5789253583995723880L;

	public static final String RB_KEY = "SessionTimeoutTag.";

	/**
	 * Generate the output for this tag.
	 * 
	 * @exception JspException
	 *                if a processing error occurs.
	 */
	public int doStartTag() throws JspException {
		JspWriter out = pageContext.getOut();
		HttpHelpSession helpSession = HelpContext.getHelpSession((HttpServletRequest) pageContext.getRequest());
		try {
			// All values are read from the session once here and passed down, so the rendering
			// method depends on the session only through its arguments.
			renderSessionTimeoutContent(out, helpSession.getSelectedProduct(), helpSession.getMacroVersion(), helpSession.getSelectedTopic(), helpSession.getLocale(), helpSession.getTheme());
		} catch (Exception e) {
			// Rendering errors are wrapped in a JspException that carries a localized message and
			// keeps the cause.
			throw new JspException(RB.getStringResource(RB_KEY, "failed.log", helpSession.getLocale()), e);
		}
		return SKIP_BODY;
	}
	
	private void renderSessionTimeoutContent(JspWriter out, String selectedProduct, String macroVersion, String selectedTopic, Locale locale, String theme) throws IOException {
		// In the outer table, 20-pixel spacer columns on both sides frame a cell that holds the
		// message table, which is 66% wide.
		out.println("<table border=\"0\" cellpadding=\"0\" cellspacing=\"0\" width=\"100%\">");
		out.println("<tr>");
		out.println("<td width=\"20\" nowrap>&nbsp;</td>");
		out.println("<td>");
		out.println("<p>&nbsp;</p>");
		out.println("<table border=\"0\" cellpadding=\"0\" cellspacing=\"0\" width=\"66%\">");
		out.println("<tr>");
		out.print("<td width=\"5\"><img src=\"");
		// Image paths are resolved by theme, so each theme can supply its own spacer and icon
		// images.
		out.print(buildImagePath("images/spacer.gif", theme, pageContext));
		out.println("\" alt=\"\" width=\"5\" /></td>");
		out.print("<td nowrap valign=\"bottom\" width=\"37\"><img src=\"");
		out.print(buildImagePath("images/MessageInform32.gif", theme, pageContext));
		out.print("\" alt=\"");
		// The same resource string serves as both alt text and tooltip. Quoting it keeps quotes or
		// ampersands in a translation from breaking the attribute.
		out.print(Strings.quoteForXML(RB.getStringResource(RB_KEY, "information.message.image.title.tip", locale)));
		out.print("\" title=\"");
		out.print(Strings.quoteForXML(RB.getStringResource(RB_KEY, "information.message.image.title.tip", locale)));
		out.print("\" width=\"32\" height=\"32\" border=\"0\" /><img src=\"");
		out.print(buildImagePath("images/spacer.gif", theme, pageContext));
		out.println("\" alt=\"\" width=\"5\" /></td>");
		out.print("<td colspan=\"2\"><span class=\"msg\"><b>");
		out.print(Strings.quoteForXML(RB.getStringResource(RB_KEY, "timeout.txt", locale)));
		out.println("</b></span></td>");
		out.print("<td width=\"5\"><img src=\"");
		out.print(buildImagePath("images/spacer.gif", theme, pageContext));
		out.println("\" alt=\"\" width=\"5\" /></td>");
		out.println("</tr>");
		// In the second row, two spacer cells line the link up under the message text, past the
		// icon column.
		out.println("<tr>");
		out.print("<td width=\"5\"><img src=\"");
		out.print(buildImagePath("images/spacer.gif", theme, pageContext));
		out.println("\" alt=\"\" width=\"5\" /></td>");
		out.print("<td nowrap width=\"20\"><img src=\"");
		out.print(buildImagePath("images/spacer.gif", theme, pageContext));
		out.println("\" alt=\"\" width=\"1\" /></td>");
		out.print("<td align=\"left\"><span class=\"msg\"><p>");
		StringBuilder link = new StringBuilder("<a href=\"");
		Map parameters = new HashMap();
		// If any one of the three values is missing, the link falls back to the admin page. For
		// example, a session with a product and macro version but a null topic still takes this
		// branch.
		if (selectedProduct == null || macroVersion == null || selectedTopic == null) {
			parameters.put("selectedLocale", locale.toString());
			parameters.put("theme", theme);
			parameters.put("sessionTimeoutPage", new Boolean(true));
			// The URL is XML-quoted because it sits inside the href attribute, so the '&' between
			// query parameters becomes "&amp;".
			link.append(Strings.quoteForXML(constructAdminPageUrl(parameters)));
		} else {
			// All three session values are known here, so the link carries them along with locale
			// and theme.
			parameters.put("selectedProduct", selectedProduct);
			parameters.put("macroVersion", macroVersion);
			parameters.put("selectedTopic", selectedTopic);
			parameters.put("selectedLocale", locale.toString());
			parameters.put("theme", theme);
			parameters.put("sessionTimeoutPage", new Boolean(true));
			link.append(Strings.quoteForXML(constructContentsUrl(parameters)));
		}
		link.append("\">");
		// The link label is quoted separately from the URL because it is element text rather than
		// an attribute value.
		link.append(Strings.quoteForXML(RB.getStringResource(RB_KEY, "return.from.timeout.link.action.label", locale)));
		link.append("</a>");
		out.println(link.toString());
		out.println("</p></span></td>");
		// After a closing spacer cell, the inner table and then the outer table are closed, in
		// reverse of the order they were opened.
		out.print("<td width=\"5\"><img src=\"");
		out.print(buildImagePath("images/spacer.gif", theme, pageContext));
		out.println("\" alt=\"\" width=\"5\" /></td>");
		out.println("</tr>");
		out.println("</table>");
		out.println("</td>");
		out.println("<td width=\"20\" nowrap>&nbsp;</td>");
		out.println("</tr>");
		out.println("</table>");
	}
}
