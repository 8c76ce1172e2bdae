<%@ include file="prelude.jspf" %>
<html><head><title>Choose a topic</title>
<link rel="stylesheet" type="text/css" href="${ctx}/themes/${helpSession.theme}/styles/sasdoc.css"/>
<script type="text/javascript" src="${ctx}/scripts/sasdoc.js"></script>
<script type="text/javascript"><sdoc:sessionTimeoutFunction renderHelpFunction="true"/>
</script>
</head><body>
<h1><sdoc:textDecoder text="${param._term}"/></h1>
<sdoc:indexTargetChoices/>
</body></html>
