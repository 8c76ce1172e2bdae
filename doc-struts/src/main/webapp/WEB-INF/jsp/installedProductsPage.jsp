<%@ include file="prelude.jspf" %>
<html><head><title>Installed products</title>
<%@ include file="head.jspf" %>
</head><body>
<sdoc:banner renderAdminHelpContent="true"/>
<sdoc:errorMessage/>
<sdoc:installedProducts/>
</body></html>
