<%@ include file="prelude.jspf" %>
<html><head><title>Contents</title>
<script type="text/javascript">window.location.replace('${hc}/ui/contentsPage');</script>
</head><body><a href="${hc}/ui/contentsPage">Contents</a></body></html>
