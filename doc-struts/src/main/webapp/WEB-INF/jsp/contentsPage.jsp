<%@ include file="prelude.jspf" %><%@ page import="com.ralnoro.servlet.tbeans.html.AjaxTreeView" %>
<html><head><title>Contents</title>
<%@ include file="head.jspf" %>
<script type="text/javascript">
function treeNodeSelected(id, url) {
  if (url == null) return false;
  selectTreeNode('${tocTreeViewName}', id);
  return showTopic('${hc}/ui/selectTopic?selectedTopic=' + url + '&tocNodeId=' + encodeURIComponent(id));
}
</script>
</head><body>
<% ((AjaxTreeView) session.getAttribute((String) request.getAttribute("tocTreeViewName"))).write(out); %>
<script type="text/javascript">selectTreeNode('${tocTreeViewName}', '${helpSession.syncTOCTreeNodeID}');</script>
</body></html>
