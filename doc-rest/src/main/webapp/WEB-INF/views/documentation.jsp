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
<iframe id="topic" hidden style="width:100%;height:80vh"></iframe>
<ol id="searchResults" hidden></ol>
<script>
// Acts on what /help/ui/{directive} redirects here with: show=topicContainer shows the topic, show=searchResults
// the search results, each a link to its topic; the query is highlighted in the topic.
var params = new URLSearchParams(location.search), show = params.get("show"), query = params.get("query") || "";
var productId = params.get("productId") || "", locale = params.get("_locale") || document.documentElement.lang;
function contentUrl(topicUrl) {
  var id = productId.split(":");
  return "${contextPath}/content/" + encodeURIComponent(id[0]) + "/" + encodeURIComponent(id[1]) + "/"
      + encodeURIComponent(locale) + "/" + encodeURI(topicUrl) + (query ? "?query=" + encodeURIComponent(query) : "");
}
if (show === "topicContainer") {
  document.getElementById("topic").src = contentUrl(params.get("topicUrl"));
  document.getElementById("topic").hidden = false;
} else if (show === "searchResults") {
  fetch("${contextPath}/search?product=" + encodeURIComponent(productId) + "&query=" + encodeURIComponent(query)
      + "&_locale=" + encodeURIComponent(locale), { headers: { Range: "items=0-99" } })
    .then(function (response) { return response.json(); })
    .then(function (results) {
      var list = document.getElementById("searchResults");
      results.forEach(function (result) {
        var link = list.appendChild(document.createElement("li")).appendChild(document.createElement("a"));
        link.href = contentUrl(result.relativeUrl);
        link.textContent = result.label;
      });
      list.hidden = false;
    });
}
</script>
</body>
</html>
