<%@ include file="prelude.jspf" %>
<html><head><title>Session timeout</title>
<link rel="stylesheet" type="text/css" href="${ctx}/themes/${helpSession.theme}/styles/sasdoc.css"/>
<script type="text/javascript" src="${ctx}/scripts/sasdoc.js"></script>
</head><body>
<sdoc:banner/>
<sdoc:sessionTimeout/>
</body></html>
