package com.ralnoro.doc.struts;

import java.util.List;

/**
 * The &quot;externally defined&quot; session state information used
 * across the Help. The help's state is saved from one request to
 * another by the action classes. This interface defines the session
 * state that must be preserved across requests on behalf of the action
 * classes.
 */
public interface HelpSession {

  /* ***********************************************************************
   * Constants.
   *************************************************************************/

  /**
   * The tab code for the contents panel, {@value}.
   */
  String CONTENTS_VIEW = "contents";

  /**
   * The tab code for the index panel, {@value}.
   */
  String INDEX_VIEW = "index";

  /**
   * The tab code for the search panel, {@value}.
   */
  String SEARCH_VIEW = "search";

  /**
   * The tab code for the topic panel, {@value}.
   */
  String TOPIC_VIEW = "topic";

  /**
   * The value of the selectedIndex property that tracks that state where
   * no index entry is selected.
   */
  String SELECT_AN_INDEX = Integer.toString(-1);

  /**
   * The code used to identify an index filter that matches all index
   * entries, {@value} .
   */
  String INDEX_FILTER_ALL = "all";

  /**
   * The code used to identify an index filter that matches all words
   * starting with a specific prefix, {@value}.
   */
  String INDEX_FILTER_PREFIX = "prefix";

  /**
   * The code used to identify an index filter that matches index entries that
   * contain a specific string somewhere within them, {@value}.
   */
  String INDEX_FILTER_CONTAIN = "contain";

  /**
   * The locale was not set, {@value}.
   */
  String LOCALE_DEFAULTED = "default";

  /**
   * The locale was set from a request parameter {@value}.
   */
  String LOCALE_SET_FROM_REQUEST = "request";

  /**
   * The locale was set from the request URI {@value}.
   */
  String LOCALE_SET_FROM_URL = "url";

  /**
   * The value of the searchType property used to track the fact that
   * no search has taken place. Used to control display at startup,
   * {@value}.
   */
  int NO_SEARCH = 0;

  /**
   * The value of the searchType property used to track a quick search,
   * {@value}.
   */
  int QUICK_SEARCH = 1;

  /**
   * The value of the searchType property used to track an advanced search,
   * {@value}.
   */
  int ADVANCED_SEARCH = 2;

  /**
   * The table of contents node to use for contextual help, {@value}. This
   * node does not exist in the table of contents and is used instead of
   * null so that the model key is set in the session (preventing the model
   * from being set).
   */
  String NO_TOC_NODE = "noTOCId";

  /*
   * The names of the properties that are managed in the session.
   */

  /**
   * The name of the flag used to indicate if the search fields are
   * expanded, {@value}.
   */
  String PROP_ADVANCED_SEARCH_EXPANDED = "advancedSearchExpanded";

  /**
   * The name of the property used to track which of the top level tabs is
   * selected, {@value}.
   */
  String PROP_CURRENT_VIEW = "currentView";

  /**
   * The name of the property used to track the search clause for
   * a quick search, {@value}.
   */
  String PROP_HEADER_QUICK_SEARCH_CLAUSE = "headerQuickSearchClause";

  /**
   * The name of the property used to track the filter text for the
   * index, {@value}.
   */
  String PROP_INDEX_FILTER_TEXT = "indexFilterText";

  /**
   * The name of the property used to track the number of index rows per
   * page, {@value}.
   */
  String PROP_INDEX_RESULTS_PER_PAGE = "indexResultsPerPage";

  /**
   * The name of the property used to track how the locale was set,
   * {@value}.
   */
  String PROP_LOCALE_SET_FROM = "localeSetFrom";

  /**
   * The name of the property used to track the macro theme version,
   * {@value}.
   */
  String PROP_MACRO_VERSION = "macroVersion";

  /**
   * The name of the property used to track the navigation panel width,
   * {@value}.
   */
  String PROP_NAVIGATION_WIDTH = "navigationWidth";

  /**
   * The name of the property used to track how many search entries
   * a comparison can be selected from, {@value}.
   */
  String PROP_NUMBER_SEARCH_ENTRIES = "numberSearchEntries";

  /**
   * The name of the property used to track the advanced search clause,
   * {@value}.
   */
  String PROP_SEARCH_ALL_WORDS_CLAUSE = "searchAllWordsClause";

  /**
   * The name of the property used to track the advanced search clause,
   * {@value}.
   */
  String PROP_SEARCH_ANY_WORDS_CLAUSE = "searchAnyWordsClause";

  /**
   * The name of the property used to track the advanced search clause,
   * {@value}.
   */
  String PROP_SEARCH_EXACT_PHRASE_CLAUSE = "searchExactPhraseClause";

  /**
   * The name of the property used to track the search highlight style,
   * {@value}.
   */
  String PROP_SEARCH_HIGHLIGHT_STYLE = "searchHighlightStyle";

  /**
   * The name of the property used to track the result rows per page
   * for the current search, {@value}.
   */
  String PROP_SEARCH_RESULTS_PER_PAGE = "searchResultsPerPage";

  /**
   * The name of the property used to track the result rows per page
   * options for the current search, {@value}.
   */
  String PROP_SEARCH_RESULTS_PER_PAGE_OPTIONS = "searchResultsPerPageOptions";

  /**
   * The name of the property used to track the type of the current search
   * {@link #NO_SEARCH}, {@link #QUICK_SEARCH}, or {@link #ADVANCED_SEARCH},
   * {@value}.
   */
  String PROP_SEARCH_TYPE = "searchType";

  /**
   * The name of the property used to track the advanced search clause,
   * {@value}.
   */
  String PROP_SEARCH_WITHOUT_WORDS_CLAUSE = "searchWithoutWordsClause";

  /**
   * The name of the property used to track the selected index,
   * {@value}.
   */
  String PROP_SELECTED_INDEX = "selectedIndex";

  /**
   * The name of the property used to track the selected index filter,
   * {@value}.
   */
  String PROP_SELECTED_INDEX_FILTER = "selectedIndexFilter";

  /**
   * The name of the property used to track the currently selected index
   * page,
   * {@value}.
   */
  String PROP_SELECTED_INDEX_PAGE = "selectedIndexPage";

  /**
   * The name of the property used to track the selected locale,
   * {@value}.
   */
  String PROP_SELECTED_LOCALE = "selectedLocale";

  /**
   * The name of the property used to track the selected product for a
   * topic page,
   * {@value}.
   */
  String PROP_SELECTED_PRODUCT = "selectedProduct";

  /**
   * The name of the property used to track the selected comparison entries,
   * {@value}.
   */
  String PROP_SELECTED_SEARCH_ENTRIES = "selectedSearchEntries";

  /**
   * The name of the property used to track the currently selected search
   * page,
   * {@value}.
   */
  String PROP_SELECTED_SEARCH_PAGE = "selectedSearchPage";

  /**
   * The name of the property used to track the topic for a select topic
   * action,
   * {@value}.
   */
  String PROP_SELECTED_TOPIC = "selectedTopic";

  /**
   * The name of the property used to track the node to sync
   * in the toc model (so that the selection state is denoted in this
   * model based on the actual navigation),
   * {@value}.
   */
  String PROP_SYNC_TOC_TREE_NODE_ID = "syncTOCTreeNodeID";

  /**
   * The name of the property used to track the current selected toc tree
   * node (which node in this model was used as a selection),
   * {@value}.
   */
  String PROP_SELECTED_TOC_TREE_NODE_ID = "selectedTOCTreeNodeID";

  /**
   * The name of the property used to track the current target chooser index
   * entry ID,
   * {@value}.
   */
  String PROP_TARGET_CHOOSER_INDEX_ENTRY_ID = "targetChooserIndexEntryId";

  /**
   * The name of the property used to track the configured theme,
   * {@value}.
   */
  String PROP_THEME = "theme";

  /**
   * The name of the property used to track the toc model key which
   * currently matches the cached model state,
   * {@value}.
   */
  String PROP_TOC_MODEL_KEY = "tocModelKey";

  /**
   * The name of the property used to track the last known toc model state,
   * {@value}.
   */
  String PROP_TOC_MODEL_STATE = "tocModelState";

  /**
   * The name of the property used to track the last known toc node ID,
   * {@value}.
   */
  String PROP_TOC_NODE_ID = "tocNodeId";

  /**
   * The names of the topics visited by the user, most recently visited is
   * last in the list,
   * {@value}.
   */
  String PROP_TOPIC_HISTORY = "topicHistory";

  /**
   * The index of the current position in the list of topics visited by
   * the user,
   * {@value}.
   */

  String PROP_TOPIC_HISTORY_INDEX = "topicHistoryIndex";

  /* ***********************************************************************
   * Property getters and setters.
   *************************************************************************/

  /**
   * Get the flag used to indicate if the search fields are expanded.
   *
   * @return the flag used to indicate if the search fields are expanded
   */
  boolean isAdvancedSearchExpanded();

  /**
   * Set the flag used to indicate if the search fields are expanded.
   *
   * @param advancedSearchExpanded
   *     the flag used to indicate if the search fields are expanded
   */
  void setAdvancedSearchExpanded(boolean advancedSearchExpanded);

  /**
   * Get the property used to track which of the top level tabs is selected.
   * The value is one of the properties {@link HelpSession#CONTENTS_VIEW},
   * {@link HelpSession#INDEX_VIEW}, {@link HelpSession#SEARCH_VIEW}, or
   * {@link HelpSession#TOPIC_VIEW}.
   *
   * @return the the property used to track which of the top level tabs is
   * selected
   */
  String getCurrentView();

  /**
   * Set the property used to track which of the top level tabs is
   * selected. Must be one of the properties {@link HelpSession#CONTENTS_VIEW},
   * {@link HelpSession#INDEX_VIEW}, {@link HelpSession#SEARCH_VIEW}, or
   * {@link HelpSession#TOPIC_VIEW}.
   *
   * @param currentView
   *        the property used to track which of the top level tabs is
   *        selected
   *
   */
  void setCurrentView(String currentView);

  /**
   * Get the search clause for a quick search.
   *
   * @return the search clause for a quick search
   */
  String getHeaderQuickSearchClause();

  /**
   * Set the search clause for a quick search.
   *
   * @param headerQuickSearchClause
   *        the search clause for a quick search
   */
  void setHeaderQuickSearchClause(String headerQuickSearchClause);

  /**
   * Get the filter text for the index.
   *
   * @return the filter text for the index
   */
  String getIndexFilterText();

  /**
   * Set the filter text for the index.
   *
   * @param indexFilterText
   *        the filter text for the index
   */
  void setIndexFilterText(String indexFilterText);

  /**
   * Get the number of rows to show per page in index.
   *
   * @return the number of rows to show per page in index.
   */
  int getIndexResultsPerPage();

  /**
   * Set the number of rows to show per page in index.
   *
   * @param indexResultsPerPage
   *        the number of rows to show per page in index.
   */
  void setIndexResultsPerPage(int indexResultsPerPage);

  /**
   * Get how the locale was set.
   *
   * @return how the locale was set
   */
  String getLocaleSetFrom();

  /**
   * Set how the locale was set.
   *
   * @param localeSetFrom
   *        how the locale was set
   */
  void setLocaleSetFrom(String localeSetFrom);

  /**
   * Get the macro theme version.
   *
   * @return the macro theme version
   */
  String getMacroVersion();

  /**
   * Set the macro theme version.
   *
   * @param macroVersion
   *        the macro theme version
   */
  void setMacroVersion(String macroVersion);

  /**
   * Get navigation panel width.
   *
   * @return the navigation panel width
   */
  int getNavigationWidth();

  /**
   * Set the navigation panel width.
   *
   * @param navigationWidth
   *        the navigation panel width
   */
  void setNavigationWidth(int navigationWidth);

  /**
   * Get the number of search entries that can be selected for a comparison.
   *
   * @return the number of search entries that can be selected for a comparison
   */
  int getNumberSearchEntries();

  /**
   * Set the number of search entries that can be selected for a comparison.
   *
   * @param numberSearchEntries
   *        the number of search entries that can be selected for a comparison
   */
  void setNumberSearchEntries(int numberSearchEntries);

  /**
   * Get the search clause for an advanced search, for which all words in the
   * search criteria must be present in the document. This method returns the
   * clause &quot;as is&quot; from the input form, it does not reformat any of
   * the input data.
   *
   * @return the search clause for an advanced search
   */
  String getSearchAllWordsClause();

  /**
   * Set the search clause for an advanced search, for which all words in the
   * search criteria must be present in the document. This method returns the
   * clause &quot;as is&quot; to the input form, and does not reformat any of
   * the input data.
   *
   * @param searchAllWordsClause
   *        the search clause for an advanced search where all words must be
   *        present
   */
  void setSearchAllWordsClause(String searchAllWordsClause);

  /**
   * Get the search clause for an advanced search, for which at least one word
   * in the search criteria must be present in the document. This method
   * returns the clause &quot;as is&quot; from the input form, it does not
   * reformat any of the input data.
   *
   * @return the search clause for an advanced search
   */
  String getSearchAnyWordsClause();

  /**
   * Set the search clause for an advanced search, for which at least one word
   * in the search criteria must be present in the document. This method
   * returns the clause &quot;as is&quot; to the input form, and does not
   * reformat any of the input data.
   *
   * @param searchAnyWordsClause
   *        the search clause for an advanced search where at least one word
   *        must be present
   */
  void setSearchAnyWordsClause(String searchAnyWordsClause);

  /**
   * Get the search clause for an advanced search, for which an exact phrase
   * must be present in the document. This method returns the clause
   * &quot;as is&quot; from the input form, it does not reformat any of
   * the input data.
   *
   * @return the search clause for an advanced search
   */
  String getSearchExactPhraseClause();

  /**
   * Set the search clause for an advanced search, for which an exact phrase
   * must be present in the document. This method returns the clause
   * &quot;as is&quot; to the input form, it does not reformat any of
   * the input data.
   *
   * @param searchExactPhraseClause
   *        the search clause for an advanced search where an exact phrase
   *        must be present
   */
  void setSearchExactPhraseClause(String searchExactPhraseClause);

  /**
   * Get the search highlight style.
   *
   * @return the search highlight style
   */
  String getSearchHighlightStyle();

  /**
   * Set the search highlight style.
   *
   * @param searchHighlightStyle
   *        the search highlight style
   */
  void setSearchHighlightStyle(String searchHighlightStyle);

  /**
   * Get the number of rows to show per page in search results.
   *
   * @return the number of rows to show per page in search results.
   */
  int getSearchResultsPerPage();

  /**
   * Set the number of rows to show per page in search results.
   *
   * @param searchResultsPerPage
   *        the number of rows to show per page in search results.
   */
  void setSearchResultsPerPage(int searchResultsPerPage);

  /**
   * Get the list of valid numbers of rows per page in the search results.
   *
   * @return the list of valid numbers of rows per page in the search results
   */
  int[] getSearchResultsPerPageOptions();

  /**
   * Set the list of valid numbers of rows per page in the search results.
   *
   * @param searchResultsPerPageOptions
   *        the list of valid numbers of rows per page in the search results
   */
  void setSearchResultsPerPageOptions(int[] searchResultsPerPageOptions);

  /**
   * Get the type of the current search {@link #NO_SEARCH},
   * {@link #QUICK_SEARCH}, or {@link #ADVANCED_SEARCH}.
   *
   * @return the type of the current search {@link #NO_SEARCH},
   *         {@link #QUICK_SEARCH}, or {@link #ADVANCED_SEARCH}
   */
  int getSearchType();

  /**
   * Set the type of the current search. Must be one of {@link #NO_SEARCH},
   * {@link #QUICK_SEARCH}, or {@link #ADVANCED_SEARCH}.
   *
   * @param searchType
   *        the type of the current search. Must be one of {@link #NO_SEARCH},
   *        {@link #QUICK_SEARCH}, or {@link #ADVANCED_SEARCH}.
   */
  void setSearchType(int searchType);

  /**
   * Get the search clause for an advanced search, for which any words in the
   * search criteria must be absent from the document. This method returns the
   * clause &quot;as is&quot; from the input form, it does not reformat any of
   * the input data.
   *
   * @return the search clause for an advanced search
   */
  String getSearchWithoutWordsClause();

  /**
   * Set the search clause for an advanced search, for which words in the
   * search criteria must be absent from the document. This method returns the
   * clause &quot;as is&quot; to the input form, and does not reformat any of
   * the input data.
   *
   * @param searchWithoutWordsClause
   *        the search clause for an advanced search where no words must be
   *        present
   */
  void setSearchWithoutWordsClause(String searchWithoutWordsClause);

  /**
   * Get the currently selected index.
   *
   * @return the currently selected index
   */
  String getSelectedIndex();

  /**
   * Set the currently selected index.
   *
   * @param selectedIndex
   *        the currently selected index
   */
  void setSelectedIndex(String selectedIndex);

  /**
   * Get the selected index filter.
   *
   * @return the selected index filter
   */
  String getSelectedIndexFilter();

  /**
   * Set the selected index filter.
   *
   * @param selectedIndexFilter
   *        the selected index filter
   */
  void setSelectedIndexFilter(String selectedIndexFilter);

  /**
   * Get the currently selected index page.
   *
   * @return the currently selected index page
   */
  int getSelectedIndexPage();

  /**
   * Set the currently selected index page.
   *
   * @param selectedIndexPage
   *        the currently selected index page
   */
  void setSelectedIndexPage(int selectedIndexPage);

  /**
   * Get the current selected locale.
   *
   * @return the current selected locale
   */
  String getSelectedLocale();

  /**
   * Set the current selected locale.
   *
   * @param selectedLocale
   *        the current selected locale
   */
  void setSelectedLocale(String selectedLocale);

  /**
   * Get the current selected product.
   *
   * @return the current selected product
   */
  String getSelectedProduct();

  /**
   * Set the current selected product.
   *
   * @param selectedProduct
   *        the current selected product
   */
  void setSelectedProduct(String selectedProduct);

  /**
   * Get the comparison entries currently selected for the comparison.
   *
   * @return the comparison entries currently selected for the comparison
   */
  String[] getSelectedSearchEntries();

  /**
   * Set the comparison entries currently selected for the comparison.
   *
   * @param selectedSearchEntries
   *        the comparison entries currently selected for the comparison
   */
  void setSelectedSearchEntries(String[] selectedSearchEntries);

  /**
   * Get the currently selected search page.
   *
   * @return the currently selected search page
   */
  int getSelectedSearchPage();

  /**
   * Set the currently selected search page.
   *
   * @param selectedSearchPage
   *        the currently selected search page
   */
  void setSelectedSearchPage(int selectedSearchPage);

  /**
   * Get the currently selected topic.
   *
   * @return the currently selected topic
   */
  String getSelectedTopic();

  /**
   * Set the currently selected topic.
   *
   * @param selectedTopic
   *        the currently selected topic
   */
  void setSelectedTopic(String selectedTopic);

  /**
   * Get the TOC tree node ID that should be synced to.
   *
   * @return the TOC tree node ID that should be synced to
   */
  String getSyncTOCTreeNodeID();

  /**
   * Set the TOC tree node ID that should be synced to.
   *
   * @param syncTOCTreeNodeID
   *        the TOC tree node ID that should be synced to
   */
  void setSyncTOCTreeNodeID(String syncTOCTreeNodeID);

  /**
   * Get the selected TOC tree node ID. The node that was actually selected
   * in the previous TOC model, and to try to reload and reselect
   * if the model is recalculated.
   *
   * @return the selected TOC tree node ID
   */
  String getSelectedTOCTreeNodeID();

  /**
   * Set the selected TOC tree node ID. The node that should be selected in
   * the TOC model.
   *
   * @param selectedTOCTreeNodeID
   *        the selected TOC tree node ID
   */
  void setSelectedTOCTreeNodeID(String selectedTOCTreeNodeID);

  /**
   * Get the target chooser index entry ID.
   *
   * @return the target chooser index entry ID
   */
  String getTargetChooserIndexEntryId();

  /**
   * Set the target chooser index entry ID.
   *
   * @param targetChooserIndexEntryId
   *        the target chooser index entry ID
   */
  void setTargetChooserIndexEntryId(String targetChooserIndexEntryId);

  /**
   * Get the configured theme.
   *
   * @return the configured theme
   */
  String getTheme();

  /**
   * Set the configured theme.
   *
   * @param theme
   *        the configured theme
   */
  void setTheme(String theme);

  /**
   * Get the key of the toc model. A unique identifier tied to a particular
   * locale, TOC seed topic, display version, and toc removeEmptyNodes flag.
   *
   * @return the key of the toc model
   */
  String getTocModelKey();

  /**
   * Set the key of the toc model. A unique identifier tied to a particular
   * locale, TOC seed topic, display version, and toc removeEmptyNodes flag.
   *
   * @param tocModelKey
   *        the key of the toc model
   */
  void setTocModelKey(String tocModelKey);

  /**
   * Get the toc model state - a list of IDs for the nodes in the model that
   * were marked as expanded.
   *
   * @return the toc model state
   */
  List getTocModelState();

  /**
   * Set the toc model state - a list of IDs for the nodes in the model that
   * were marked as expanded.
   *
   * @param expandedNodeIds
   *        the toc model state
   */
  void setTocModelState(List expandedNodeIds);

  /**
   * Get the toc node ID.
   *
   * @return the toc node ID
   */
  String getTocNodeId();

  /**
   * Set the toc node ID.
   *
   * @param tocNodeId
   *        the toc node ID
   */
  void setTocNodeId(String tocNodeId);

  /**
   * Get the names of the topics visited by the user, most recently visited is
   * last in the list.
   *
   * @return the names of the topics visited by the user, most recently
   *         visited is last in the list
   */
  List getTopicHistory();

  /**
   * Set the names of the topics visited by the user, most recently visited
   * is last in the list.
   *
   * @param topicHistory
   *        the names of the topics visited by the user, most recently
   *        visited is last in the list
   */
  void setTopicHistory(List topicHistory);

  /**
   * Get the index of the current position in the list of topics visited by
   * the user.
   *
   * @return the index of the current position in the list of topics visited by
   *         the user
   */
  int getTopicHistoryIndex();

  /**
   * Set the index of the current position in the list of topics visited by
   * the user.
   *
   * @param topicHistoryIndex
   *        the index of the current position in the list of topics visited by
   *        the user
   */
  void setTopicHistoryIndex(int topicHistoryIndex);
}
