/*
 * On a refresh event it first withdraws anything it listed earlier, then groups the context's
 * exporters by service interface and puts one list of URLs per interface into the cache, recording
 * each key in published. On a close event it removes exactly those recorded keys. Because publish
 * always starts with unpublish, a second refresh replaces the earlier entries instead of adding to
 * them. The cache must be set before the first event arrives, since both paths call it.
 */
package com.ralnoro.svcs.cluster.httpinvoker;

import com.ralnoro.svcs.cluster.CacheInterface;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextClosedEvent;
import org.springframework.context.event.ContextRefreshedEvent;

/**
 * Advertises the {@link AutoDiscoveredHttpServiceExporter}s of its context in
 * the cache: once the context is refreshed, each exporter's URL
 * <code>http://host:port/context/id</code> is listed under
 * {@link CacheInterface#SERVICES_KEY_PREFIX} + interface name; when the context
 * closes they are taken out again.
 * <p>
 * The host is the system property {@value #HOST_PROPERTY} if set, else the
 * name of the local host.
 */
public class ServicePublisher implements ApplicationListener<ApplicationEvent> {
	/** The system property naming the host advertised. */
	public static final String HOST_PROPERTY = "sas.svcs.publisher.host";

	private static final Logger logger = Logger.getLogger(ServicePublisher.class);

	/**
	 * The port and context are only read when publish builds the base URL, so they must be set
	 * before the context is refreshed.
	 */
	private int port = 8080;
	private String context = "";
	private CacheInterface cache;
	private final List published = new ArrayList();

	public void setPort(int port) {
		this.port = port;
	}

	public void setContext(String context) {
		// A null context becomes empty so that the URL never carries the text "null".
		this.context = null == context ? "" : context;
	}

	public void setCache(CacheInterface cache) {
		this.cache = cache;
	}

	public void onApplicationEvent(ApplicationEvent event) {
		if (event instanceof ContextRefreshedEvent) {
			publish(((ContextRefreshedEvent) event).getApplicationContext());
		} else if (event instanceof ContextClosedEvent) {
			unpublish();
		}
	}

	private synchronized void publish(ApplicationContext ctx) {
		// This clears the keys of a previous refresh, so exporters that have since gone away stop
		// being advertised.
		unpublish();
		String base = "http://" + host() + ":" + port + context;
		Map urls = new HashMap();
		Map exporters = ctx.getBeansOfType(AutoDiscoveredHttpServiceExporter.class);
		for (Iterator i = exporters.entrySet().iterator(); i.hasNext();) {
			Map.Entry e = (Map.Entry) i.next();
			String key = CacheInterface.SERVICES_KEY_PREFIX
					+ ((AutoDiscoveredHttpServiceExporter) e.getValue()).getServiceInterface().getName();
			// Exporters for the same interface share one list, so the cache gets a single value
			// per key.
			List list = (List) urls.get(key);
			if (null == list) {
				list = new ArrayList();
				urls.put(key, list);
			}
			String name = (String) e.getKey();
			list.add(base + (name.startsWith("/") ? name : "/" + name));
		}
		for (Iterator i = urls.entrySet().iterator(); i.hasNext();) {
			Map.Entry e = (Map.Entry) i.next();
			cache.put(e.getKey(), e.getValue());
			// Only the keys are remembered; unpublish needs nothing more to take the entries out.
			published.add(e.getKey());
			logger.info("Published " + e.getValue() + " under " + e.getKey());
		}
	}

	private synchronized void unpublish() {
		for (Iterator i = published.iterator(); i.hasNext();) {
			cache.remove(i.next());
		}
		published.clear();
	}

	private static String host() {
		String host = System.getProperty(HOST_PROPERTY);
		if (null != host && host.trim().length() > 0) {
			return host.trim();
		}
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
			// If the local host name cannot be resolved, the URLs fall back to localhost.
			return "localhost";
		}
	}
}
