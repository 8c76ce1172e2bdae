package com.ralnoro.doc.struts.taglib;

import com.ralnoro.doc.model.Content;
import com.ralnoro.doc.model.Documentation;
import com.ralnoro.doc.model.SASDocModelException;
import com.ralnoro.doc.model.Toc;
import com.ralnoro.doc.model.TocEntry;
import com.ralnoro.doc.servlet.HelpContext;
import com.ralnoro.taglib.BaseTag;
import com.ralnoro.util.Strings;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.swing.tree.TreePath;

import org.apache.struts.taglib.TagUtils;

/**
 * Base class for tags with methods for constructing topic titles 
 * and paths, producing SAS Help Viewer contents, show in contents and administration page URLs,
 * and formatting error messages.
 *
 */
public class SASDocBaseTag extends BaseTag {

	private static final long serialVersionUID = -902621550526857193L;

	public static final String RB_KEY = "SASDocBaseTag.";

	/**
	 * @param doc a representation of documentation repository maintained as Java objects
	 * @param selectedProduct Selected product id
	 * @param macroVersion The version of the SAS macro that a client uses when communicating with SAS Help Viewer
	 * @param locale the locale a user has specified in their browser client
	 * @param relativeUrl a URL relative to a contents page to index a Help Viewer content page
	 * 
	 * @return a topic path for the topic associated with relativeUrl
	 * @throws SASDocModelException
	 */
	protected String constructTopicPath(
		Documentation doc, 
		String selectedProduct, 
		String macroVersion, 
		Locale locale, 
		String relativeUrl) throws SASDocModelException {
		return constructTopicPath(doc, selectedProduct, macroVersion, locale, relativeUrl, null);
	}

	/**
	 * @param doc a representation of documentation repository maintained as Java objects
	 * @param selectedProduct Selected product id
	 * @param macroVersion The version of the SAS macro that a client uses when communicating with SAS Help Viewer
	 * @param locale the locale a user has specified in their browser client
	 * @param relativeUrl a URL relative to a contents page for a Help Viewer content page
	 * @param tocNodeId the ID of a table of content entry to use when constructing the topic path
	 * 
	 * @return a topic path for the specified topic entry
	 * @throws SASDocModelException
	 */
	protected String constructTopicPath(
		Documentation doc, 
		String selectedProduct, 
		String macroVersion, 
		Locale locale, 
		String relativeUrl, 
		String tocNodeId) throws SASDocModelException {
		String topicPath = null;

		// Content existence is checked first, so a page missing from the repository reports not
		// found even if the TOC still lists it.
		if (!contentExists(doc, selectedProduct, macroVersion, locale, relativeUrl)) {
			// The not-found text is non-null, so the docset title fallback below is skipped for
			// missing content.
			topicPath = Strings.quoteForXML(RB.getStringResource(RB_KEY, "page.not.found.txt", locale));
		} else {
			TreePath path = constructPath(doc, selectedProduct, macroVersion, locale, relativeUrl, tocNodeId);
			if (path != null) {
				int length = path.getPathCount();
				if (length >= 2) {
					StringBuffer topicPathBuffer = new StringBuffer();
					String label = null;

					// Only indexes 1 through length-2 are labelled, which skips the root and the
					// topic's own entry, so the path lists ancestors only. For example, [root, A,
					// B, topic] (count 4) gives "A sep B". A count of 2 runs no iterations, so
					// topicPath becomes "" rather than null and the docset title fallback is not
					// used.
					for (int i = 1; i < length - 1; i++) {
						TocEntry entry = (TocEntry) path.getPathComponent(i);
						try {
							label = entry.getLabel();
						} catch (SASDocModelException sdme) {
							label = RB.getStringResource(RB_KEY, "entry.label.notitle.txt", locale);
						}
						if (label != null) {
							// Labels and the separator text are escaped one by one because the
							// &nbsp; entities between them are markup. The result is therefore
							// already XML-escaped.
							topicPathBuffer.append(Strings.quoteForXML(label.trim()));
						}
						// The separator goes only between labels and never after the last one at
						// index length-2. A null label still gets its separator, which can produce
						// a doubled separator.
						if (i != (length - 2)) {
							topicPathBuffer.append("&nbsp;");
							topicPathBuffer.append(Strings.quoteForXML(RB.getStringResource(RB_KEY, "separator.lcl", locale)));
							topicPathBuffer.append("&nbsp;");
						}
					}
					topicPath = topicPathBuffer.toString();
				}
			}
		}
		// This is reached when no TOC path was found or the path has fewer than 2 components. The
		// fallback is escaped here to match the escaped path built above.
		if (topicPath == null) {
			topicPath = Strings.quoteForXML(constructDocsetTitle(doc, selectedProduct, macroVersion, locale, relativeUrl));
		}

		return topicPath;
	}

	/**
	 * Constructs the title for a topic.
	 * @param doc a representation of documentation repository maintained as Java objects
	 * @param selectedProduct Selected product id
	 * @param macroVersion The version of the SAS macro that a client uses when communicating with SAS Help Viewer
	 * @param locale the locale that a user has specified in their browser client
	 * @param relativeUrl a URL relative to a contents page for a Help Viewer content page
	 * @return the title of the specified topic
	 */
	protected String constructTopicTitle(
		Documentation doc, 
		String selectedProduct, 
		String macroVersion, 
		Locale locale, 
		String relativeUrl) {
		String title = null;

		if (!contentExists(doc, selectedProduct, macroVersion, locale, relativeUrl)) {
			// Unlike constructTopicPath, the title is returned unescaped, so callers must quote it
			// before writing it as markup.
			title = RB.getStringResource(RB_KEY, "page.not.found.txt", locale);
		} else {
			TreePath path = constructPath(doc, selectedProduct, macroVersion, locale, relativeUrl, null);
			if (path == null) {
				title = constructDocsetTitle(doc, selectedProduct, macroVersion, locale, relativeUrl);
			} else {
				int length = path.getPathCount();
				if (length > 0) {
					// The last path component is the topic's own TOC entry.
					TocEntry entry = (TocEntry) path.getPathComponent(length - 1);
					try {
						title = entry.getLabel();
					} catch (SASDocModelException sdme) {
						// Ignore. Handle below.
					}
				}
			}
            
		}
		// The title stays null when the path was empty, or when getLabel threw or returned null.
		// This lookup uses a full key without the RB_KEY prefix.
		if (title == null) {
			title = RB.getStringResource("AboutTag.default.product.name.txt", locale);
		}
		return title.trim();
	}

	/**
	 * Helper method to try constructing the title from the relativeUrl
	 * @param doc a representation of documentation repository maintained as Java objects
	 * @param selectedProduct Selected product id
	 * @param macroVersion The version of the SAS macro that a client uses when communicating with SAS Help Viewer
	 * @param locale the locale that a user has specified in their browser client
	 * @param relativeUrl a URL relative to a contents page for a Help Viewer content page
	 * @return the title of the specified topic
	 */
	private String constructDocsetTitle (
			Documentation doc, 
			String selectedProduct, 
			String macroVersion, 
			Locale locale, 
			String relativeUrl) {
		String docsetTitle = null;

		try {
			// A model exception leaves the title null, which fixDocsetTitle replaces with the
			// default product name.
			docsetTitle = doc.getProduct(selectedProduct, macroVersion).getDocsetTitleFromRelativeUrl(locale, relativeUrl);
		} catch (SASDocModelException sdme) {
			// Ignore. Handle below.
		}
		return fixDocsetTitle(docsetTitle, locale);
    }
		
	/**
	 * Method to try constructing the title from docsetName
	 * @param doc a representation of documentation repository maintained as Java objects
	 * @param selectedProduct Selected product id
	 * @param macroVersion The version of the SAS macro that a client uses when communicating with SAS Help Viewer
	 * @param locale the locale that a user has specified in their browser client
	 * @param docsetName a Docset URL
	 * @return the title of the specified topic
	 */
	protected String constructDocsetTitleFromDocsetName (Documentation doc, String selectedProduct, String macroVersion, Locale locale, String docsetName) {
		String docsetTitle = null;

		try {
			docsetTitle = doc.getProduct(selectedProduct, macroVersion).getDocsetTitle(locale, docsetName);
		} catch (SASDocModelException sdme) {
			// Ignore. Handle below.
		}
		return fixDocsetTitle(docsetTitle, locale);
    }
	
	/**
	 * Replaces a null docsetTitle with the default product name before returning the trimmed string.
	 * @param docsetTitle the docset title, possibly null
	 * @param locale the locale that a user has specified in their browser client
	 * @return the title of the specified docset
	 */
	private String fixDocsetTitle(String docsetTitle, Locale locale) {
	    
        String fixedTitle = null;
        
        if (docsetTitle == null) {
            fixedTitle = RB.getStringResource("AboutTag.default.product.name.txt", locale);
        } else {
            fixedTitle = docsetTitle;
        }
        
		// Both the stored title and the default name are returned trimmed.
		return fixedTitle.trim();
	}
	
	/**
	 * Constructs a TreePath from a Toc.
	 * @param doc a representation of documentation repository maintained as Java objects
	 * @param selectedProduct Selected product id
	 * @param macroVersion The version of the SAS macro that a client uses when communicating with SAS Help Viewer
	 * @param locale the locale a user has specified in their browser client
	 * @param relativeUrl a URL relative to a contents page for a Help Viewer content page
	 * @param tocNodeId the ID of a table of content entry to use when constructing the topic path
	 * 
	 * @return a topic path for the specified topic entry
	 *
	 */
	private TreePath constructPath(
		Documentation doc, 
		String selectedProduct, 
		String macroVersion,
		Locale locale, 
		String relativeUrl, 
		String tocNodeId) {
		Toc toc = null;
		TreePath path = null;

		// Any model exception yields a null path, which callers treat as "no TOC position" and
		// answer with the docset title.
		try {
			toc = doc.getProduct(selectedProduct, macroVersion).getToc(locale);
			// A null or empty node id selects the first TOC occurrence of relativeUrl. A page
			// listed in several places needs an explicit id to get the intended path.
			if (tocNodeId == null || tocNodeId.equals("")) {
				path = toc.getFirstOccurrence(relativeUrl);
			} else {
				path = toc.getOccurrence(tocNodeId);
			}
		} catch (SASDocModelException sdme) {
			// Ignore. Handle below.
		}
		return path;
	}
	
	/**
	 * Return true if the specified content file exists. Otherwise, return false.
	 * @param doc a representation of documentation repository maintained as Java objects
	 * @param selectedProduct Selected product id
	 * @param macroVersion The version of the SAS macro that a client uses when communicating with SAS Help Viewer
	 * @param locale the locale a user has specified in their browser client
	 * @param relativeUrl a URL relative to a contents page for a Help Viewer content page
	 * 
	 * @return true is searched for content file exists. Otherwise, false.
	 * 
	 */
	private boolean contentExists(
		Documentation doc, 
		String selectedProduct, 
		String macroVersion, 
		Locale locale, 
		String relativeUrl) {
		Content content = null;

		try {
			content = doc.getProduct(selectedProduct, macroVersion).getContent(locale, relativeUrl);
		} catch (SASDocModelException sdme) {
			//Ignore. Handle below.
		}
		// A model exception counts as "content does not exist", so the same not-found text covers
		// both cases.
		return (content != null);
	}
	
	/** 
	* Constructs a Show in Contents URL.
	* @param parameters a Map of parameters to pass to the Show in Contents order
	* @return a url to the application servlet
	*/
	protected String constructShowInContentsUrl (Map parameters) throws UnsupportedEncodingException {
		return constructBaseActionUrl("/ui/showInContents", parameters);
	}
	
	/** 
	* Constructs a contents page URL.
	* @param parameters a Map of parameters to pass to the contents page order
	* @return a url to the application servlet
	*/
	protected String constructContentsUrl (Map parameters) throws UnsupportedEncodingException {
		return constructBaseActionUrl("/ui/contents", parameters);
	}
	
	/** 
	* Constructs a url to the administrative page.
	* @param parameters a Map of parameters to pass to the administrative page order
	* @return a url to the application servlet
	*/
	protected String constructAdminPageUrl (Map parameters) throws UnsupportedEncodingException {
		return constructBaseActionUrl("/ui/installedProductsPage", parameters);
	}	
	
	/** 
	* Constructs a URL for  action.
	* @param baseAction The path to the action to submit.
	* @param parameters a Map of parameters to pass to the action.
	* @return a URL to the action.
	*/
	protected String constructBaseActionUrl (String baseAction, Map parameters) throws UnsupportedEncodingException {
		HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
		return HelpContext.constructUrl(request, baseAction, parameters);
	}

	/**
	 * Builds the path for the specified image
	 * @param image path to the image
	 * @param theme theme to be applied
	 * @param pageContext
	 * @return the computed URL of the image within the theme
	 */
	protected String buildImagePath(String image, String theme, PageContext pageContext) throws IOException {
        // This builds "/themes/<theme>/<image>". For example, theme "default" and image
        // "images/CloseX.gif" give "/themes/default/images/CloseX.gif". That string is passed as
        // the page argument, so Struts resolves it relative to the application.
        StringBuffer href = new StringBuffer("/themes/");
        href.append(theme);
        href.append("/");
        href.append(image);
        
        return TagUtils.getInstance().computeURL(pageContext, null, null, href.toString(), null, null, null, null, false);        
    }
	
	/**
	 * Converts an array of Strings into HTML message items; more than one message
	 * is rendered as a numbered unordered list.
	 * @param messages
	 * @return HTML String containing messages
	 */
	protected String formatMessages (String[] messages) {
		// A null array returns "". An empty array also returns "", because no list and no items
		// are written.
		String completeMessage = "";

		if (messages != null) {
			int length = messages.length;
			StringBuffer sb = new StringBuffer();

			// A single message is a bare span with no list and no number. Two or more become <li>
			// items numbered "1.  ", "2.  " and so on inside a <ul>.
			if (length > 1) {
				sb.append("<ul>\n");
			}
			for (int i = 0; i < length; i++) {
                if (length > 1) {
				    sb.append("   <li>");
                }
                sb.append("<span class=\"message_text\">");
                if (length > 1) {
                    sb.append(i + 1);
                    sb.append(".  ");
                }
                // Each message is XML-escaped, so the returned string can be written as-is.
                sb.append(Strings.quoteForXML(messages[i]));
                sb.append("</span>");
                if (length > 1) {
                    sb.append("</li>\n");
                }
			}
			if (length > 1) {
				sb.append("</ul>\n");
			}
			completeMessage = sb.toString();
		}
		return completeMessage;
	}
	
	/**
	 * Renders the base error message box
	 * @param out JspWriter
	 * @param messageBoxId - message box id
	 * @param messageBoxStyle - message box style
	 * @param messageBoxHref - opening anchor tag for the close action
	 * @param theme name of the theme 
	 * @param errorMessage error message
	 * @param locale locale
	 * @throws IOException
	 */
	protected void renderBaseErrorMessageBox(JspWriter out, 
	                                         String messageBoxId, 
                                             String messageBoxStyle, 
	                                         String messageBoxHref, 
                                             String theme, 
	                                         String errorMessage, 
	                                         Locale locale) throws IOException {
		out.print("<div id=\"");
		out.print(messageBoxId);
		// The style attribute is omitted when empty. The quote printed next closes whichever
		// attribute was last opened.
		if (messageBoxStyle != null && messageBoxStyle.length() > 0) {
    		out.print("\" style=\"");
    		out.print(messageBoxStyle);        
		}
		out.println("\" class=\"message\">");
		out.println("<div class=\"message_error\">");
		out.println("<div class=\"message_body\">");
		out.println("<div class=\"message_header\">");
		out.println("<div class=\"message_title\">");
		out.print("<img src=\"");
		out.print(buildImagePath("images/MessageError24.gif", theme, pageContext));
		out.print("\" border=\"0\" alt=\"");
		out.print(Strings.quoteForXML(RB.getStringResource(RB_KEY, "error.messagebox.image.title.tip", locale)));
		out.print("\" title=\"");
		out.print(Strings.quoteForXML(RB.getStringResource(RB_KEY, 	"error.messagebox.image.title.tip", locale)));
		out.print("\">");
		out.print(Strings.quoteForXML(RB.getStringResource(RB_KEY, "error.messagebox.header.title",locale)));
		out.println("</div>");
		out.println("<div class=\"message_action\">");
		// messageBoxHref must be an opening anchor tag, because this method writes the image and
		// then the matching </a> itself.
		out.print(messageBoxHref);
		out.print("<img src=\"");
		out.print(buildImagePath("images/CloseX.gif", theme, pageContext));
		out.print("\" border=\"0\" alt=\"");
		out.print(Strings.quoteForXML(RB.getStringResource(RB_KEY, "messagebox.close.image.title.tip", locale)));
		out.print("\" title=\"");
		out.print(Strings.quoteForXML(RB.getStringResource(RB_KEY, "messagebox.close.image.title.tip", locale)));
		out.print("\">");
		out.println("</a>");
		out.println("</div>");
		out.println("</div>");
		// errorMessage is written unescaped and must already be HTML, such as the output of
		// formatMessages. It sits inside message_body after the header, which closes just above.
		out.println(errorMessage);
		out.println("</div>");
		out.println("</div>");
		out.println("</div>");
	}


}
