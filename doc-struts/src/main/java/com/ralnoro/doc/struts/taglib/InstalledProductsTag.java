/*
 * Writes an HTML list of the documentation products available for the session's locale, then a
 * separate list of products reported as invalid. doStartTag gets the help session from the request
 * and calls the two renderers in that order, writing straight to the page's JspWriter. Any
 * exception from either renderer is wrapped in a JspException with a localized message. Each
 * invalid product gets a clickable toggle image and a hidden error box; a shared element id ties
 * the two together for the page script.
 */
package com.ralnoro.doc.struts.taglib;

import com.ralnoro.doc.model.InvalidProduct;
import com.ralnoro.doc.model.Product;
import com.ralnoro.doc.model.SASDocModelException;
import com.ralnoro.doc.servlet.HelpContext;
import com.ralnoro.doc.struts.HttpHelpSession;
import com.ralnoro.doc.struts.SASDocStartupPlugin;
import com.ralnoro.servlet.tbeans.StyleInfo;
import com.ralnoro.servlet.tbeans.form.html.Image;
import com.ralnoro.util.Strings;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;

public class InstalledProductsTag extends SASDocBaseTag {
    private static final long serialVersionUID = 278719923139282288L;

    /** Resource bundle key. */
    public static final String RB_KEY = "InstalledProductsTag.";
    /**
     * Sent as the selectedTopic parameter of every installed-product link, so each link names this
     * page as its topic.
     */
    private static final String BLANK_PAGE_URL = "common.hlp/blank.htm";

    public int doStartTag() throws JspException {
        JspWriter out = pageContext.getOut();
        HttpHelpSession helpSession =
            HelpContext.getHelpSession((HttpServletRequest)(pageContext.getRequest()));

        // The installed list is always written before the invalid list. If the first renderer
        // throws, the second never runs, and any HTML already printed stays in the output.
        try {
            renderInstalledProductsList(out, helpSession);
            renderInvalidProductsList(out, helpSession);
        } catch(Exception e) {
            throw new JspException(
                RB.getStringResource(RB_KEY, "failed.log", helpSession.getLocale()), e);
        }

        // All markup is produced here, so the tag body is never evaluated.
        return SKIP_BODY;
    }
    
    
    private void renderInstalledProductsList(JspWriter out, HttpHelpSession helpSession) 
            throws SASDocModelException, IOException{

        out.println("<h4>");
        // Resource text is escaped with quoteForXML so that markup characters in a translation
        // show as literal text.
        out.println(Strings.quoteForXML(RB.getStringResource(RB_KEY,
            "installedProducts.txt", helpSession.getLocale())));
        out.println("</h4>");

        // render the list of products
        List productList = SASDocStartupPlugin.getDocumentation(
            pageContext.getServletContext()).getProductList(helpSession.getLocale());

        // An empty product list gets a paragraph styled noResultsText instead of an empty ul
        // element.
        if (productList.size() == 0) {
            out.println("<p class=\"noResultsText\">");
            out.println(Strings.quoteForXML(RB.getStringResource(RB_KEY,
                "no.products.installed.txt", helpSession.getLocale())));
            out.println("</p>");
        } else {
            out.println("<ul>");
            Product product;
            for (Iterator i = productList.iterator(); i.hasNext();) {
                out.println("<li>");
                product = (Product)i.next();

                String title = product.getTitle(helpSession.getLocale());
                String name = product.getName();
                String macroVersion = product.getMacroVersion();
                String microVersion = product.getMicroVersion();

                // The format arguments are {0} the macro version, {1} the micro version and {2}
                // the localized title. The resource pattern decides their order and which ones
                // appear. For example, a pattern such as "{2} {0}.{1}" with title Base and
                // versions 9 and 4 gives "Base 9.4".
                String linkText =
                    MessageFormat.format(RB.getStringResource(RB_KEY,
                        "product.link.text.fmt.txt", helpSession.getLocale()), new Object[] {
                        macroVersion, microVersion, title});

                out.print("<a href=\"");
                // constructContentsUrl builds the href from these parameters. The micro version is
                // not among them, so two products that differ only in micro version get the same
                // link.
                Map parameters = new HashMap();
                parameters.put("selectedProduct", name);
                parameters.put("macroVersion", macroVersion);
                parameters.put("selectedTopic", BLANK_PAGE_URL);
                parameters.put("selectedLocale", helpSession.getSelectedLocale());
                // The URL is escaped because it sits inside a double-quoted attribute, where a raw
                // & or quote would break the markup.
                out.print(Strings.quoteForXML(constructContentsUrl(parameters)));
                out.print("\">");
                out.print(Strings.quoteForXML(linkText));
                out.print("</a>");
                out.println("</li>");
            }
            out.println("</ul>");
        }
    }

    private void renderInvalidProductsList(JspWriter out, HttpHelpSession helpSession) 
            throws SASDocModelException, IOException {
        // render the list of invalid products
        List invalidProductList =
            SASDocStartupPlugin.getDocumentation(pageContext.getServletContext()).getInvalidProductList(helpSession.getLocale());
        // The whole section, heading included, is written only when at least one invalid product
        // exists.
        if (invalidProductList.size() > 0) {
            out.println("<h4>");
            out.println(Strings.quoteForXML(RB.getStringResource(RB_KEY,
                "invalidProducts.txt", helpSession.getLocale())));
            out.println("</h4>");
            out.println("<ul>");
            for (Iterator i = invalidProductList.iterator(); i.hasNext();) {
                out.println("<li>");
                InvalidProduct product = (InvalidProduct)i.next();
                String name = product.getName();
                String macroVersion = product.getMacroVersion();
                String microVersion = product.getMicroVersion();
                // This uses the same pattern key as the installed links, but the product name
                // fills argument {2}, because no title is read for invalid products.
                String productText =
                    MessageFormat.format(RB.getStringResource(RB_KEY,
                        "product.link.text.fmt.txt", helpSession.getLocale()), new Object[] {
                        macroVersion, microVersion, name});
                        
                // The id is built as div_ + name + _ + macroVersion + _ + microVersion; for
                // example, name stat with versions 9 and 4 gives div_stat_9_4. The error box uses
                // it as its id, and the toggle image adds _btn. Ids stay distinct only while each
                // entry's name and versions differ.
                StringBuffer messageBoxId = new StringBuffer("div_");
                messageBoxId.append(name);
                messageBoxId.append("_");
                messageBoxId.append(macroVersion);
                messageBoxId.append("_");
                messageBoxId.append(microVersion);

                // The toggle script receives the box id, the show and hide tips, and the expand
                // and collapse image paths. The tips are JavaScript-escaped because they sit
                // inside single-quoted string literals. Returning false stops the # href from
                // navigating.
                out.print(
                    "<a style=\"text-decoration:none;\" href=\"#\" onclick=\"toggleInvalidProductMessageBox('");
                out.print(messageBoxId.toString());
                out.print("','");
                out.print(Strings.escapeForJavaScript(RB.getStringResource(RB_KEY,
                    "display.error.message.tip", helpSession.getLocale())));
                out.print("','");
                out.print(Strings.escapeForJavaScript(RB.getStringResource(RB_KEY,
                    "hide.error.message.tip", helpSession.getLocale())));
                out.print("','");
                out.print(buildImagePath("images/DataViewerMax.gif", helpSession.getTheme(),
                    pageContext));
                out.print("','");
                out.print(buildImagePath("images/DataViewerMin.gif", helpSession.getTheme(),
                    pageContext));
                out.print("'); return false;\">");
                
                // The button starts with the expand image and the display tip, which matches the
                // error box being hidden at first.
                Image image = new Image();
                image.setName(messageBoxId.toString() + "_btn");
                image.setId(messageBoxId.toString() + "_btn");
                image.setUseAsFormElement(false);
                
                StyleInfo imageStyleInfo = new StyleInfo();
                imageStyleInfo.setStyle("padding-bottom:5px;margin-bottom:5px;");
                image.setStyleInfo(imageStyleInfo);
                image.setImage(buildImagePath("images/DataViewerMax.gif", helpSession.getTheme(),
                    pageContext));
                image.setAlternateText(Strings.quoteForXML(RB.getStringResource(RB_KEY,
                    "display.error.message.tip", helpSession.getLocale())));
                image.setTitle(Strings.quoteForXML(RB.getStringResource(RB_KEY,
                    "display.error.message.tip", helpSession.getLocale())));
                
                image.setAlignment("middle");                
                
                image.setBorderWidth(0);
                image.write(out); 
                
                out.print("</a>");

                out.print(Strings.quoteForXML(productText));
                out.println("</li>");
                
                // formatMessages combines the product's localized messages into one string for the
                // box. The box is written after the list item closes.
                String errorMessage = formatMessages(product.getMessages(helpSession.getLocale()));
                renderErrorMessageBox(out,
                    messageBoxId.toString(),
                    helpSession.getTheme(),
                    errorMessage,
                    helpSession.getLocale());
            }
            out.println("</ul>");
        }
    }

    /**
     * Builds an anchor that makes the same toggle call as the list image, so the box content can
     * also toggle it. It then passes a hidden style to renderBaseErrorMessageBox, which writes the
     * box itself.
     */
    private void renderErrorMessageBox(
        JspWriter out,
        String messageBoxId,
        String theme,
        String errorMessage,
        Locale locale)
        throws IOException {

        StringBuffer messageBoxHref = new StringBuffer("<a onclick=\"toggleInvalidProductMessageBox('");
        messageBoxHref.append(messageBoxId);
        messageBoxHref.append("','");
        messageBoxHref.append(Strings.escapeForJavaScript(RB.getStringResource(RB_KEY,
                    "display.error.message.tip", locale)));
        messageBoxHref.append("','");
        messageBoxHref.append(Strings.escapeForJavaScript(RB.getStringResource(RB_KEY,
                "hide.error.message.tip", locale)));
        messageBoxHref.append("','");
        messageBoxHref.append(buildImagePath("images/DataViewerMax.gif", theme, pageContext));
        messageBoxHref.append("','");
        messageBoxHref.append(buildImagePath("images/DataViewerMin.gif", theme, pageContext));
        messageBoxHref.append("'); return false;\" href=\"#\">");

        // display: none keeps the box collapsed until the toggle script shows it.
        String messageBoxStyle = "display: none; margin-bottom: 12px;";

        renderBaseErrorMessageBox(
            out, messageBoxId, messageBoxStyle, messageBoxHref.toString(), theme, errorMessage, locale);
    }
}
