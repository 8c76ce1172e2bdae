/*
 * Holds a snapshot of help-session settings and remembers which of them were explicitly assigned,
 * so that only those are pushed onto another HelpSession. Every setter stores its value and then
 * records the property name in setProps, while getters read the fields without touching that
 * record. copyTo walks the same list of names and calls the destination's setter only for recorded
 * ones, so values left at Java defaults never overwrite the destination. The Cookie and Properties
 * constructors hand this object to support classes to populate it, after which copyTo can transfer
 * whatever they assigned.
 */
package com.ralnoro.doc.struts;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import javax.servlet.http.Cookie;

/**
 * <code>HelpSessionData</code> is used to store session data.
 */
public class HelpSessionData implements HelpSession, Serializable {
	/**
	 * Fixed stream identifier for Java serialization; changing it makes instances serialized under
	 * the current value fail to deserialize.
	 */
	private static final long serialVersionUID = -7061420231987072573L;
	/**
	 * Names of the properties assigned through a setter, which copyTo uses to decide what to
	 * transfer. Each entry is the exact string literal passed to set(), so the literal in a setter
	 * and the one checked in copyTo must match character for character, or the property silently
	 * stops copying. A HashSet ignores repeated adds, so calling a setter twice records the name
	 * once. Being a serializable field, it travels with the object and keeps the record intact
	 * across serialization.
	 */
	private Set setProps = new HashSet();

	/**
	 * Property values backing the HelpSession getters. Until a setter runs they hold Java defaults
	 * (false, 0, null), and only setProps tells those defaults apart from values that were really
	 * assigned.
	 */
	protected boolean advancedSearchExpanded;
	protected String currentView;
	protected String headerQuickSearchClause;
    protected String indexFilterText;
    protected int indexResultsPerPage;
	protected String localeSetFrom;
	protected String macroVersion;
	protected int navigationWidth;
	protected int numberSearchEntries;
	protected String searchAllWordsClause;
	protected String searchAnyWordsClause;
	protected String searchExactPhraseClause;
	protected String searchHighlightStyle;
	protected int searchResultsPerPage;
	/**
	 * Array held by reference: the setter stores the caller's array, and the getter and copyTo
	 * hand out that same array, so later changes to its elements show through every holder.
	 */
	protected int[] searchResultsPerPageOptions;
	protected int searchType;
	protected String searchWithoutWordsClause;
	protected String selectedIndex;
    protected String selectedIndexFilter;
	protected int selectedIndexPage;
	protected String selectedLocale;
	protected String selectedProduct;
	protected String[] selectedSearchEntries;
	protected int selectedSearchPage;
	protected String selectedTopic;
	protected String syncTOCTreeNodeID;
	protected String selectedTOCTreeNodeID;
	protected String targetChooserIndexEntryId;
	protected String theme;
	protected String tocModelKey;
	/**
	 * Lists are stored and handed out by reference in the same way as the arrays.
	 */
	protected List tocModelState;
	protected String tocNodeId;
	protected List topicHistory;
	protected int topicHistoryIndex;

	/**
	 * Constructor for HelpSessionData.
	 */
	public HelpSessionData() {
	}

	/**
	 * Constructor for HelpSessionData.
	 */
	public HelpSessionData(Cookie[] cookies) {
		// Field initializers, including setProps, run before this body, so the support class can
		// call setters and have their names recorded. Only properties it assigns through the
		// setters count as set for copyTo; writing the protected fields directly would leave them
		// unrecorded.
		HelpSessionCookieSupport.decodeAndSet(this, cookies);
	}

	/**
	 * Constructor for HelpSessionData.
	 */
	public HelpSessionData(Properties properties) {
		// Same population path as the cookie constructor, reading from a Properties object
		// instead; as there, only properties assigned via setters become visible to copyTo.
		HelpSessionPropertiesSupport.decodeAndSet(this, properties);
	}

	/**
	 * Constructor for HelpSessionData.
	 */
	public HelpSessionData(String keyPrefix, Properties properties) {
		// Passes keyPrefix through unchanged alongside the properties; how the prefix is applied
		// to keys is decided by HelpSessionPropertiesSupport.
		HelpSessionPropertiesSupport.decodeAndSet(this, keyPrefix, properties);
	}

	/**
	 * Return true if the given property is set.
	 */
	protected boolean isSet(String prop) {
		// True only after the matching setter, or a direct set call, has run at least once, even
		// if it stored null or a default-looking value such as 0.
		return setProps.contains(prop);
	}

	/**
	 * Indicate that the given property is set.
	 */
	protected void set(String prop) {
		// Records a property name without changing any field; any string is accepted, but only
		// names checked in copyTo have an effect there.
		setProps.add(prop);
	}

	/**
	 * Copy this HelpSessionData's set properties to a destination HelpSession.
	 */
	public void copyTo(HelpSession destination) {
		// Each block copies one property only when it was recorded as set, so untouched
		// destination values are preserved. Example: on a fresh instance call setTheme("blue") and
		// setNavigationWidth(0); copyTo then calls only destination.setTheme("blue") and
		// destination.setNavigationWidth(0), and leaves the destination's currentView alone even
		// though this object's currentView is null. The destination's setters are invoked in the
		// order of these blocks.
		if (isSet("advancedSearchExpanded")) {
			destination.setAdvancedSearchExpanded(this.isAdvancedSearchExpanded());
		}
		if (isSet("currentView")) {
			destination.setCurrentView(this.getCurrentView());
		}
		if (isSet("headerQuickSearchClause")) {
			destination.setHeaderQuickSearchClause(this.getHeaderQuickSearchClause());
		}
		if (isSet("indexFilterText")) {
			destination.setIndexFilterText(this.getIndexFilterText());
		}
		if (isSet("indexResultsPerPage")) {
			destination.setIndexResultsPerPage(this.getIndexResultsPerPage());
		}
		if (isSet("localeSetFrom")) {
			destination.setLocaleSetFrom(this.getLocaleSetFrom());
		}
		if (isSet("macroVersion")) {
			destination.setMacroVersion(this.getMacroVersion());
		}
		if (isSet("navigationWidth")) {
			destination.setNavigationWidth(this.getNavigationWidth());
		}
		if (isSet("numberSearchEntries")) {
			destination.setNumberSearchEntries(this.getNumberSearchEntries());
		}
		if (isSet("searchAllWordsClause")) {
			destination.setSearchAllWordsClause(this.getSearchAllWordsClause());
		}
		if (isSet("searchAnyWordsClause")) {
			destination.setSearchAnyWordsClause(this.getSearchAnyWordsClause());
		}
		if (isSet("searchExactPhraseClause")) {
			destination.setSearchExactPhraseClause(this.getSearchExactPhraseClause());
		}
		if (isSet("searchHighlightStyle")) {
			destination.setSearchHighlightStyle(this.getSearchHighlightStyle());
		}
		if (isSet("searchResultsPerPage")) {
			destination.setSearchResultsPerPage(this.getSearchResultsPerPage());
		}
		if (isSet("searchResultsPerPageOptions")) {
			// Passes this object's array reference; no copy is made here.
			destination.setSearchResultsPerPageOptions(this.getSearchResultsPerPageOptions());
		}
		if (isSet("searchType")) {
			destination.setSearchType(this.getSearchType());
		}
		if (isSet("searchWithoutWordsClause")) {
			destination.setSearchWithoutWordsClause(this.getSearchWithoutWordsClause());
		}
		if (isSet("selectedIndex")) {
			destination.setSelectedIndex(this.getSelectedIndex());
		}
		if (isSet("selectedIndexFilter")) {
			destination.setSelectedIndexFilter(this.getSelectedIndexFilter());
		}
		if (isSet("selectedIndexPage")) {
			destination.setSelectedIndexPage(this.getSelectedIndexPage());
		}
		if (isSet("selectedLocale")) {
			destination.setSelectedLocale(this.getSelectedLocale());
		}
		if (isSet("selectedProduct")) {
			destination.setSelectedProduct(this.getSelectedProduct());
		}
		if (isSet("selectedSearchEntries")) {
			destination.setSelectedSearchEntries(this.getSelectedSearchEntries());
		}
		if (isSet("selectedSearchPage")) {
			destination.setSelectedSearchPage(this.getSelectedSearchPage());
		}
		if (isSet("selectedTopic")) {
			destination.setSelectedTopic(this.getSelectedTopic());
		}
		if (isSet("syncTOCTreeNodeID")) {
			destination.setSyncTOCTreeNodeID(this.getSyncTOCTreeNodeID());
		}
		// syncTOCTreeNodeID and selectedTOCTreeNodeID are separate keys, and each needs its own
		// check here.
		if (isSet("selectedTOCTreeNodeID")) {
			destination.setSelectedTOCTreeNodeID(this.getSelectedTOCTreeNodeID());
		}
		if (isSet("targetChooserIndexEntryId")) {
			destination.setTargetChooserIndexEntryId(this.getTargetChooserIndexEntryId());
		}
		if (isSet("theme")) {
			destination.setTheme(this.getTheme());
		}
		if (isSet("tocModelKey")) {
			destination.setTocModelKey(this.getTocModelKey());
		}
		if (isSet("tocModelState")) {
			// tocModelState and topicHistory are passed as the list references this object holds.
			destination.setTocModelState(this.getTocModelState());
		}
		if (isSet("tocNodeId")) {
			destination.setTocNodeId(this.getTocNodeId());
		}
		if (isSet("topicHistory")) {
			destination.setTopicHistory(this.getTopicHistory());
		}
		if (isSet("topicHistoryIndex")) {
			// Last block. A property added to HelpSession needs a field, a recording setter and a
			// block here, or it will never reach the destination.
			destination.setTopicHistoryIndex(this.getTopicHistoryIndex());
		}
	}

	/**
	 * @see HelpSession#isAdvancedSearchExpanded()
	 */
	public boolean isAdvancedSearchExpanded() {
		// Getters only read; they neither check nor change setProps, so an unset property simply
		// returns its default.
		return this.advancedSearchExpanded;
	}

	/**
	 * @see HelpSession#setAdvancedSearchExpanded(boolean)
	 */
	public void setAdvancedSearchExpanded(boolean advancedSearchExpanded) {
		// Every setter follows this order: assign the field, then record the name. Recording
		// happens regardless of the value, so setting false here still marks the property, and
		// copyTo will push false to the destination.
		this.advancedSearchExpanded = advancedSearchExpanded;
		set("advancedSearchExpanded");
	}

	/**
	 * @see HelpSession#getCurrentView()
	 */
	public String getCurrentView() {
		return this.currentView;
	}

	/**
	 * @see HelpSession#setCurrentView(String)
	 */
	public void setCurrentView(String currentView) {
		// Null is accepted and recorded, so a later copyTo overwrites the destination's view with
		// null rather than skipping it.
		this.currentView = currentView;
		set("currentView");
	}

	/**
	 * @see HelpSession#getHeaderQuickSearchClause()
	 */
	public String getHeaderQuickSearchClause() {
		return this.headerQuickSearchClause;
	}
	
	/**
	 * @see HelpSession#setHeaderQuickSearchClause(String)
	 */
	public void setHeaderQuickSearchClause(String headerQuickSearchClause) {
		this.headerQuickSearchClause = headerQuickSearchClause;
		set("headerQuickSearchClause");
	}

    /**
     * @see HelpSession#getIndexFilterText()
     */
    public String getIndexFilterText() {
        return this.indexFilterText;
    }

    /**
     * @see HelpSession#setIndexFilterText(String)
     */
    public void setIndexFilterText(String indexFilterText) {
        this.indexFilterText = indexFilterText;
        set("indexFilterText");
    }

	/**
	 * @see HelpSession#getIndexResultsPerPage()
	 */
	public int getIndexResultsPerPage() {
		return this.indexResultsPerPage;
	}

	/**
	 * @see HelpSession#setIndexResultsPerPage(int)
	 */
	public void setIndexResultsPerPage(int indexResultsPerPage) {
		// Zero and negative values are stored and recorded as given; nothing here checks the
		// range.
		this.indexResultsPerPage = indexResultsPerPage;
		set("indexResultsPerPage");
	}

	/**
	 * @see HelpSession#getLocaleSetFrom()
	 */
	public String getLocaleSetFrom() {
		return this.localeSetFrom;
	}

	/**
	 * @see HelpSession#setLocaleSetFrom(String)
	 */
	public void setLocaleSetFrom(String localeSetFrom) {
		this.localeSetFrom = localeSetFrom;
		set("localeSetFrom");
	}

	/**
	 * @see HelpSession#getMacroVersion()
	 */
	public String getMacroVersion() {
		return this.macroVersion;
	}

	/**
	 * @see HelpSession#setMacroVersion(String)
	 */
	public void setMacroVersion(String macroVersion) {
		this.macroVersion = macroVersion;
		set("macroVersion");
	}

	/**
	 * @see HelpSession#getNavigationWidth()
	 */
	public int getNavigationWidth() {
		return this.navigationWidth;
	}

	/**
	 * @see HelpSession#setNavigationWidth(int)
	 */
	public void setNavigationWidth(int navigationWidth) {
		this.navigationWidth = navigationWidth;
		set("navigationWidth");
	}

	/**
	 * @see HelpSession#getNumberSearchEntries()
	 */
	public int getNumberSearchEntries() {
		return this.numberSearchEntries;
	}

	/**
	 * @see HelpSession#setNumberSearchEntries(int)
	 */
	public void setNumberSearchEntries(int numberSearchEntries) {
		this.numberSearchEntries = numberSearchEntries;
		set("numberSearchEntries");
	}

	/**
	 * @see HelpSession#getSearchAllWordsClause()
	 */
	public String getSearchAllWordsClause() {
		return this.searchAllWordsClause;
	}

	/**
	 * @see HelpSession#setSearchAllWordsClause(String)
	 */
	public void setSearchAllWordsClause(String searchAllWordsClause) {
		this.searchAllWordsClause = searchAllWordsClause;
		set("searchAllWordsClause");
	}

	/**
	 * @see HelpSession#getSearchAnyWordsClause()
	 */
	public String getSearchAnyWordsClause() {
		return this.searchAnyWordsClause;
	}

	/**
	 * @see HelpSession#setSearchAnyWordsClause(String)
	 */
	public void setSearchAnyWordsClause(String searchAnyWordsClause) {
		this.searchAnyWordsClause = searchAnyWordsClause;
		set("searchAnyWordsClause");
	}

	/**
	 * @see HelpSession#getSearchExactPhraseClause()
	 */
	public String getSearchExactPhraseClause() {
		return this.searchExactPhraseClause;
	}

	/**
	 * @see HelpSession#setSearchExactPhraseClause(String)
	 */
	public void setSearchExactPhraseClause(String searchExactPhraseClause) {
		this.searchExactPhraseClause = searchExactPhraseClause;
		set("searchExactPhraseClause");
	}

	/**
	 * @see HelpSession#getSearchHighlightStyle()
	 */
	public String getSearchHighlightStyle() {
		return this.searchHighlightStyle;
	}

	/**
	 * @see HelpSession#setSearchHighlightStyle(String)
	 */
	public void setSearchHighlightStyle(String searchHighlightStyle) {
		this.searchHighlightStyle = searchHighlightStyle;
		set("searchHighlightStyle");
	}

	/**
	 * @see HelpSession#getSearchResultsPerPage()
	 */
	public int getSearchResultsPerPage() {
		return this.searchResultsPerPage;
	}

	/**
	 * @see HelpSession#setSearchResultsPerPage(int)
	 */
	public void setSearchResultsPerPage(int searchResultsPerPage) {
		this.searchResultsPerPage = searchResultsPerPage;
		set("searchResultsPerPage");
	}

	/**
	 * @see HelpSession#getSearchResultsPerPageOptions()
	 */
	public int[] getSearchResultsPerPageOptions() {
		return this.searchResultsPerPageOptions;
	}

	/**
	 * @see HelpSession#setSearchResultsPerPageOptions(int[])
	 */
	public void setSearchResultsPerPageOptions(int[] searchResultsPerPageOptions) {
		// Stores the caller's array itself, so the caller can still alter the stored options
		// afterwards.
		this.searchResultsPerPageOptions = searchResultsPerPageOptions;
		set("searchResultsPerPageOptions");
	}

	/**
	 * @see HelpSession#getSearchType()
	 */
	public int getSearchType() {
		return this.searchType;
	}

	/**
	 * @see HelpSession#setSearchType(int)
	 */
	public void setSearchType(int searchType) {
		this.searchType = searchType;
		set("searchType");
	}

	/**
	 * @see HelpSession#getSearchWithoutWordsClause()
	 */
	public String getSearchWithoutWordsClause() {
		return this.searchWithoutWordsClause;
	}

	/**
	 * @see HelpSession#setSearchWithoutWordsClause(String)
	 */
	public void setSearchWithoutWordsClause(String searchWithoutWordsClause) {
		this.searchWithoutWordsClause = searchWithoutWordsClause;
		set("searchWithoutWordsClause");
	}

	/**
	 * @see HelpSession#getSelectedIndex()
	 */
	public String getSelectedIndex() {
		return this.selectedIndex;
	}

	/**
	 * @see HelpSession#setSelectedIndex(String)
	 */
	public void setSelectedIndex(String selectedIndex) {
		this.selectedIndex = selectedIndex;
		set("selectedIndex");
	}

    /**
     * @see HelpSession#getSelectedIndexFilter()
     */
    public String getSelectedIndexFilter() {
        return this.selectedIndexFilter;
    }

    /**
     * @see HelpSession#setSelectedIndexFilter(String)
     */
    public void setSelectedIndexFilter(String selectedIndexFilter) {
        this.selectedIndexFilter = selectedIndexFilter;
        set("selectedIndexFilter");
    }

	/**
	 * @see HelpSession#getSelectedIndexPage()
	 */
	public int getSelectedIndexPage() {
		return this.selectedIndexPage;
	}

	/**
	 * @see HelpSession#setSelectedIndexPage(int)
	 */
	public void setSelectedIndexPage(int selectedIndexPage) {
		this.selectedIndexPage = selectedIndexPage;
		set("selectedIndexPage");
	}

	/**
	 * @see HelpSession#getSelectedLocale()
	 */
	public String getSelectedLocale() {
		return this.selectedLocale;
	}

	/**
	 * @see HelpSession#setSelectedLocale(String)
	 */
	public void setSelectedLocale(String selectedLocale) {
		this.selectedLocale = selectedLocale;
		set("selectedLocale");
	}

	/**
	 * @see HelpSession#getSelectedProduct()
	 */
	public String getSelectedProduct() {
		return this.selectedProduct;
	}

	/**
	 * @see HelpSession#setSelectedProduct(String)
	 */
	public void setSelectedProduct(String selectedProduct) {
		this.selectedProduct = selectedProduct;
		set("selectedProduct");
	}

	/**
	 * @see HelpSession#getSelectedSearchEntries()
	 */
	public String[] getSelectedSearchEntries() {
		return this.selectedSearchEntries;
	}

	/**
	 * @see HelpSession#setSelectedSearchEntries(String[])
	 */
	public void setSelectedSearchEntries(String[] selectedSearchEntries) {
		this.selectedSearchEntries = selectedSearchEntries;
		set("selectedSearchEntries");
	}

	/**
	 * @see HelpSession#getSelectedSearchPage()
	 */
	public int getSelectedSearchPage() {
		return this.selectedSearchPage;
	}

	/**
	 * @see HelpSession#setSelectedSearchPage(int)
	 */
	public void setSelectedSearchPage(int selectedSearchPage) {
		this.selectedSearchPage = selectedSearchPage;
		set("selectedSearchPage");
	}

	/**
	 * @see HelpSession#getSelectedTopic()
	 */
	public String getSelectedTopic() {
		return this.selectedTopic;
	}

	/**
	 * @see HelpSession#setSelectedTopic(String)
	 */
	public void setSelectedTopic(String selectedTopic) {
		this.selectedTopic = selectedTopic;
		set("selectedTopic");
	}

	/**
	 * @see HelpSession#getSyncTOCTreeNodeID()
	 */
	public String getSyncTOCTreeNodeID() {
		return this.syncTOCTreeNodeID;
	}

	/**
	 * @see HelpSession#setSyncTOCTreeNodeID(String)
	 */
	public void setSyncTOCTreeNodeID(String syncTOCTreeNodeID) {
		this.syncTOCTreeNodeID = syncTOCTreeNodeID;
		set("syncTOCTreeNodeID");
	}

    /**
     * @see HelpSession#getSelectedTOCTreeNodeID()
     */
    public String getSelectedTOCTreeNodeID() {
        return this.selectedTOCTreeNodeID;
    }

    /**
     * @see HelpSession#setSelectedTOCTreeNodeID(String)
     */
    public void setSelectedTOCTreeNodeID(String selectedTOCTreeNodeID) {
        // Records under its own literal, distinct from the sync-node key, so setting one never
        // marks the other.
        this.selectedTOCTreeNodeID = selectedTOCTreeNodeID;
		set("selectedTOCTreeNodeID");
    }

	/**
	 * @see HelpSession#getTargetChooserIndexEntryId()
	 */
	public String getTargetChooserIndexEntryId() {
		return this.targetChooserIndexEntryId;
	}

	/**
	 * @see HelpSession#setTargetChooserIndexEntryId(String)
	 */
	public void setTargetChooserIndexEntryId(String targetChooserIndexEntryId) {
		this.targetChooserIndexEntryId = targetChooserIndexEntryId;
		set("targetChooserIndexEntryId");
	}

	/**
	 * @see HelpSession#getTheme()
	 */
	public String getTheme() {
		return this.theme;
	}

	/**
	 * @see HelpSession#setTheme(String)
	 */
	public void setTheme(String theme) {
		this.theme = theme;
		set("theme");
	}

	/**
	 * @see HelpSession#getTocModelKey()
	 */
	public String getTocModelKey() {
		return this.tocModelKey;
	}

	/**
	 * @see HelpSession#setTocModelKey(String)
	 */
	public void setTocModelKey(String tocModelKey) {
		this.tocModelKey = tocModelKey;
		set("tocModelKey");
	}

	/**
	 * @see HelpSession#getTocModelState()
	 */
	public List getTocModelState() {
		return this.tocModelState;
	}

	/**
	 * @see HelpSession#setTocModelState(List)
	 */
	public void setTocModelState(List tocModelState) {
		// Keeps the given list reference; a null list is recorded as set like any other value.
		this.tocModelState = tocModelState;
		set("tocModelState");
	}

	/**
	 * @see HelpSession#getTocNodeId()
	 */
	public String getTocNodeId() {
		return this.tocNodeId;
	}

	/**
	 * @see HelpSession#setTocNodeId(String)
	 */
	public void setTocNodeId(String tocNodeId) {
		this.tocNodeId = tocNodeId;
		set("tocNodeId");
	}

	/**
	 * @see HelpSession#getTopicHistory()
	 */
	public List getTopicHistory() {
		return this.topicHistory;
	}
	
	/**
	 * @see HelpSession#setTopicHistory(List)
	 */
	public void setTopicHistory(List topicHistory) {
		this.topicHistory = topicHistory;
		set("topicHistory");
	}

	/**
	 * @see HelpSession#getTopicHistoryIndex()
	 */
	public int getTopicHistoryIndex() {
		return this.topicHistoryIndex;
	}

	/**
	 * @see HelpSession#setTopicHistoryIndex(int)
	 */
	public void setTopicHistoryIndex(int topicHistoryIndex) {
		// No range check: any int, including negative values, is stored and recorded as given.
		this.topicHistoryIndex = topicHistoryIndex;
		set("topicHistoryIndex");
	}

}
