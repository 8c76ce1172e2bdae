<%@ include file="prelude.jspf" %>
<html><head><title>About</title>
<link rel="stylesheet" type="text/css" href="${ctx}/themes/${helpSession.theme}/styles/sasdoc.css"/>
<script type="text/javascript"><sdoc:sessionTimeoutFunction renderHelpFunction="true"/></script>
</head><body>
<sdoc:about/>
<h1>${SASDoc_ProductName}</h1>
<p>Version: ${SASDoc_Version}</p>
<p>Build date: ${SASDoc_Build_Date}</p>
<p>${SASDoc_WarDescription}</p>
<p>Timestamp: ${SASDoc_WarTimestamp}</p>
</body></html>
