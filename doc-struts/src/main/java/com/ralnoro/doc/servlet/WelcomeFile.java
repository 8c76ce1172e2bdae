/*
 * Redirects each GET to the installed products page under the fixed "/oldoc" help context.
 */
package com.ralnoro.doc.servlet;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WelcomeFile extends HttpServlet {

    private static final long serialVersionUID = -9159643343880359098L;

    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        String redirectUrl = HelpContext.constructUrl(request, "/oldoc", "/ui/installedProductsPage");
        response.sendRedirect(response.encodeRedirectURL(redirectUrl));
    }


}
