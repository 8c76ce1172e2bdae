/*
 * Renders the topics an index entry points to, each as a show-topic link followed by the title of
 * the docset it belongs to. The entries arrive in the _topicList request parameter as a flat
 * comma-separated run of encoded triples (title, URL, docset name), which are copied into three
 * parallel arrays. When the field count is not a multiple of three, the tag writes and logs a
 * localized internal error instead of the list.
 */
package com.ralnoro.doc.struts.taglib;

import com.ralnoro.doc.model.Documentation;
import com.ralnoro.doc.servlet.HelpContext;
import com.ralnoro.doc.struts.HelpSessionUtil;
import com.ralnoro.doc.struts.HttpHelpSession;
import com.ralnoro.doc.struts.actions.BaseAction;
import com.ralnoro.net.UnicodeURLEncoder;
import com.ralnoro.util.Strings;

import java.net.URLDecoder;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;

/**
 * Renders the topic choices, with their docset titles,
 * applicable to the selected index entry.
 */
public class IndexTargetChoicesTag extends SASDocBaseTag {

  /** serial version UID */
  private static final long serialVersionUID = 3256723974627931446L;

  /** our resource bundle key */
  public static final String RB_KEY = "IndexTargetChoicesTag."; //$NON-NLS-1$

  /** {@inheritDoc} */
  public int doStartTag() throws JspException {
    
    JspWriter out = pageContext.getOut();
    HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();
    HttpHelpSession helpSession = HelpContext.getHelpSession(request);
    HelpSessionUtil util = BaseAction.getHelpSessionUtil(pageContext.getRequest());

    Documentation documentation = helpSession.getDocumentation();
    // The selected locale string is used as the language code only. This locale drives docset
    // titles, while the labels and the error text use the help session's locale.
    Locale userLocale = new Locale(helpSession.getSelectedLocale());

    // The -1 limit keeps trailing empty fields, so an empty docset name in the last triple still
    // counts. For example, "t1,u1,,t2,u2,d2" gives six fields and two choices, and the first
    // choice has no docset.
    String[] topicListArray = request.getParameter("_topicList").split(",", -1); //$NON-NLS-1$ //$NON-NLS-2$
    // now load the array into parallel arrays
    String[] titles = new String[topicListArray.length/3];
    String[] urls = new String[topicListArray.length/3];
    String[] books = new String[topicListArray.length/3];
    int topicListArrayEntry=0;
    // Only whole triples are copied. Extra fields left over when the count is not a multiple of
    // three are dropped, and that case is reported below.
    for(int count=0;count<topicListArray.length/3;count++)
    {
      titles[count]=topicListArray[topicListArrayEntry];
      urls[count]=topicListArray[topicListArrayEntry+1];
      books[count]=topicListArray[topicListArrayEntry+2];
      topicListArrayEntry=topicListArrayEntry+3;
    }
      
    try {

      if (topicListArray.length % 3 == 0){
        out.println("<div class=\"commonLabel commonMarginTop commonMarginLeft\">");//$NON-NLS-1$
        out.println("<span class=\"indexTargetChooserChoicesLabelText\">"); //$NON-NLS-1$
        out.print(Strings.quoteForXML(RB.getStringResource(RB_KEY, "choices.label.txt", helpSession.getLocale()))); //$NON-NLS-1$
        out.println("</span>"); //$NON-NLS-1$
        // Index choiceIndex selects the same topic in titles, urls and books.
        for (int choiceIndex=0; choiceIndex<titles.length; choiceIndex++){
          out.println("<div class=\"commonMarginTop\">");//$NON-NLS-1$
          // output title with choice - they are parallel arrays
          // that means the index into these arrays are related for a particular topic
          out.print("<div>"); //$NON-NLS-1$
          out.print("<a href=\""); //$NON-NLS-1$
          // Each field is URL-decoded as UTF-8 and then passed through UnicodeURLEncoder.decode.
          // The decoded URL becomes the link's selectedTopic parameter, and the title is
          // XML-quoted before renderShowTopicJavaScript writes it.
          Map params = Collections.singletonMap("selectedTopic", UnicodeURLEncoder.decode(URLDecoder.decode(urls[choiceIndex], "UTF-8"))); //$NON-NLS-1$ //$NON-NLS-2$
          String title = UnicodeURLEncoder.decode(URLDecoder.decode(titles[choiceIndex], "UTF-8")); //$NON-NLS-1$
          util.renderShowTopicJavaScript(out, params, pageContext, Strings.quoteForXML(title), true);
          out.print("</a>"); //$NON-NLS-1$
          out.println("</div>"); //$NON-NLS-1$
          // output parent title associated with this choice
          out.print("<div id=\"indexTargetChooserChoiceBook\">"); //$NON-NLS-1$
          String docsetName = UnicodeURLEncoder.decode(URLDecoder.decode(books[choiceIndex], "UTF-8")); //$NON-NLS-1$
          String docsetTitle;
          // An empty docset name takes the localized external-link title instead of a title
          // lookup.
          if (docsetName.equals("")) //$NON-NLS-1$
          {
            docsetTitle = RB.getStringResource(RB_KEY, "external.link.book.title.txt", userLocale); //$NON-NLS-1$
          }
          else
          {
            docsetTitle = constructDocsetTitleFromDocsetName(documentation, helpSession.getSelectedProduct(), helpSession.getMacroVersion(), userLocale, docsetName);
          }
          out.print(Strings.quoteForXML(docsetTitle));
          out.println("</div>"); //$NON-NLS-1$
          out.println("</div>"); //$NON-NLS-1$
        }
        out.println("</div>"); //$NON-NLS-1$
      }
      else {
        // log error
        ServletContext servletContext = pageContext.getServletContext();
        StringBuffer message = new StringBuffer();
        Date today = new Date();
        DateFormat df = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG, helpSession.getLocale());
        out.println("<div class=\"commonLabel commonMarginTop commonMarginLeft\">");//$NON-NLS-1$
        out.println("<span class=\"indexTargetChooserChoicesLabelText\">"); //$NON-NLS-1$
        message.append(
          Strings.quoteForXML(
            MessageFormat.format(
              RB.getStringResource(RB_KEY, "internal.error.fmt.txt", helpSession.getLocale()), //$NON-NLS-1$
              new Object[] { df.format(today), helpSession.getMacroVersion(), helpSession.getLocale().getDisplayName(), helpSession.getSelectedProduct() })));
        out.print(message.toString());
        out.println("</span>"); //$NON-NLS-1$
        out.println("</div>");//$NON-NLS-1$
        // The message is logged without an exception, because no exception was thrown in this
        // case.
        servletContext.log(message.toString());
      }
    } catch (Exception e) {
      // Failures in writing or in UTF-8 decoding are wrapped in a JspException carrying the
      // localized failed.log text.
      throw new JspException(RB.getStringResource(RB_KEY, "failed.log", helpSession.getLocale()), e); //$NON-NLS-1$
    }

    return SKIP_BODY;
    
  }

}
