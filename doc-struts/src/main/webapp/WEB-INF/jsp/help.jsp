<%@ include file="prelude.jspf" %><%@ page import="java.net.URLEncoder,com.ralnoro.doc.servlet.HelpContext" %>
<html><head><title>Help</title>
<script type="text/javascript"><sdoc:sessionTimeoutFunction/></script>
</head>
<frameset rows="104,*">
  <frame name="header" src="${hc}/ui/header"/>
  <frameset cols="${helpSession.navigationWidth}%,*">
    <frame name="navigation" src="${hc}/ui/${helpSession.currentView}Page"/>
    <frame name="topic" src="${hc}/ui/selectTopic?selectedTopic=<%= URLEncoder.encode(HelpContext.getHelpSession(request).getSelectedTopic(), "UTF-8") %>"/>
  </frameset>
</frameset>
</html>
