package com.ralnoro.svcs.cluster.httpinvoker;

import org.springframework.remoting.httpinvoker.HttpInvokerServiceExporter;

/**
 * An HTTP invoker exporter whose URL the {@link ServicePublisher} of its
 * context advertises. Its bean name is the path it is served at, e.g.
 * <code>/example</code> (with Spring's BeanNameUrlHandlerMapping).
 */
public class AutoDiscoveredHttpServiceExporter extends HttpInvokerServiceExporter {
}
