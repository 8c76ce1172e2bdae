/*
 * Renders the results of a search as HTML. doStartTag takes the results and messages from the help
 * session and clears the search. It then writes either a paragraph of messages, or a summary
 * header, a numbered result list and, when useful, a repeated footer summary. For advanced
 * searches it also writes a script that copies the query into the header's quick-search field.
 * renderSearchResults calls the summary, context, paging, per-page and single-result helpers in
 * page order, and the paging links post back to ui/searchPage with a selectedSearchPage parameter.
 */
package com.ralnoro.doc.struts.taglib;

import com.ralnoro.doc.model.QueryAnalysis;
import com.ralnoro.doc.model.SASDocModelException;
import com.ralnoro.doc.model.SearchResult;
import com.ralnoro.doc.model.SearchResults;
import com.ralnoro.doc.servlet.HelpContext;
import com.ralnoro.doc.struts.HelpSession;
import com.ralnoro.doc.struts.HelpSessionUtil;
import com.ralnoro.doc.struts.HttpHelpSession;
import com.ralnoro.doc.struts.actions.BaseAction;
import com.ralnoro.net.UnicodeURLEncoder;
import com.ralnoro.util.Strings;

import java.io.IOException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.Tag;

import org.apache.struts.taglib.TagUtils;

/**
 * Produces HTML structures for results of a search query.
 *
 */
public class SearchResultsTag extends SASDocBaseTag {
	
	private static final long serialVersionUID = 3689911760467343666L;
	/**
	 * This field hides the base class's RB_KEY, so lookups written in this class use the
	 * "SearchResultsTag." prefix, while the inherited methods still resolve their own constant at
	 * compile time.
	 */
	public static final String RB_KEY = "SearchResultsTag.";

	/**
	 * Generates an HTML source to render search results or any messages which may have occurred
	 * during search.
	 * 
	 * @throws JspException
	 * @return an code to skip the body of the tag
	 */
	public int doStartTag() throws JspException {
		JspWriter writer = pageContext.getOut();
		HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
		HttpHelpSession helpSession = HelpContext.getHelpSession(request);
		HelpSessionUtil util = BaseAction.getHelpSessionUtil(request);

		try {
			SearchResults searchResults = helpSession.getSearchResults();
			String[] messages = helpSession.getSearchMessages();
			
			// Both values are copied into locals before clearSearch runs, and only those locals
			// are used for rendering.
			helpSession.clearSearch();
			// When there are neither results nor messages, the tag writes nothing at all.
			if (searchResults == null) {
				if (messages != null) {
					renderEmptySearchResults(writer, messages, helpSession, util);
				} 
			} else {
				renderSearchResults(writer, searchResults, helpSession, util) ;
			}
		} catch (Exception e) {
			// Any failure, including an IOException from the writer, is wrapped with a localized
			// message so the JSP engine reports it as a tag error.
			throw new JspException (RB.getStringResource(RB_KEY, "failed.log", helpSession.getLocale()), e);
		}
		
		// Return code to skip doing body of the tag.
		return Tag.SKIP_BODY;
	}

	
	/**
	 * Renders the HTML source representing SearchResults 
	 * @param out JspWriter
	 * @param searchResults object representing results of search 
	 * @param helpSession HttpHelpSession
	 * @param util HelpSessionUtil
	 * @throws IOException
	 * @throws SASDocModelException
	 * @throws JspException
	 */
	private void renderSearchResults(
		JspWriter out,
		SearchResults searchResults, 
		HttpHelpSession helpSession,
		HelpSessionUtil util) throws IOException, SASDocModelException, JspException {
		Locale locale = helpSession.getLocale();
		List children = searchResults.getChildren();

		// An empty page of results shows the query analysis messages when the query was not valid;
		// otherwise it shows a single localized "no results" message.
		if (children.size() == 0) {
			QueryAnalysis analysis = searchResults.getQueryAnalysis();
			String[] messages = null;
			
			if (!analysis.isValid()) {
				messages = analysis.getMessages(helpSession.getLocale());
			} else {
				messages = new String[] { RB.getStringResource(RB_KEY, "no.results.from.search.txt", locale)};
			}
			
			renderEmptySearchResults(out, messages, helpSession, util);
		} else {
			
			// Render search summary - header
			int selectedSearchPage = helpSession.getSelectedSearchPage();
			int searchResultsPerPage = helpSession.getSearchResultsPerPage();
			int totalPages = searchResults.getTotalPages();
			int numberOfResults = searchResults.getNumberOfResults();
			
			renderSearchResultsSummary (out, helpSession, locale, children, selectedSearchPage, searchResultsPerPage, totalPages, numberOfResults, util);

			out.println("<hr class=\"commonHR searchResultsHR\"/>");			

			// Render search results.
			out.println("<ul id=\"searchResultsList\">");
			// Numbering continues across pages. For example, page 3 at 10 results per page starts
			// from 20, so the first item shown is numbered 21.
			int currentItem = (selectedSearchPage -1 ) * searchResultsPerPage;
			for (Iterator i = searchResults.getChildren().iterator(); i.hasNext();) {
				SearchResult result = (SearchResult) i.next();

				currentItem++;
				renderSearchResult(out, helpSession, result, currentItem, util);
			}
			out.println("</ul>");

			// Render search summary - footer
			if ((totalPages > 1) && (selectedSearchPage < totalPages)){
				out.println("<hr class=\"commonHR searchResultsHR\"/>");			
				renderSearchResultsSummary (out, helpSession, locale, children, selectedSearchPage, searchResultsPerPage, totalPages, numberOfResults, util);
			}
		}
		
		// Advanced search: copy the query into the header quick search field.
		if (helpSession.getSearchType() == HelpSession.ADVANCED_SEARCH) {
			// This runs after either branch, so an advanced search that finds nothing still
			// updates the header field.
			renderQuickSearchJavaScript(out, helpSession);
		}
	}

	/**
	 * Renders the HTML source representing an empty SearchResults
	 * @param out JspWriter
	 * @param messages some messages from the search operation
	 * @param helpSession HttpHelpSession
	 * @throws IOException
	 */
	private void renderEmptySearchResults(JspWriter out, String[] messages, HttpHelpSession helpSession, HelpSessionUtil util)
		throws IOException {
		
		out.print("<p class=\"noResultsText\">");
		// messages must not be null. An empty array yields an empty paragraph.
		if (messages.length > 0) {
			for (int i = 0; i < messages.length; i++) {
				out.print(Strings.quoteForXML(messages[i]));
				// A line break goes only between messages, never after the last one.
				if (i + 1 < messages.length) {
					out.println("<br/>");
				}
			} 
		} 
		out.println("</p>");
	}

	/**
	 * Renders the HTML source representing the Search Results summary block
	 * @param out JspWriter
	 * @param locale - user's locale
	 * @param children - children
	 * @param selectedSearchPage - selectedSearchPage
	 * @param searchResultsPerPage - searchResultsPerPage
	 * @param totalPages - totalPages
	 * @param numberOfResults - numberOfResults
	 * @param util - HelpSessionUtil
	 * @throws IOException
	 * @throws SASDocModelException
	 */

	private void renderSearchResultsSummary (
        JspWriter out, 
        HttpHelpSession helpSession, 
        Locale locale, 
        List children, 
        int selectedSearchPage, 
        int searchResultsPerPage, 
        int totalPages, 
        int numberOfResults, 
        HelpSessionUtil util) throws IOException, SASDocModelException {

    	// Writes the result count and search context, then a one-row table with the page
    	// navigation on the left and the results-per-page chooser on the right.
    	out.print("<p class=\"searchResultsSummary\">");

        out.print("<span class=\"commonLabel commonBold\">");
        out.print(numberOfResults);
        out.print("&nbsp;");
        out.print(Strings.quoteForXML(RB.getStringResource(RB_KEY, "search.results.txt", locale)));
        out.print("</span><br/>");

        // renderSearchContext writes its own trailing line break, so the table starts on a new
        // line.
        renderSearchContext(out, helpSession, util, locale);

        out.print("<table style=\"padding-left: .5em;\" width=\"98%\" border=\"0\" summary=\"\"><tr><td class=\"commonLabel\">"); 
        renderPageOfPage(out, helpSession, selectedSearchPage, totalPages, locale);

        out.print("</td>");
		out.print("<td class=\"commonLabel\" align=\"right\">");
        renderResultsPerPage(out, helpSession, children.size(), selectedSearchPage, searchResultsPerPage, numberOfResults, locale);

		out.print("</td></tr></table>");
        out.println("</p>");
	}

	/**
	 * Renders the context (query and searched scope) of the search.
	 */
	private void renderSearchContext(JspWriter out, HttpHelpSession helpSession, HelpSessionUtil util, Locale locale) throws IOException, SASDocModelException{
        
        out.print("<span class=\"searchResultsContext\">");
		// Search type 1 is a header search over the whole library.
		if (helpSession.getSearchType() == HelpSession.QUICK_SEARCH) {
			out.print(Strings.quoteForXML(MessageFormat.format(RB.getStringResource(RB_KEY, "search.results.context.library.fmt.txt", locale),
				helpSession.getHeaderQuickSearchClause())));
		} else {
			// For other search types, a single selected entry is named by its label. Several
			// entries give the "subset" text unless every search entry is selected, in which case
			// the library-wide text is used as for a quick search.
			if (helpSession.getSelectedSearchEntries().length == 1) {
				String[] ids = helpSession.getSelectedSearchEntries();
				// The label is looked up through util by the entry id, and like the query it is
				// XML-escaped only after formatting.
				String id = ids[0].toString();				
				String label = util.getSearchEntryLabel(id);
				out.print(Strings.quoteForXML(MessageFormat.format(RB.getStringResource(RB_KEY, "search.results.context.in.fmt.txt", locale),
					helpSession.getHeaderQuickSearchClause(), label)));
			} else {
				if (helpSession.getSelectedSearchEntries().length != helpSession.getNumberSearchEntries()) {
					out.print(Strings.quoteForXML(MessageFormat.format(RB.getStringResource(RB_KEY, "search.results.context.subset.fmt.txt", locale),
						helpSession.getHeaderQuickSearchClause())));
				} else {
					out.print(Strings.quoteForXML(MessageFormat.format(RB.getStringResource(RB_KEY, "search.results.context.library.fmt.txt", locale),
						helpSession.getHeaderQuickSearchClause())));
				}
			}
		}
        out.print("</span>");
        out.println("<br/>");
    }	

	/**
	 * Render currently - Page x of y -
	 */
	private void renderPageOfPage(JspWriter out, HttpHelpSession helpSession, int selectedSearchPage, int totalPages, Locale locale) throws SASDocModelException, IOException{
		// The previous link appears only when previousPage is above 0, and the next link only when
		// nextPage does not exceed totalPages. For example, page 1 of 3 gets no previous link and
		// a next link to page 2.
		int previousPage = selectedSearchPage - 1;
		int nextPage = selectedSearchPage + 1;
		
		out.print(Strings.quoteForXML(RB.getStringResource(RB_KEY, "page.label.txt", locale)));
		out.print("&nbsp;");
        // The submit handler gets the page count and the current page so that the typed page
        // number can be checked before the form posts.
        out.print("<form style=\"display: inline;\" method=\"post\" onsubmit=\"return validateSearchResultsPageEntry(this,");
        // Both are passed as Strings so MessageFormat prints plain digits.
        out.print (MessageFormat.format("{0},{1}", 
                                        String.valueOf(totalPages),
                                        String.valueOf(selectedSearchPage)));
        out.print(");\">");
        // selectedSearchPage is an int, so concatenating it straight into the attribute cannot add
        // markup.
        out.print("<input type=\"text\" style=\"width: 24px;\" name=\"searchResultEntry\" value=\"" + selectedSearchPage) ;  
        out.print("\" title=\"");
        out.print (Strings.quoteForXML(RB.getStringResource(RB_KEY, "search.results.entry.title.tip", locale)));
        out.print("\"/>");
        out.print("</form>");
		out.print("&nbsp;");
		// totalPages is passed as an Integer, so the static MessageFormat.format groups it with
		// the JVM default locale. This is display text, unlike the script arguments.
		out.print(Strings.quoteForXML(MessageFormat.format(RB.getStringResource(RB_KEY, "page.of.pages.fmt.txt", locale), 
				new Integer(totalPages))));

		out.print("&nbsp;");
		if (previousPage > 0) {
			renderPreviousLink(out, helpSession, previousPage);
		}
		if (nextPage <= totalPages) {
			renderNextLink(out, helpSession, nextPage);
		}
		out.print("&nbsp;&nbsp;");
	}	

	/**
	 * Render a search results per page choice box
	 */
	private void renderResultsPerPage(JspWriter out, HttpHelpSession helpSession, int numberSearchResults, int selectedSearchPage, int searchResultsPerPage, int numberOfResults, Locale locale) throws SASDocModelException, IOException{
		out.print("<form style=\"display: inline;\" method=\"post\" onsubmit=\"return false;\">");
		out.print("<label for=\"searchResultsPerPageChoiceBox\">");
		out.print(Strings.quoteForXML(RB.getStringResource(RB_KEY, "search.results.per.page.control.label", locale)));
		out.print("</label>&nbsp;");
		// The onchange handler gets the current page size, the number of results on this page, the
		// selected page and the total result count.
		StringBuffer select = new StringBuffer("<select id=\"searchResultsPerPageChoiceBox\" name=\"searchResultsPerPage\" size=\"1\"");
		select.append(" onchange=\"validateSearchResultsPerPageEntry(this.form,");
		// numberOfResults and selectedSearchPage are passed as Strings so a total like 12345 reaches
		// the script as 12345, not "12,345". The Integer arguments are grouped by the locale.
		select.append (MessageFormat.format("{0},{1},{2},{3}",
										new Integer(searchResultsPerPage),
										new Integer(numberSearchResults),
										String.valueOf(selectedSearchPage),
										String.valueOf(numberOfResults)));
		select.append(");\">");
		out.println(select.toString());
	
		// Render values used for getting options for choice box.
		int[] perPageValues = helpSession.getSearchResultsPerPageOptions().clone();

		for (int i = 0; i < perPageValues.length;i++){
			StringBuffer option = new StringBuffer();
						option.append("<option ");
						// The match is done on text: the option value 25 is selected when the
						// session reports "25".
						if ( Integer.toString(perPageValues[i]).equals(helpSession.getSearchResultsPerPageAsString())){
							option.append ("selected=\"selected\" ");
						}					
			
						option.append ("name=\"");
						option.append (Integer.toString(perPageValues[i]));
						option.append ("PerPage\" value=\"");
						option.append (Integer.toString(perPageValues[i]));
						option.append ("\">");
						option.append (Integer.toString(perPageValues[i]));
				
						option.append ("</option>");
			out.println(option.toString());
		}
						
		out.println("</select>");
		out.print("</form>");
	}	

	/**
	 * Writes one image link whose URL is the help context followed by /ui/searchPage, built by
	 * Struts TagUtils with the target page as its only query parameter. The image path comes from
	 * the theme through buildImagePath.
	 */
	private void renderPagingLink(
        JspWriter out,
        String imageUrl,
        String theme,
        String altText,
        String titleText,
        int newSelectedSearchPage) 
        throws IOException  {

        out.print("<a href=\"");

        // singletonMap gives an immutable one-entry map, which is enough for the single paging
        // parameter.
        Map params = Collections.singletonMap(
                                "selectedSearchPage", 
                                new Integer(newSelectedSearchPage));                
        
        StringBuffer href = new StringBuffer(HelpContext.getHelpContext(pageContext.getRequest()));
        href.append("/");
        href.append("ui/");
        href.append("searchPage");

        out.print(TagUtils.getInstance()
                    .computeURL(pageContext, null, null, href.toString(), null, null, params, null, false));

        out.print("\"><img src=\"");        
        out.print(buildImagePath(imageUrl,
                theme,
                pageContext));
        out.print("\" alt=\"");
        out.print (Strings.quoteForXML(altText));
        out.print("\" title=\"");
        out.print (Strings.quoteForXML(titleText));
        out.print("\" align=\"absmiddle\" border=\"0\"></a>"); 
        out.println();
    }

    /**
     * Renders a "Previous" paging link.
     */
    private void renderPreviousLink(JspWriter out, HttpHelpSession helpSession, int previousPage) throws IOException {
            // The alt and title texts are separate resource keys, so they can differ for each
            // locale.
            String altText = RB.getStringResource(RB_KEY, "previous.results.alt.tip", helpSession.getLocale());
            String titleText = RB.getStringResource(RB_KEY, "previous.results.title.tip", helpSession.getLocale());
        
            renderPagingLink(out,
                    "images/arrow-left-default.gif",
                    helpSession.getTheme(),
                    altText,
                    titleText,
                    previousPage);
    }

	/**
	 * Renders a "Next" paging link.
	 */
	private void renderNextLink(JspWriter out, HttpHelpSession helpSession, int nextPage) throws IOException {
            String altText = RB.getStringResource(RB_KEY, "more.results.alt.tip", helpSession.getLocale());
            String titleText = RB.getStringResource(RB_KEY, "more.results.title.tip", helpSession.getLocale());
        
            renderPagingLink(out,
                    "images/arrow-right-default.gif",
                    helpSession.getTheme(),
                    altText,
                    titleText,
                    nextPage);
	}
	
	/**
	 * Render a single SearchResult object
	 */
	private void renderSearchResult(JspWriter out,
		HttpHelpSession helpSession, 
		SearchResult result,
		int currentItem,
		HelpSessionUtil util) throws SASDocModelException, IOException {

		// Render result number.
		out.print("<li>");
		// The running number from renderSearchResults is printed as plain text, before the nested
		// list that holds the link and the entry label.
		out.println(Integer.toString(currentItem));

		// Render result.
        out.println("<ul>");
        out.print("<li><a href=\"");
        
        // Construct Show Topic parameters
        Map params = new HashMap(4); // Expect the Map to have 4 entries
        params.put("selectedTopic", 
            result.getRelativeUrl() + "#highlight0"); // We use named anchor in the fragment part our URL
        // The header query is passed through UnicodeURLEncoder and then through
        // java.net.URLEncoder with UTF-8, and that result is the value stored under "query".
        params.put("query", 
            URLEncoder.encode(
                UnicodeURLEncoder.encode(
                                        helpSession.getHeaderQuickSearchClause()), "UTF-8"));
        params.put("highlightElement", 
                "SPAN"); // We use SPAN as highlight element in our search results.
        params.put("highlightStyle", 
                helpSession.getSearchHighlightStyle());
        
        // Render the link that shows the topic, using a default label for untitled results.
        String label = null;
        // The label is trimmed only for the blank test, so a non-blank label is shown untrimmed.
        // An untitled result gets a default text looked up in the result's own locale, not the
        // session locale.
        if (result.getLabel().trim().equals("")) {
            label = RB.getStringResource(RB_KEY, "search.results.notitle.txt", result.getLocale());
        } else {
            label = result.getLabel();
        }
        
        // The label is XML-escaped here, so renderShowTopicJavaScript receives text that is
        // already escaped for markup, along with the four topic parameters.
        util.renderShowTopicJavaScript(out,
                                       params,
                                       pageContext,
                                       Strings.quoteForXML(label),
                                       false);

        // Continue rendering result.
		out.println("</a></li>");		
		
		out.print("<li class=\"commonItalic\">");
		// The second nested item names the search entry the result came from, in italics.
		out.print(Strings.quoteForXML(result.getSearchEntryLabel()));
		out.println("</li>");
		
		out.println("</ul>");
		out.println("</li>");
	}

	/**
	 * Emits a script that looks up the quickSearchForm in the top-level header frame and sets its
	 * query field. The clause is escaped for JavaScript because it is placed inside a
	 * single-quoted string literal.
	 */
	private void renderQuickSearchJavaScript(JspWriter out, HttpHelpSession helpSession)
		throws IOException {
		out.print("<script language=\"Javascript\" type=\"text/javascript\">");
		out.print("var quickSearch = getRawObject(top.header.document.getElementById('quickSearchForm').headerQuickSearchClause);");
			StringBuffer value = new StringBuffer("quickSearch.value='");
	        value.append(Strings.escapeForJavaScript(helpSession.getHeaderQuickSearchClause()));
	        value.append("';");
		out.print(value.toString());		
		out.println("</script>");
	}
}
