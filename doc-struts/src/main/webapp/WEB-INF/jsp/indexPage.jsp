<%@ include file="prelude.jspf" %><%@ page import="java.util.*,com.ralnoro.servlet.tbeans.models.Item,com.ralnoro.doc.struts.HelpSessionUtil,com.ralnoro.doc.struts.actions.BaseAction,com.ralnoro.doc.struts.HttpHelpSession,com.ralnoro.doc.servlet.HelpContext,com.ralnoro.util.Strings" %>
<html><head><title>Index</title>
<%@ include file="head.jspf" %>
<script type="text/javascript">var sasdocIndexPageUrl = '${hc}/ui/indexPage';</script>
</head><body>
<% HelpSessionUtil util = BaseAction.getHelpSessionUtil(request);
   HttpHelpSession hs = HelpContext.getHelpSession(request);
   javax.swing.ComboBoxModel indexes = util.getIndexDropDownModel();
   javax.swing.ComboBoxModel filters = util.getIndexRadioModel(); %>
<form action="${hc}/ui/indexPage" method="get">
<select name="selectedIndex" onchange="this.form.submit()">
<% for (int i = 0; i < indexes.getSize(); i++) { Item item = (Item) indexes.getElementAt(i); %>
  <option value="<%= item.getValue() %>"<%= item.getValue().equals(hs.getSelectedIndex()) ? " selected=\"selected\"" : "" %>><%= item.getText() %></option>
<% } %>
</select>
</form>
<form action="${hc}/ui/displayIndex" method="post">
<% for (int i = 0; i < filters.getSize(); i++) { Item item = (Item) filters.getElementAt(i); %>
  <label><input type="radio" name="selectedIndexFilter" value="<%= item.getValue() %>"<%= item.getValue().equals(hs.getSelectedIndexFilter()) ? " checked=\"checked\"" : "" %>/><%= item.getText() %></label><br/>
<% } %>
  <input type="text" name="indexFilterText" value="<%= Strings.quoteForXML(hs.getIndexFilterText()) %>"/>
  <input type="submit" value="Display"/>
</form>
<sdoc:indexResults/>
</body></html>
