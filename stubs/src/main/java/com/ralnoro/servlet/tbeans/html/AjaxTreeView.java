/*
 * Stand-in for the outside UI component library (tbeans): a tree component whose nodes expand
 * and collapse through AJAX calls to its controller URL (answered by MethodInvocationServlet).
 * It writes the visible part of its TreeModel as nested lists: expanded nodes show their
 * children, collapsed ones load them when expanded. Selecting a node calls the node's select
 * function, or treeNodeSelected(id, url), which the page defines.
 */
package com.ralnoro.servlet.tbeans.html;

import com.ralnoro.servlet.tbeans.models.TreeNodeInterface;
import com.ralnoro.servlet.util.ComponentPropertyManager;
import com.ralnoro.util.Strings;

import java.io.IOException;
import java.io.Writer;

import javax.servlet.http.HttpServletRequest;
import javax.swing.tree.TreeModel;

public class AjaxTreeView
{
    private static final String DEFAULT_SELECT_FUNCTION = "treeNodeSelected";

    private static final String SCRIPT = "<script type=\"text/javascript\">\n"
        + "function ajaxTreeToggle(url, tree, id) {\n"
        + "  var li = document.getElementById(tree + '_' + id);\n"
        + "  var expand = li.getAttribute('data-expanded') != 'true';\n"
        + "  var req = new XMLHttpRequest();\n"
        + "  req.open('GET', url + '?component=' + encodeURIComponent(tree) + '&method='\n"
        + "    + (expand ? 'expand' : 'collapse') + '&node=' + encodeURIComponent(id), true);\n"
        + "  req.onreadystatechange = function() {\n"
        + "    if (req.readyState != 4 || req.status != 200) return;\n"
        + "    if ((req.getResponseHeader('Content-Type') || '').indexOf('javascript') >= 0) { eval(req.responseText); return; }\n"
        + "    var lists = li.getElementsByTagName('ul');\n"
        + "    if (lists.length > 0) li.removeChild(lists[0]);\n"
        + "    if (expand) li.insertAdjacentHTML('beforeend', req.responseText);\n"
        + "    li.setAttribute('data-expanded', expand ? 'true' : 'false');\n"
        + "    li.firstChild.innerHTML = expand ? '[-]' : '[+]';\n"
        + "  };\n"
        + "  req.send(null);\n"
        + "  return false;\n"
        + "}\n"
        + "</script>\n";

    private final String name;
    private boolean rootNodeVisible = true;
    private String ajaxControllerURL;
    private TreeModel model;
    private transient HttpServletRequest request;

    public AjaxTreeView(String name)
    {
        this.name = name;
    }

    public void setRootNodeVisible(boolean rootNodeVisible)
    {
        this.rootNodeVisible = rootNodeVisible;
    }

    public void setAJAXControllerURL(String ajaxControllerURL)
    {
        this.ajaxControllerURL = ajaxControllerURL;
    }

    public TreeModel getModel()
    {
        return model;
    }

    public void setModel(TreeModel model)
    {
        this.model = model;
    }

    public void setRequest(HttpServletRequest request)
    {
        this.request = request;
    }

    /** Writes the script and the visible nodes of the tree. */
    public void write(Writer out) throws IOException
    {
        out.write(SCRIPT);
        out.write("<div class=\"tree\" id=\"" + Strings.quoteForXML(name) + "\">\n");
        if (model != null)
        {
            Object root = model.getRoot();
            if (rootNodeVisible)
            {
                out.write("<ul>\n");
                writeNode(out, root);
                out.write("</ul>\n");
            }
            else
                writeChildren(out, root);
        }
        out.write("</div>\n");
    }

    /** Expands the node with the given id and writes its children. */
    public void expandNode(String id, Writer out) throws IOException
    {
        Object node = findNode(model.getRoot(), id);
        if (node == null)
            return;
        ((TreeNodeInterface) node).setExpanded(true);
        writeChildren(out, node);
    }

    /** Collapses the node with the given id. */
    public void collapseNode(String id)
    {
        Object node = findNode(model.getRoot(), id);
        if (node != null)
            ((TreeNodeInterface) node).setExpanded(false);
    }

    // Only visible nodes can be expanded or collapsed, so the search descends expanded nodes only.
    private Object findNode(Object node, String id)
    {
        if (id.equals(((TreeNodeInterface) node).getId()))
            return node;
        if (node != model.getRoot() && !((TreeNodeInterface) node).isExpanded())
            return null;
        int count = model.getChildCount(node);
        for (int i = 0; i < count; i++)
        {
            Object found = findNode(model.getChild(node, i), id);
            if (found != null)
                return found;
        }
        return null;
    }

    private void writeChildren(Writer out, Object node) throws IOException
    {
        out.write("<ul>\n");
        int count = model.getChildCount(node);
        for (int i = 0; i < count; i++)
            writeNode(out, model.getChild(node, i));
        out.write("</ul>\n");
    }

    private void writeNode(Writer out, Object child) throws IOException
    {
        if (!(child instanceof TreeNodeInterface))
            return;
        TreeNodeInterface node = (TreeNodeInterface) child;
        boolean leaf = model.isLeaf(node);
        boolean expanded = !leaf && node.isExpanded();
        String id = Strings.quoteForXML(Strings.escapeForJavaScript(node.getId()));
        out.write("<li id=\"" + Strings.quoteForXML(name + "_" + node.getId()) + "\" data-expanded=\""
            + expanded + "\">");
        if (leaf)
            out.write("<span class=\"treeLeaf\"></span>");
        else
            out.write("<a href=\"#\" class=\"treeToggle\" onclick=\"return ajaxTreeToggle('"
                + Strings.quoteForXML(Strings.escapeForJavaScript(ajaxControllerURL)) + "','"
                + Strings.quoteForXML(Strings.escapeForJavaScript(name)) + "','" + id + "')\">"
                + (expanded ? "[-]" : "[+]") + "</a>");
        String image = expanded ? node.getExpandedImage() : node.getDefaultImage();
        if (image != null && request != null)
            out.write(" <img src=\"" + Strings.quoteForXML(ComponentPropertyManager.getInstance(request)
                .getImageLocation() + image) + "\" alt=\"\"/>");
        String function = node.getSelectNodeFunctionName();
        String url = node.getURL();
        out.write(" <a class=\"treeNode\" href=\"#\" onclick=\"return "
            + (function == null ? DEFAULT_SELECT_FUNCTION : function) + "('" + id + "',"
            + (url == null ? "null" : "'" + Strings.quoteForXML(Strings.escapeForJavaScript(url)) + "'")
            + ")\">" + node.getText() + "</a>");
        if (expanded)
            writeChildren(out, node);
        out.write("</li>\n");
    }
}
