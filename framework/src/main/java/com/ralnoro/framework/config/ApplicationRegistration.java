/*
 * Holds where an application runs (an internal endpoint, an optional external one and a subnet)
 * and renders each endpoint as a URL string. getUrl and getExternalUrl both go through buildUrl,
 * which fills in a missing protocol, drops unset or default ports and joins the context with a
 * slash. getExternalUrl falls back to the internal URL when externalHost is null, and toString
 * builds both URLs the same way.
 */
package com.ralnoro.framework.config;

import java.io.Serializable;

/**
 * Where an application is deployed: the internal connection (protocol, host, port, context),
 * the connection external clients use, and the subnet of the internal clients.
 */
public class ApplicationRegistration implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String protocol;
    private String host;
    /**
     * Zero, the default for an int field, or any negative value counts as unset, and buildUrl then
     * leaves the port out; the same holds for externalPort.
     */
    private int port;
    private String context;
    private String subnet;
    private String externalProtocol;
    private String externalHost;
    private int externalPort;
    private String externalContext;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public String getSubnet() {
        return subnet;
    }

    public void setSubnet(String subnet) {
        this.subnet = subnet;
    }

    public String getExternalProtocol() {
        return externalProtocol;
    }

    public void setExternalProtocol(String externalProtocol) {
        this.externalProtocol = externalProtocol;
    }

    public String getExternalHost() {
        return externalHost;
    }

    public void setExternalHost(String externalHost) {
        this.externalHost = externalHost;
    }

    public int getExternalPort() {
        return externalPort;
    }

    public void setExternalPort(int externalPort) {
        this.externalPort = externalPort;
    }

    public String getExternalContext() {
        return externalContext;
    }

    public void setExternalContext(String externalContext) {
        this.externalContext = externalContext;
    }

    /**
     * @return protocol://host[:port]/context of the internal connection
     */
    public String getUrl() {
        return buildUrl(protocol, host, port, context);
    }

    /**
     * @return protocol://host[:port]/context of the external connection, or the internal
     * URL when no external host is set
     */
    public String getExternalUrl() {
        if (null == externalHost) {
            return getUrl();
        }
        return buildUrl(externalProtocol, externalHost, externalPort, externalContext);
    }

    /**
     * The port is left out when it is not set or is the protocol's default one.
     */
    private static String buildUrl(String protocol, String host, int port, String context) {
        // A null or empty protocol becomes http, so port 80 then also counts as a default port.
        if (null == protocol || "".equals(protocol)) {
            protocol = "http";
        }
        StringBuffer url = new StringBuffer(protocol).append("://").append(host);
        boolean defaultPort = ("http".equals(protocol) && 80 == port) || ("https".equals(protocol) && 443 == port);
        if (port > 0 && !defaultPort) {
            url.append(':').append(port);
        }
        if (null != context && !"".equals(context)) {
            // Adds the slash only when the context lacks one, so "app" and "/app" both end in
            // "/app"; a null or empty context leaves no trailing slash.
            if (!context.startsWith("/")) {
                url.append('/');
            }
            url.append(context);
        }
        return url.toString();
    }

    public String toString() {
        return "ApplicationRegistration[name=" + name + ", url=" + getUrl() + ", externalUrl=" + getExternalUrl()
                + ", subnet=" + subnet + "]";
    }
}
