<%@ include file="prelude.jspf" %>
<html><head><title>Error</title>
<link rel="stylesheet" type="text/css" href="${ctx}/themes/${helpSession.theme}/styles/sasdoc.css"/>
</head><body>
<sdoc:errorMessage/>
</body></html>
