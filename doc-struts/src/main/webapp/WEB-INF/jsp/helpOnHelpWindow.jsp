<%@ include file="prelude.jspf" %>
<html><head><title>Help</title>
<script type="text/javascript"><sdoc:sessionTimeoutFunction renderHelpFunction="true"/></script>
</head><body>
<iframe src="${hc}/hoh/<%= com.ralnoro.util.Strings.quoteForXML(request.getParameter("helpFile")) %>" width="100%" height="95%" frameborder="0"></iframe>
</body></html>
