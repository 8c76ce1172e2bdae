/*
 * Struts form bean that exposes every HelpSession property by forwarding each getter and setter to
 * an HttpHelpSession, and holds no property values of its own. The session is looked up from the
 * request in reset, which Struts runs before it populates the form from request parameters, so
 * parameter values written through the setters land directly in the session object. Any getter or
 * setter called before reset has bound the session fails with a NullPointerException. Validation
 * inherited from ValidatorActionForm reads the bean's properties through these delegating getters
 * and so sees the session's values.
 */
package com.ralnoro.doc.struts;

import com.ralnoro.doc.servlet.HelpContext;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionMapping;
import org.apache.struts.validator.ValidatorActionForm;

/**
 * <code>HelpSessionForm</code> is an <code>ActionForm</code> for help session data.
 */
public class HelpSessionForm extends ValidatorActionForm implements HelpSession {
	/**
	 * Fixed stream identifier for Java serialization; changing it makes instances serialized under
	 * the current value fail to deserialize.
	 */
	private static final long serialVersionUID = -3526904559924082106L;
	/**
	 * Target of every delegated call. It stays null until reset binds it, and once bound this
	 * class never replaces it, so a form instance reused across requests keeps the session found
	 * on its first reset.
	 */
	protected HttpHelpSession helpSession;

	/**
	 * Return the help session this form delegates to.
	 */
	public HttpHelpSession getHelpSession() {
		// Returns null if reset has not yet run on this instance.
		return this.helpSession;
	}

	/**
	 * @see org.apache.struts.action.ActionForm#reset(ActionMapping, HttpServletRequest)
	 */
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		// Runs the inherited reset first, then binds the session, so the session is in place
		// before Struts copies request parameters into the setters.
		super.reset(mapping, request);
		// Looks up only when unbound. If the lookup returns null, the field stays null and the
		// next reset tries again, while every delegate call in between throws.
		if (helpSession == null) {
			helpSession = HelpContext.getHelpSession(request);
		}
	}

	/* (non-Javadoc)
	 * @see HelpSession#getCurrentView()
	 */
	public String getCurrentView() {
		// Each getter returns whatever the bound session reports, with no caching, so the value
		// reflects any change made to the session by other code since the last call.
		return helpSession.getCurrentView();
	}

	/* (non-Javadoc)
	 * @see HelpSession#getHeaderQuickSearchClause()
	 */
	public String getHeaderQuickSearchClause() {
		return helpSession.getHeaderQuickSearchClause();
	}

	/* (non-Javadoc)
	 * @see HelpSession#getIndexFilterText()
	 */
	public String getIndexFilterText() {
		return helpSession.getIndexFilterText();
	}

	/* (non-Javadoc)
	 * @see HelpSession#getIndexResultsPerPage()
	 */
	public int getIndexResultsPerPage() {
		return helpSession.getIndexResultsPerPage();
	}

	/* (non-Javadoc)
	 * @see HelpSession#getLocaleSetFrom()
	 */
	public String getLocaleSetFrom() {
		return helpSession.getLocaleSetFrom();
	}

	/* (non-Javadoc)
	 * @see HelpSession#getMacroVersion()
	 */
	public String getMacroVersion() {
		return helpSession.getMacroVersion();
	}

	/* (non-Javadoc)
	 * @see HelpSession#getNavigationWidth()
	 */
	public int getNavigationWidth() {
		return helpSession.getNavigationWidth();
	}

	/* (non-Javadoc)
	 * @see HelpSession#getNumberSearchEntries()
	 */
	public int getNumberSearchEntries() {
		return helpSession.getNumberSearchEntries();
	}

	/* (non-Javadoc)
	 * @see HelpSession#getSearchAllWordsClause()
	 */
	public String getSearchAllWordsClause() {
		return helpSession.getSearchAllWordsClause();
	}

	/* (non-Javadoc)
	 * @see HelpSession#getSearchAnyWordsClause()
	 */
	public String getSearchAnyWordsClause() {
		return helpSession.getSearchAnyWordsClause();
	}

	/* (non-Javadoc)
	 * @see HelpSession#getSearchExactPhraseClause()
	 */
	public String getSearchExactPhraseClause() {
		return helpSession.getSearchExactPhraseClause();
	}

	/* (non-Javadoc)
	 * @see HelpSession#getSearchHighlightStyle()
	 */
	public String getSearchHighlightStyle() {
		return helpSession.getSearchHighlightStyle();
	}

	/* (non-Javadoc)
	 * @see HelpSession#getSearchResultsPerPage()
	 */
	public int getSearchResultsPerPage() {
		return helpSession.getSearchResultsPerPage();
	}

	/* (non-Javadoc)
	 * @see HelpSession#getSearchResultsPerPageOptions()
	 */
	public int[] getSearchResultsPerPageOptions() {
		// Returns the session's array as given; no copy is made in this class.
		return helpSession.getSearchResultsPerPageOptions();
	}

	/* (non-Javadoc)
	 * @see HelpSession#getSearchType()
	 */
	public int getSearchType() {
		return helpSession.getSearchType();
	}

	/* (non-Javadoc)
	 * @see HelpSession#getSearchWithoutWordsClause()
	 */
	public String getSearchWithoutWordsClause() {
		return helpSession.getSearchWithoutWordsClause();
	}

	/* (non-Javadoc)
	 * @see HelpSession#getSelectedIndex()
	 */
	public String getSelectedIndex() {
		return helpSession.getSelectedIndex();
	}

	/* (non-Javadoc)
	 * @see HelpSession#getSelectedIndexFilter()
	 */
	public String getSelectedIndexFilter() {
		return helpSession.getSelectedIndexFilter();
	}

	/* (non-Javadoc)
	 * @see HelpSession#getSelectedIndexPage()
	 */
	public int getSelectedIndexPage() {
		return helpSession.getSelectedIndexPage();
	}

	/* (non-Javadoc)
	 * @see HelpSession#getSelectedLocale()
	 */
	public String getSelectedLocale() {
		return helpSession.getSelectedLocale();
	}

	/* (non-Javadoc)
	 * @see HelpSession#getSelectedProduct()
	 */
	public String getSelectedProduct() {
		return helpSession.getSelectedProduct();
	}

	/* (non-Javadoc)
	 * @see HelpSession#getSelectedSearchEntries()
	 */
	public String[] getSelectedSearchEntries() {
		// Array getters return the session's own array reference, as with the search-results
		// options.
		return helpSession.getSelectedSearchEntries();
	}

	/* (non-Javadoc)
	 * @see HelpSession#getSelectedSearchPage()
	 */
	public int getSelectedSearchPage() {
		return helpSession.getSelectedSearchPage();
	}

	/* (non-Javadoc)
	 * @see HelpSession#getSelectedTopic()
	 */
	public String getSelectedTopic() {
		return helpSession.getSelectedTopic();
	}

	/* (non-Javadoc)
	 * @see HelpSession#getSyncTOCTreeNodeID()
	 */
	public String getSyncTOCTreeNodeID() {
		return helpSession.getSyncTOCTreeNodeID();
	}

	/* (non-Javadoc)
	 * @see HelpSession#getSelectedTOCTreeNodeID()
	 */
	public String getSelectedTOCTreeNodeID() {
		return helpSession.getSelectedTOCTreeNodeID();
	}

	/* (non-Javadoc)
	 * @see HelpSession#getTargetChooserIndexEntryId()
	 */
	public String getTargetChooserIndexEntryId() {
		return helpSession.getTargetChooserIndexEntryId();
	}

	/* (non-Javadoc)
	 * @see HelpSession#getTheme()
	 */
	public String getTheme() {
		return helpSession.getTheme();
	}

	/* (non-Javadoc)
	 * @see HelpSession#getTocModelKey()
	 */
	public String getTocModelKey() {
		return helpSession.getTocModelKey();
	}

	/* (non-Javadoc)
	 * @see HelpSession#getTocModelState()
	 */
	public List getTocModelState() {
		// List returned straight from the session, the same way as the array getters.
		return helpSession.getTocModelState();
	}

	/* (non-Javadoc)
	 * @see HelpSession#getTocNodeId()
	 */
	public String getTocNodeId() {
		return helpSession.getTocNodeId();
	}

	/* (non-Javadoc)
	 * @see HelpSession#getTopicHistory()
	 */
	public List getTopicHistory() {
		return helpSession.getTopicHistory();
	}

	/* (non-Javadoc)
	 * @see HelpSession#getTopicHistoryIndex()
	 */
	public int getTopicHistoryIndex() {
		return helpSession.getTopicHistoryIndex();
	}

	/* (non-Javadoc)
	 * @see HelpSession#isAdvancedSearchExpanded()
	 */
	public boolean isAdvancedSearchExpanded() {
		// Boolean property exposed with the is prefix, so JavaBeans introspection, which Struts
		// uses to find properties, recognises it as readable.
		return helpSession.isAdvancedSearchExpanded();
	}

	/* (non-Javadoc)
	 * @see HelpSession#setAdvancedSearchExpanded(boolean)
	 */
	public void setAdvancedSearchExpanded(boolean advancedSearchExpanded) {
		// Each setter forwards the value unchanged. This class adds no recording of set properties
		// and no validation; whether any happens is up to the session's own setter.
		helpSession.setAdvancedSearchExpanded(advancedSearchExpanded);
	}

	/* (non-Javadoc)
	 * @see HelpSession#setCurrentView(String)
	 */
	public void setCurrentView(String currentView) {
		// A null currentView is forwarded as is; this class does no null handling.
		helpSession.setCurrentView(currentView);
	}

	/* (non-Javadoc)
	 * @see HelpSession#setHeaderQuickSearchClause(String)
	 */
	public void setHeaderQuickSearchClause(String headerQuickSearchClause) {
		helpSession.setHeaderQuickSearchClause(headerQuickSearchClause);
	}

	/* (non-Javadoc)
	 * @see HelpSession#setIndexFilterText(String)
	 */
	public void setIndexFilterText(String indexFilterText) {
		helpSession.setIndexFilterText(indexFilterText);
	}

	/* (non-Javadoc)
	 * @see HelpSession#setIndexResultsPerPage(int)
	 */
	public void setIndexResultsPerPage(int indexResultsPerPage) {
		helpSession.setIndexResultsPerPage(indexResultsPerPage);
	}

	/* (non-Javadoc)
	 * @see HelpSession#setLocaleSetFrom(String)
	 */
	public void setLocaleSetFrom(String localeSetFrom) {
		helpSession.setLocaleSetFrom(localeSetFrom);
	}

	/* (non-Javadoc)
	 * @see HelpSession#setMacroVersion(String)
	 */
	public void setMacroVersion(String macroVersion) {
		helpSession.setMacroVersion(macroVersion);
	}

	/* (non-Javadoc)
	 * @see HelpSession#setNavigationWidth(int)
	 */
	public void setNavigationWidth(int navigationWidth) {
		helpSession.setNavigationWidth(navigationWidth);
	}

	/* (non-Javadoc)
	 * @see HelpSession#setNumberSearchEntries(int)
	 */
	public void setNumberSearchEntries(int numberSearchEntries) {
		helpSession.setNumberSearchEntries(numberSearchEntries);
	}

	/* (non-Javadoc)
	 * @see HelpSession#setSearchAllWordsClause(String)
	 */
	public void setSearchAllWordsClause(String searchAllWordsClause) {
		helpSession.setSearchAllWordsClause(searchAllWordsClause);
	}

	/* (non-Javadoc)
	 * @see HelpSession#setSearchAnyWordsClause(String)
	 */
	public void setSearchAnyWordsClause(String searchAnyWordsClause) {
		helpSession.setSearchAnyWordsClause(searchAnyWordsClause);
	}

	/* (non-Javadoc)
	 * @see HelpSession#setSearchExactPhraseClause(String)
	 */
	public void setSearchExactPhraseClause(String searchExactPhraseClause) {
		helpSession.setSearchExactPhraseClause(searchExactPhraseClause);
	}

	/* (non-Javadoc)
	 * @see HelpSession#setSearchHighlightStyle(String)
	 */
	public void setSearchHighlightStyle(String searchHighlightStyle) {
		helpSession.setSearchHighlightStyle(searchHighlightStyle);
	}

	/* (non-Javadoc)
	 * @see HelpSession#setSearchResultsPerPage(int)
	 */
	public void setSearchResultsPerPage(int searchResultsPerPage) {
		helpSession.setSearchResultsPerPage(searchResultsPerPage);
	}

	/* (non-Javadoc)
	 * @see HelpSession#setSearchResultsPerPageOptions(int[])
	 */
	public void setSearchResultsPerPageOptions(int[] searchResultsPerPageOptions) {
		// Hands the array to the session; this class keeps no reference of its own.
		helpSession.setSearchResultsPerPageOptions(searchResultsPerPageOptions);
	}

	/* (non-Javadoc)
	 * @see HelpSession#setSearchType(int)
	 */
	public void setSearchType(int searchType) {
		// Struts converts the parameter text to int before this call, and the int is forwarded
		// without any range check here.
		helpSession.setSearchType(searchType);
	}

	/* (non-Javadoc)
	 * @see HelpSession#setSearchWithoutWordsClause(String)
	 */
	public void setSearchWithoutWordsClause(String searchWithoutWordsClause) {
		helpSession.setSearchWithoutWordsClause(searchWithoutWordsClause);
	}

	/* (non-Javadoc)
	 * @see HelpSession#setSelectedIndex(String)
	 */
	public void setSelectedIndex(String selectedIndex) {
		helpSession.setSelectedIndex(selectedIndex);
	}

	/* (non-Javadoc)
	 * @see HelpSession#setSelectedIndexFilter(String)
	 */
	public void setSelectedIndexFilter(String selectedIndexFilter) {
		helpSession.setSelectedIndexFilter(selectedIndexFilter);
	}

	/* (non-Javadoc)
	 * @see HelpSession#setSelectedIndexPage(int)
	 */
	public void setSelectedIndexPage(int selectedIndexPage) {
		helpSession.setSelectedIndexPage(selectedIndexPage);
	}

	/* (non-Javadoc)
	 * @see HelpSession#setSelectedLocale(String)
	 */
	public void setSelectedLocale(String selectedLocale) {
		helpSession.setSelectedLocale(selectedLocale);
	}

	/* (non-Javadoc)
	 * @see HelpSession#setSelectedProduct(String)
	 */
	public void setSelectedProduct(String selectedProduct) {
		helpSession.setSelectedProduct(selectedProduct);
	}

	/* (non-Javadoc)
	 * @see HelpSession#setSelectedSearchEntries(String[])
	 */
	public void setSelectedSearchEntries(String[] selectedSearchEntries) {
		// Struts can fill a String[] property from a multi-valued request parameter, so several
		// selected entries arrive here together.
		helpSession.setSelectedSearchEntries(selectedSearchEntries);
	}

	/* (non-Javadoc)
	 * @see HelpSession#setSelectedSearchPage(int)
	 */
	public void setSelectedSearchPage(int selectedSearchPage) {
		helpSession.setSelectedSearchPage(selectedSearchPage);
	}

	/* (non-Javadoc)
	 * @see HelpSession#setSelectedTopic(String)
	 */
	public void setSelectedTopic(String selectedTopic) {
		helpSession.setSelectedTopic(selectedTopic);
	}

	/* (non-Javadoc)
	 * @see HelpSession#setSyncTOCTreeNodeID(String)
	 */
	public void setSyncTOCTreeNodeID(String syncTOCTreeNodeID) {
		helpSession.setSyncTOCTreeNodeID(syncTOCTreeNodeID);
	}

	/* (non-Javadoc)
	 * @see HelpSession#setSelectedTOCTreeNodeID(String)
	 */
	public void setSelectedTOCTreeNodeID(String selectedTOCTreeNodeID) {
		// Forwards to the selected-node setter, which is distinct from the sync-node setter above;
		// swapping them would store the value under the other property.
		helpSession.setSelectedTOCTreeNodeID(selectedTOCTreeNodeID);
	}

	/* (non-Javadoc)
	 * @see HelpSession#setTargetChooserIndexEntryId(String)
	 */
	public void setTargetChooserIndexEntryId(String targetChooserIndexEntryId) {
		helpSession.setTargetChooserIndexEntryId(targetChooserIndexEntryId);
	}

	/* (non-Javadoc)
	 * @see HelpSession#setTheme(String)
	 */
	public void setTheme(String theme) {
		helpSession.setTheme(theme);
	}

	/* (non-Javadoc)
	 * @see HelpSession#setTocModelKey(String)
	 */
	public void setTocModelKey(String tocModelKey) {
		helpSession.setTocModelKey(tocModelKey);
	}

	/* (non-Javadoc)
	 * @see HelpSession#setTocModelState(List)
	 */
	public void setTocModelState(List tocModelState) {
		helpSession.setTocModelState(tocModelState);
	}

	/* (non-Javadoc)
	 * @see HelpSession#setTocNodeId(String)
	 */
	public void setTocNodeId(String tocNodeId) {
		helpSession.setTocNodeId(tocNodeId);
	}

	/* (non-Javadoc)
	 * @see HelpSession#setTopicHistory(List)
	 */
	public void setTopicHistory(List topicHistory) {
		helpSession.setTopicHistory(topicHistory);
	}

	/* (non-Javadoc)
	 * @see HelpSession#setTopicHistoryIndex(int)
	 */
	public void setTopicHistoryIndex(int topicHistoryIndex) {
		// Last delegate. A new HelpSession property needs a getter and setter pair here too, or
		// this non-abstract class will no longer compile against the interface.
		helpSession.setTopicHistoryIndex(topicHistoryIndex);
	}

}
