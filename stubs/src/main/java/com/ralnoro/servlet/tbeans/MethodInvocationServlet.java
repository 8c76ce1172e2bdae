/*
 * Stand-in for the outside UI component library (tbeans): the AJAX controller of its components.
 * It invokes the requested method ("expand" writes the node's children, "collapse") on the tree
 * view held in the session attribute named by the "component" parameter.
 */
package com.ralnoro.servlet.tbeans;

import com.ralnoro.servlet.tbeans.html.AjaxTreeView;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class MethodInvocationServlet extends HttpServlet
{
    private static final long serialVersionUID = 1L;

    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException
    {
        HttpSession session = request.getSession(false);
        String component = request.getParameter("component");
        String method = request.getParameter("method");
        String node = request.getParameter("node");
        Object target = session == null || component == null ? null : session.getAttribute(component);
        if (!(target instanceof AjaxTreeView) || node == null)
        {
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        AjaxTreeView tree = (AjaxTreeView) target;
        response.setContentType("text/html;charset=UTF-8");
        response.setHeader("Cache-Control", "no-cache");
        synchronized (tree)
        {
            tree.setRequest(request);
            if ("expand".equals(method))
                tree.expandNode(node, response.getWriter());
            else if ("collapse".equals(method))
                tree.collapseNode(node);
            else
                response.sendError(HttpServletResponse.SC_BAD_REQUEST);
        }
    }

    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException
    {
        doGet(request, response);
    }
}
