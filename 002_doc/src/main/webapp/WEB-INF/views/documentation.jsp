<%@ page session="false" contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="com.ralnoro.util.Strings"
%><!DOCTYPE html>
<html lang="<%= Strings.quoteForXML((String) request.getAttribute("userLocale")) %>" dir="${dir}">
<head>
<meta charset="UTF-8">
<title>${title}</title>
</head>
<body>
<h1>${title}</h1>
<ul>
<li><a href="${contextPath}/product">product</a></li>
<li><a href="${contextPath}/invalidProduct">invalidProduct</a></li>
<li><a href="${contextPath}/configurationInfo">configurationInfo</a></li>
<li><a href="${contextPath}/configDocLog">configDocLog</a></li>
</ul>
</body>
</html>
