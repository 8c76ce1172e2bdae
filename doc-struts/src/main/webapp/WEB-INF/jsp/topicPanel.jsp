<%@ include file="prelude.jspf" %><%@ page import="java.net.URLEncoder,com.ralnoro.doc.servlet.HelpContext" %>
<html><head><title>Topic</title>
<%@ include file="head.jspf" %>
</head><body>
<div><sdoc:breadcrumb/></div>
<div><sdoc:previousContent/><sdoc:nextContent/><sdoc:email/><sdoc:addToFavorites/>
 | <a href="${hc}/ui/showInContents" target="navigation">Show in contents</a></div>
<% String topicContentPath = (String) request.getAttribute("topicContentPath");
   String src = topicContentPath != null ? request.getContextPath() + topicContentPath
       : pageContext.getAttribute("hc") + "/doc/" + HelpContext.getHelpSession(request).getSelectedTopic(); %>
<iframe id="topicContent" name="topicContent" src="<%= com.ralnoro.util.Strings.quoteForXML(src) %>" width="100%" height="90%" frameborder="0"></iframe>
</body></html>
