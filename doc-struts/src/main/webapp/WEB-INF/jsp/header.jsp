<%@ include file="prelude.jspf" %>
<html><head><title>Help</title>
<%@ include file="head.jspf" %>
</head><body>
<sdoc:banner text="Help"/>
<a href="${hc}/ui/contents" target="_top">Contents</a> |
<a href="${hc}/ui/index" target="_top">Index</a> |
<a href="${hc}/ui/search" target="_top">Search</a> |
<a href="${hc}/ui/displayBackHistory" target="topic">Back</a> |
<a href="${hc}/ui/displayForwardHistory" target="topic">Forward</a> |
<a href="${hc}/ui/performSyncTOC" target="navigation">Sync contents</a>
<form id="quickSearchForm" action="${hc}/ui/search" method="post" target="_top" style="display: inline;">
  <input type="text" name="headerQuickSearchClause" value="<%= com.ralnoro.util.Strings.quoteForXML(com.ralnoro.doc.servlet.HelpContext.getHelpSession(request).getHeaderQuickSearchClause()) %>"/>
  <input type="hidden" name="searchType" value="1"/>
  <input type="hidden" name="selectedSearchPage" value="1"/>
  <input type="submit" value="Search"/>
</form>
</body></html>
