package com.ralnoro.framework.themes;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A theme: named resources (style sheets, images) whose paths are resolved against the base
 * URLs of the web application that serves the theme.
 */
public class Theme implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String url;
    private String externalUrl;
    private Map resources = new LinkedHashMap();

    public Theme(String name, String externalUrl, String url) {
        this.name = name;
        this.externalUrl = externalUrl;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public void addResource(String resourceName, String path) {
        resources.put(resourceName, path);
    }

    /**
     * @return the resource's URL for internal clients, or null when the theme has no such resource
     */
    public String getUrl(String resourceName) {
        return resolve(url, (String) resources.get(resourceName));
    }

    /**
     * @return the resource's URL for external clients, or null when the theme has no such resource
     */
    public String getExternalUrl(String resourceName) {
        return resolve(externalUrl, (String) resources.get(resourceName));
    }

    /**
     * An absolute path is kept; a relative one is appended to the base URL.
     */
    private static String resolve(String base, String path) {
        if (null == path || -1 != path.indexOf("://") || null == base) {
            return path;
        }
        return base + (path.startsWith("/") ? "" : "/") + path;
    }

    public String toString() {
        return "Theme[name=" + name + ", url=" + url + ", externalUrl=" + externalUrl + ", resources=" + resources + "]";
    }
}
