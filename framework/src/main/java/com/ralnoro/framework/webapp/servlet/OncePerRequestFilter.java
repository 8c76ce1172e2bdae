package com.ralnoro.framework.webapp.servlet;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * Filter base class that guarantees that {@link #onDoFilter} runs only once per request, even
 * when the request is forwarded or included within the servlet container.
 */
public abstract class OncePerRequestFilter implements Filter {

    public void init(FilterConfig filterConfig) throws ServletException {
    }

    public void destroy() {
    }

    /**
     * Marks the request while {@link #onDoFilter} runs, so that a nested dispatch of the same
     * request passes straight down the chain.
     */
    public final void doFilter(ServletRequest request, ServletResponse response, FilterChain filterChain)
    throws IOException, ServletException {
        String filteredAttribute = getClass().getName() + ".FILTERED";
        if (request.getAttribute(filteredAttribute) != null) {
            filterChain.doFilter(request, response);
            return;
        }
        request.setAttribute(filteredAttribute, Boolean.TRUE);
        try {
            onDoFilter(request, response, filterChain);
        } finally {
            request.removeAttribute(filteredAttribute);
        }
    }

    /**
     * Does this filter's work for the request, once per request.
     */
    protected abstract void onDoFilter(ServletRequest request, ServletResponse response, FilterChain filterChain)
    throws ServletException, IOException;
}
