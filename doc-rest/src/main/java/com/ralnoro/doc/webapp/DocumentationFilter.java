package com.ralnoro.doc.webapp;

import com.ralnoro.framework.webapp.servlet.OncePerRequestFilter;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * Filter base class that performs document-specific handling. This base class
 * guarantees that filtering happens only once per request, even for forwarded
 * requests within a servlet container.
 *
 */
public class DocumentationFilter extends OncePerRequestFilter {

    @Override
    protected void onDoFilter(ServletRequest request, ServletResponse response, FilterChain filterChain)
    throws ServletException, IOException {
        // The holder is cleared only after the chain returns or throws, so a product stored by a
        // controller stays available until the response is done and is not seen by later work
        // sharing the holder.
        try {
            filterChain.doFilter(request, response);
        } finally {
            // clear ProductHolder value after controller is called
            ProductHolder.clear();
        }
    }
}
