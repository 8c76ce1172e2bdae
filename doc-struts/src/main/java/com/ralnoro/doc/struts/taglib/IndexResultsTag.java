/*
 * Renders the keyword index results page for the help session's selected index and filter.
 * doStartTag gets the results from getKeywordSearchResults, which maps the session's filter
 * setting to a search type. renderIndexResults then clamps the requested page, writes a summary,
 * the client-side navigation functions, the entries of that page and, when later pages exist, a
 * second summary. renderIndexResultsSummary combines the result count, the filter description from
 * renderIndexContext and the page box and arrow links from renderPageOfPage. A model failure
 * becomes an inline localized error message that is also logged.
 */
package com.ralnoro.doc.struts.taglib;

import com.ralnoro.doc.model.Index;
import com.ralnoro.doc.model.KeywordSearchResults;
import com.ralnoro.doc.model.KeywordSearchType;
import com.ralnoro.doc.model.SASDocModelException;
import com.ralnoro.doc.servlet.HelpContext;
import com.ralnoro.doc.struts.HelpSession;
import com.ralnoro.doc.struts.HelpSessionUtil;
import com.ralnoro.doc.struts.HttpHelpSession;
import com.ralnoro.doc.struts.actions.BaseAction;
import com.ralnoro.util.Guid;
import com.ralnoro.util.Strings;

import java.io.IOException;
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

import org.apache.struts.taglib.TagUtils;

/**
 * Outputs the content for the index results page.
 */
public class IndexResultsTag extends SASDocBaseTag {

  /** serial version UID */
  private static final long serialVersionUID = 4049076021183461425L;
  
  /** our resource bundle key */
  public static final String RB_KEY = "IndexResultsTag."; //$NON-NLS-1$

  /** {@inheritDoc} */
  public int doStartTag() throws JspException {

    JspWriter writer = pageContext.getOut();
    HttpHelpSession helpSession = HelpContext.getHelpSession((HttpServletRequest) pageContext.getRequest());
    HelpSessionUtil util = BaseAction.getHelpSessionUtil(pageContext.getRequest());

    // The outer try wraps any other failure in a JspException with the localized failed.log
    // message, including an IOException raised while writing the error text.
    try {
      try {
        KeywordSearchResults indexResults = getKeywordSearchResults(helpSession, util);
        // A null result means no index is selected, and in that case the tag writes nothing.
        if (indexResults != null) {
          renderIndexResults(writer, indexResults, helpSession, util);
        }
      } catch (SASDocModelException sdme) {
        // A model failure is shown inline instead of failing the page. The internal.error text is
        // filled with the current date and time, the macro version, the locale display name and
        // the selected product, then XML-quoted, written and logged together with the exception.
        ServletContext servletContext = pageContext.getServletContext();
        StringBuffer message = new StringBuffer();
        Date today = new Date();
        DateFormat df = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG, helpSession.getLocale());
        writer.print("<p class=\"noResultsText\">"); //$NON-NLS-1$
        message.append(
          Strings.quoteForXML(
            MessageFormat.format(
              RB.getStringResource(RB_KEY, "internal.error.fmt.txt", helpSession.getLocale()), //$NON-NLS-1$
              new Object[] { df.format(today), helpSession.getMacroVersion(), helpSession.getLocale().getDisplayName(), helpSession.getSelectedProduct() })));
        writer.print(message.toString());
        writer.println("</p>"); //$NON-NLS-1$
        servletContext.log(message.toString(), sdme);
      }
    } catch (Exception e) {
      throw new JspException(RB.getStringResource(RB_KEY, "failed.log", helpSession.getLocale()), e); //$NON-NLS-1$
    }

    return SKIP_BODY;

  }

  /**
   * Gets the keyword search results.
   */
  private KeywordSearchResults getKeywordSearchResults(HttpHelpSession helpSession, HelpSessionUtil util) throws SASDocModelException, IOException {

    Index selectedIndex = util.getSelectedIndex();
    if (selectedIndex == null) {
      return null;
    }

    String selectedIndexFilter = helpSession.getSelectedIndexFilter();
    KeywordSearchType type;
    // The filter is compared ignoring case. Any value that is neither all nor prefix is searched
    // as contain, and the assert checks that only when assertions are enabled.
    if (HelpSession.INDEX_FILTER_ALL.equalsIgnoreCase(selectedIndexFilter)) {
      type = KeywordSearchType.AllTerms;
    } else if (HelpSession.INDEX_FILTER_PREFIX.equalsIgnoreCase(selectedIndexFilter)) {
      type = KeywordSearchType.TermsStartingWith;
    } else {
      assert (HelpSession.INDEX_FILTER_CONTAIN.equalsIgnoreCase(selectedIndexFilter));
      type = KeywordSearchType.TermsContaining;
    }

    // The session's filter text is passed to the search for every type, including AllTerms.
    return selectedIndex.search(type, helpSession.getIndexFilterText());

  }

  /**
   * Produces the index result output.
   */
  private void renderIndexResults(JspWriter out, KeywordSearchResults indexResults, HttpHelpSession helpSession, HelpSessionUtil util) throws SASDocModelException, IOException {

    // An empty result set gets only the localized no-results paragraph, with no summary and no
    // paging.
    if (indexResults.size() == 0) {
      out.print("<p class=\"noResultsText\">"); //$NON-NLS-1$
      out.print(Strings.quoteForXML(RB.getStringResource(RB_KEY, "no.results.from.index.txt", helpSession.getLocale()))); //$NON-NLS-1$
      out.println("</p>"); //$NON-NLS-1$
    } else {

      String helpContext = HelpContext.getHelpContext(pageContext.getRequest());
      int selectedIndexPage = helpSession.getSelectedIndexPage();
      int indexResultsPerPage = helpSession.getIndexResultsPerPage();
      // The page count is rounded up: 45 results at 20 per page gives ceil(2.25) = 3 pages, and a
      // requested page of 5 is clamped to 3.
      int totalPages = (int) Math.ceil((double) indexResults.size() / (double) indexResultsPerPage);
      if (selectedIndexPage > totalPages) {
        selectedIndexPage = totalPages;
      }
      renderIndexResultsSummary(out, helpSession, helpSession.getLocale(), indexResults.size(), selectedIndexPage, totalPages, util);

      out.println("<hr class=\"commonHR indexResultsHR\"/>"); //$NON-NLS-1$

      out.println("<div style=\"white-space: nowrap\">"); //$NON-NLS-1$
      out.println("<ul>\n"); //$NON-NLS-1$

      // links are built on the help context path rather than a bare "/ui/action"
      String indexPageHref = new StringBuffer(helpContext).append("/ui/indexPage").toString(); //$NON-NLS-1$
      // The help-context path is passed as the page argument of computeURL, so Struts prefixes the
      // application context path and encodes the URL through the response; every link below is
      // built the same way.
      indexPageHref = TagUtils.getInstance().computeURL(pageContext, null, null, indexPageHref, null, null, null, null, false);

      // 'prefix' cross-reference selection
      out.print("<script language=\"Javascript\" type=\"text/javascript\">"); //$NON-NLS-1$
      // crossReferenceSelected reloads the index page with a prefix filter, appending the given
      // label to the query string as indexFilterText.
      out.println("function crossReferenceSelected(targetLabel) {"); //$NON-NLS-1$
      out.print("this.location='"); //$NON-NLS-1$
      out.print(indexPageHref);
      out.print("?"); //$NON-NLS-1$
      out.print("selectedIndexFilter"); //$NON-NLS-1$
      out.print("="); //$NON-NLS-1$
      out.print("prefix"); //$NON-NLS-1$
      out.print("&"); //$NON-NLS-1$
      out.print("indexFilterText"); //$NON-NLS-1$
      out.print("=' + targetLabel;"); //$NON-NLS-1$
      out.println("}"); //$NON-NLS-1$
      out.println("</script>"); //$NON-NLS-1$

      // 'single-target' link selection
      String selectTopicHref = new StringBuffer(helpContext).append("/ui/selectTopic").toString(); //$NON-NLS-1$
      selectTopicHref = TagUtils.getInstance().computeURL(pageContext, null, null, selectTopicHref, null, null, null, null, false);

      out.print("<script language=\"Javascript\" type=\"text/javascript\">"); //$NON-NLS-1$
      // singleTargetEntrySelected calls the page's showTopic function with the selectTopic URL,
      // carrying the relative URL as selectedTopic, and returns false so the clicked link is not
      // followed.
      out.println("function singleTargetEntrySelected(relativeUrl) {"); //$NON-NLS-1$
      out.print("showTopic('"); //$NON-NLS-1$
      out.print(selectTopicHref);
      out.println("?selectedTopic=' + relativeUrl);"); //$NON-NLS-1$
      out.println("return false;"); //$NON-NLS-1$
      out.println("}"); //$NON-NLS-1$
      out.println("</script>"); //$NON-NLS-1$

      // 'multi-target' link selection
      out.print("<script language=\"Javascript\" type=\"text/javascript\" src=\""); //$NON-NLS-1$
      out.print(TagUtils.getInstance().computeURL(pageContext, null, null, "/scripts/sasdoc_indexChooserWindow.js", null, //$NON-NLS-1$
          null, null, null, false));
      out.println("\">"); //$NON-NLS-1$
      out.println("</script>"); //$NON-NLS-1$

      // links are built on the help context path rather than a bare "/ui/action"
      String targetChooserHref = new StringBuffer(helpContext).append("/ui/chooseIndexTargetWindow").toString(); //$NON-NLS-1$
      targetChooserHref = TagUtils.getInstance().computeURL(pageContext, null, null, targetChooserHref, null, null, null, null, false);

      String helpContextNMTOKEN = HelpContext.getHelpContextAsNMTOKEN(pageContext.getRequest());
      // The window name joins a fixed prefix, the help context as an NMTOKEN and a new GUID, so
      // each rendering names its own chooser window and separate help contexts never reuse one.
      String targetChooserWindowName = new StringBuffer("indexTargetChooser").append(helpContextNMTOKEN).append(Guid.makeGuid()).toString(); //$NON-NLS-1$
      out.print("<script language=\"Javascript\" type=\"text/javascript\">"); //$NON-NLS-1$
      // multiTargetEntrySelected passes the chooser URL, the window name, the term and its topic
      // list to openChooserAddParams, then returns false.
      out.println("function multiTargetEntrySelected(term, topicList) {"); //$NON-NLS-1$
      out.print("openChooserAddParams('"); //$NON-NLS-1$
      out.print(targetChooserHref);
      out.print("','"); //$NON-NLS-1$
      out.print(targetChooserWindowName);
      out.println("', term, topicList);"); //$NON-NLS-1$
      out.println("return false;"); //$NON-NLS-1$
      out.println("}"); //$NON-NLS-1$
      out.println("</script>"); //$NON-NLS-1$

      // Only the entries of the selected page are written, and they go inside the list opened
      // above.
      indexResults.write(selectedIndexPage, indexResultsPerPage, out);

      out.println("</ul>"); //$NON-NLS-1$
      out.println("</div>"); //$NON-NLS-1$

      // The lower summary repeats the controls only when there are several pages and this is not
      // the last; with 3 pages it appears on pages 1 and 2 but not on 3.
      if (totalPages > 1 && selectedIndexPage < totalPages) {
        out.println("<hr class=\"commonHR indexResultsHR\"/>"); //$NON-NLS-1$
        renderIndexResultsSummary(out, helpSession, helpSession.getLocale(), indexResults.size(), selectedIndexPage, totalPages, util);
      }

    }

  }

  /**
   * Generates the index results summary info.
   */
  private void renderIndexResultsSummary(JspWriter out, HttpHelpSession helpSession, Locale locale, int numberOfResults, int selectedIndexPage, int totalPages, HelpSessionUtil util) throws IOException, SASDocModelException {

    // The bold result count and its label come first, then the filter context, then a table
    // holding the page box and the arrow links. The same output serves above and below the
    // entries.
    out.print("<p class=\"indexResultsSummary\">"); //$NON-NLS-1$
    out.print("<span class=\"commonLabel commonBold\">"); //$NON-NLS-1$
    out.print(numberOfResults);
    out.print("&nbsp;"); //$NON-NLS-1$
    out.print(Strings.quoteForXML(RB.getStringResource(RB_KEY, "index.results.txt", locale))); //$NON-NLS-1$
    out.print("</span><br/>"); //$NON-NLS-1$
    renderIndexContext(out, helpSession, util, locale);
    out.print("<table style=\"padding-left: .5em;\" width=\"98%\" border=\"0\"  summary=\"\"><tr><td class=\"commonLabel\">"); //$NON-NLS-1$
    renderPageOfPage(out, helpSession, selectedIndexPage, totalPages, locale);
    out.print("</td></tr></table>"); // end of table for page information and index paging links //$NON-NLS-1$
    out.println("</p>"); //$NON-NLS-1$

  }

  /**
   * Renders the context of the index, based on the filter settings.
   */
  private void renderIndexContext(JspWriter out, HttpHelpSession helpSession, HelpSessionUtil util, Locale locale) throws IOException, SASDocModelException {

    out.print("<span class=\"indexResultsContext\">"); //$NON-NLS-1$
    String selectedIndexLabel = util.getSelectedIndexLabel();
    String selectedIndexFilter = helpSession.getSelectedIndexFilter();
    // These comparisons are exact. Any filter other than all or contain gets the prefix wording,
    // and the assert checks it only when assertions are enabled.
    if (HelpSession.INDEX_FILTER_ALL.equals(selectedIndexFilter)) {
      out.print(Strings.quoteForXML(MessageFormat.format(RB.getStringResource(RB_KEY, "index.results.context.all.fmt.txt", locale), //$NON-NLS-1$
        new Object[] { selectedIndexLabel })));
    } else if (HelpSession.INDEX_FILTER_CONTAIN.equals(selectedIndexFilter)) {
      // For contain and prefix, the filter text is format argument 0 and the index label is
      // argument 1; the all wording takes only the label.
      out.print(Strings.quoteForXML(MessageFormat.format(
        RB.getStringResource(RB_KEY, "index.results.context.contains.filter.fmt.txt", locale), //$NON-NLS-1$
        new Object[] { helpSession.getIndexFilterText(), selectedIndexLabel })));
    } else {
      assert (HelpSession.INDEX_FILTER_PREFIX.equals(selectedIndexFilter));
      out.print(Strings.quoteForXML(MessageFormat.format(
        RB.getStringResource(RB_KEY, "index.results.context.prefix.filter.fmt.txt", locale), //$NON-NLS-1$
        new Object[] { helpSession.getIndexFilterText(), selectedIndexLabel })));
    }
    out.print("</span>"); //$NON-NLS-1$
    out.println("<br/>"); //$NON-NLS-1$

  }

  /**
   * Renders the page-of-page information and the index paging links.
   */
  private void renderPageOfPage(JspWriter out, HttpHelpSession helpSession, int selectedIndexPage, int totalPages, Locale locale) throws SASDocModelException, IOException {

    // On page 2 of 3, previous targets page 1 and next targets page 3. On page 1 only next is
    // written, and on page 3 only previous.
    int previousPage = selectedIndexPage - 1;
    int nextPage = selectedIndexPage + 1;

    out.print(Strings.quoteForXML(RB.getStringResource(RB_KEY, "page.label.txt", locale))); //$NON-NLS-1$
    out.print("&nbsp;"); //$NON-NLS-1$
    // The form has no action attribute, so by HTML rules it posts to the current URL. Its onsubmit
    // handler receives the total and current page, so it can check the typed page number before
    // posting.
    out.print("<form style=\"display: inline;\""); //$NON-NLS-1$
    out.print(" method=\"post\""); //$NON-NLS-1$
    out.print(" onsubmit=\"return validateIndexResultsPageEntry(this,"); //$NON-NLS-1$

    // Both numbers become strings before formatting, so MessageFormat applies no locale grouping;
    // otherwise 1234 could become 1,234 and add an extra argument to the JavaScript call.
    out.print(MessageFormat.format("{0},{1}", new Object[] { String.valueOf(totalPages), String.valueOf(selectedIndexPage) })); //$NON-NLS-1$
    out.print(");\">"); //$NON-NLS-1$
    
    // The text field starts out holding the current page number.
    out.print("<input type=\"text\" style=\"width: 24px;\" name=\"indexResultEntry\" value=\""+selectedIndexPage); //$NON-NLS-1$
    out.print("\" title=\""); //$NON-NLS-1$
    out.print(Strings.quoteForXML(RB.getStringResource(RB_KEY, "index.results.entry.title.tip", locale))); //$NON-NLS-1$

    out.print("\"/>"); //$NON-NLS-1$
    out.print("</form>"); //$NON-NLS-1$

    out.print("&nbsp;"); //$NON-NLS-1$
    // Here the total is passed as an Integer, so the page count shown to the user does get locale
    // number formatting.
    out.print(Strings.quoteForXML(MessageFormat.format(RB.getStringResource(RB_KEY, "page.of.pages.fmt.txt", locale), new Object[] { new Integer(totalPages) }))); //$NON-NLS-1$
    out.print("&nbsp;"); //$NON-NLS-1$

    if (previousPage > 0) {
      renderPreviousLink(out, helpSession, previousPage);
    }

    if (nextPage <= totalPages) {
      renderNextLink(out, helpSession, nextPage);
    }

    out.print("&nbsp;&nbsp;"); //$NON-NLS-1$

  }

  /**
   * Renders a paging link for index pages.
   */
  private void renderPagingLink(final JspWriter out, final String imageUrl, final String theme, final String altText, final String titleText, final int newSelectedIndexPage) throws IOException {

    out.print("<a href=\""); //$NON-NLS-1$
    // The target page becomes the selectedIndexPage request parameter, which computeURL appends to
    // the query string.
    Map params = Collections.singletonMap("selectedIndexPage", new Integer(newSelectedIndexPage)); //$NON-NLS-1$

    // links are built on the help context path rather than a bare "/ui/action"
    StringBuffer href = new StringBuffer(HelpContext.getHelpContext(pageContext.getRequest()));
    href.append("/ui/indexPage"); //$NON-NLS-1$
    out.print(TagUtils.getInstance().computeURL(pageContext, null, null, href.toString(), null, null, params, null, false));

    out.print("\"><img src=\""); //$NON-NLS-1$
    // buildImagePath resolves the image for the session's theme. The alt and title texts are
    // XML-quoted because they are attribute values.
    out.print(buildImagePath(imageUrl, theme, pageContext));
    out.print("\" alt=\""); //$NON-NLS-1$
    out.print(Strings.quoteForXML(altText));
    out.print("\" title=\""); //$NON-NLS-1$
    out.print(Strings.quoteForXML(titleText));

    out.print("\" align=\"absmiddle\" border=\"0\">"); //$NON-NLS-1$
    out.print("</a>"); //$NON-NLS-1$
    out.println();

  }

  /**
   * Renders a previous link for index pages.
   */
  private void renderPreviousLink(JspWriter out, HttpHelpSession helpSession, int previousPage) throws IOException {

    // The previous and next links differ only in the arrow image and in the resource keys for
    // their alt and title texts.
    String altText = RB.getStringResource(RB_KEY, "previous.results.alt.tip", helpSession.getLocale()); //$NON-NLS-1$
    String titleText = RB.getStringResource(RB_KEY, "previous.results.title.tip", helpSession.getLocale()); //$NON-NLS-1$
    renderPagingLink(out, "images/arrow-left-default.gif", helpSession.getTheme(), altText, titleText, previousPage); //$NON-NLS-1$

  }

  /**
   * Renders a next link for index pages.
   */
  private void renderNextLink(JspWriter out, HttpHelpSession helpSession, int nextPage) throws IOException {

    String altText = RB.getStringResource(RB_KEY, "more.results.alt.tip", helpSession.getLocale()); //$NON-NLS-1$
    String titleText = RB.getStringResource(RB_KEY, "more.results.title.tip", helpSession.getLocale()); //$NON-NLS-1$
    renderPagingLink(out, "images/arrow-right-default.gif", helpSession.getTheme(), altText, titleText, nextPage); //$NON-NLS-1$

  }

}
