<%@ include file="prelude.jspf" %><%@ page import="java.util.Arrays,com.ralnoro.servlet.tbeans.models.Item,com.ralnoro.doc.struts.HttpHelpSession,com.ralnoro.doc.servlet.HelpContext,com.ralnoro.doc.struts.actions.BaseAction,com.ralnoro.util.Strings" %>
<html><head><title>Search</title>
<%@ include file="head.jspf" %>
<script type="text/javascript">var sasdocSearchPageUrl = '${hc}/ui/searchPage';</script>
</head><body>
<% HttpHelpSession hs = HelpContext.getHelpSession(request);
   javax.swing.ComboBoxModel entries = BaseAction.getHelpSessionUtil(request).getSearchEntriesListBoxModel();
   String[] selected = hs.getSelectedSearchEntries() == null ? new String[0] : hs.getSelectedSearchEntries(); %>
<details<%= hs.isAdvancedSearchExpanded() ? " open=\"open\"" : "" %>><summary>Advanced search</summary>
<form action="${hc}/ui/performSearch" method="post">
  All of the words: <input type="text" name="searchAllWordsClause" value="<%= Strings.quoteForXML(hs.getSearchAllWordsClause()) %>"/><br/>
  Any of the words: <input type="text" name="searchAnyWordsClause" value="<%= Strings.quoteForXML(hs.getSearchAnyWordsClause()) %>"/><br/>
  The exact phrase: <input type="text" name="searchExactPhraseClause" value="<%= Strings.quoteForXML(hs.getSearchExactPhraseClause()) %>"/><br/>
  None of the words: <input type="text" name="searchWithoutWordsClause" value="<%= Strings.quoteForXML(hs.getSearchWithoutWordsClause()) %>"/><br/>
  <select name="selectedSearchEntries" multiple="multiple" size="5">
<% for (int i = 0; i < entries.getSize(); i++) { Item item = (Item) entries.getElementAt(i); %>
    <option value="<%= Strings.quoteForXML(item.getValue()) %>"<%= Arrays.asList(selected).contains(item.getValue()) ? " selected=\"selected\"" : "" %>><%= item.getText() %></option>
<% } %>
  </select><br/>
  <input type="hidden" name="selectedSearchPage" value="1"/>
  <input type="hidden" name="advancedSearchExpanded" value="true"/>
  <input type="submit" value="Search"/>
</form>
</details>
<sdoc:searchResults/>
</body></html>
