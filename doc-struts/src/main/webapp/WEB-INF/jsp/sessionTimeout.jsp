<%@ include file="prelude.jspf" %>
<html><head><title>Session timeout</title>
<%@ include file="head.jspf" %>
</head><body>
<sdoc:banner/>
<sdoc:sessionTimeout/>
</body></html>
