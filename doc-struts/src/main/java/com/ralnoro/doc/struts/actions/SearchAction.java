/*
 * Holds the search step used by actions that show results. populateSearchResults reads the search
 * settings from the request's help session, runs the search against the selected product, and
 * writes results and messages back to the session. It relies on BaseAction.manageHelpSession
 * having run earlier in the same request, because the product comes from the HelpSessionUtil that
 * call stores as a request attribute.
 */
package com.ralnoro.doc.struts.actions;

import com.ralnoro.doc.model.AdvancedQuery;
import com.ralnoro.doc.model.Product;
import com.ralnoro.doc.model.SASDocModelException;
import com.ralnoro.doc.model.SearchResults;
import com.ralnoro.doc.model.WildcardTooGeneralException;
import com.ralnoro.doc.servlet.HelpContext;
import com.ralnoro.doc.struts.HelpSession;
import com.ralnoro.doc.struts.HelpSessionUtil;
import com.ralnoro.doc.struts.HttpHelpSession;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

/**
 * Class which handles actions involving the SearchResults object.
 *
 */
public class SearchAction extends BaseAction {
    
    /**
     * RB joins this prefix to each subkey, so "failed.txt" is looked up as
     * "SearchAction.failed.txt".
     */
    public static final String RB_KEY = "SearchAction.";
    /**
     * Populates the search results.
     * @param request the <code>HttpServletRequest</code>
     */
    protected void populateSearchResults(HttpServletRequest request) {
        // Both values stay null when the search type is NO_SEARCH. The session's earlier results
        // and messages are then cleared.
        SearchResults searchResults = null;
        String[] messages = null;
        
        // Fetch the form bean
        HttpHelpSession helpSession = HelpContext.getHelpSession(request);
        // manageHelpSession stores this attribute, so it must have run earlier in this request.
        HelpSessionUtil helpSessionUtil = BaseAction.getHelpSessionUtil(request);
        
        // search type 0: no search
        if (helpSession.getSearchType() != HelpSession.NO_SEARCH) {
            // The locale is declared outside the try so that both catch blocks can localize their
            // messages.
            Locale locale = helpSession.getLocale();
            try {
                Product product = helpSessionUtil.getSelectedProduct();
                String queryText = null;
                String queryType = null;
                String[] topicTypeIds = null;
                // search type 1: quick search
                if (helpSession.getSearchType() == HelpSession.QUICK_SEARCH) {
                    // A quick search reuses the header clause and searches every entry id that the
                    // util supplies.
                    queryText = helpSession.getHeaderQuickSearchClause();
                    queryType = "quick_search";
                    // Use "All"
                    topicTypeIds = helpSessionUtil.getSearchEntryIds();
                }
                else {
                    // Expanded search, so construct query clause
                    AdvancedQuery advancedQuery = new AdvancedQuery(helpSession.getSearchAllWordsClause(), helpSession.getSearchAnyWordsClause(), helpSession.getSearchExactPhraseClause(), helpSession.getSearchWithoutWordsClause());
                    queryType = "advanced";
                    // AdvancedQuery merges the four clauses into one query. The merged text is
                    // also written to the header clause so that the search box shows it.
                    queryText = advancedQuery.getQuery();
                    // Update HttpHelpSession with advanced query clause
                    // (so page will be filled with something useful)
                    helpSession.setHeaderQuickSearchClause(queryText);
                    // An advanced search covers only the entries the user selected.
                    topicTypeIds = helpSession.getSelectedSearchEntries();
                }
                // Execute the search
                searchResults = product.search(locale, topicTypeIds, queryText, queryType, helpSession.getSelectedSearchPage(), helpSession.getSearchResultsPerPage());
            } catch (WildcardTooGeneralException wtge) {
               // After either failure the results stay null, and only one localized message is
               // kept.
               messages = new String[] { RB.getStringResource(RB_KEY,"wildcard.too.general.txt",locale) };
            } catch (SASDocModelException sdme) {
               // Any other model failure gets the generic failed message.
               messages = new String[] { RB.getStringResource(RB_KEY,"failed.txt",locale) };
            }
        }
        // Results and messages are written together, so the messages the session holds always
        // belong to this run.
        helpSession.setSearchResults(searchResults);
        helpSession.setSearchMessages(messages);
    }

    
    /**
     * execute() from SearchAction invokes populateSearchResults, which
     * requires a product.
     */
    protected boolean requiresProduct() {
        return true;
    }

}
