<%@ include file="prelude.jspf" %>
<html><head><title>Installed products</title>
<link rel="stylesheet" type="text/css" href="${ctx}/themes/${helpSession.theme}/styles/sasdoc.css"/>
<script type="text/javascript" src="${ctx}/scripts/sasdoc.js"></script>
</head><body>
<sdoc:banner renderAdminHelpContent="true"/>
<sdoc:errorMessage/>
<sdoc:installedProducts/>
</body></html>
