<%@ include file="prelude.jspf" %>
<html><head><title>Choose a topic</title>
<%@ include file="head.jspf" %>
<script type="text/javascript"><sdoc:sessionTimeoutFunction renderHelpFunction="true"/>
</script>
</head><body>
<h1><sdoc:textDecoder text="${param._term}"/></h1>
<sdoc:indexTargetChoices/>
</body></html>
