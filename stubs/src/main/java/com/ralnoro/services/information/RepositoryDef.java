/*
 * Stand-in for the platform services: the description of a metadata repository an information service
 * searches.
 */
package com.ralnoro.services.information;

import java.io.Serializable;

public class RepositoryDef implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final String name;
    private final String base;
    private final String host;
    private final String port;
    private final String protocol;
    private final boolean auto;

    public RepositoryDef(String name, String base, String host, String port, String protocol, boolean auto)
    {
        this.name = name;
        this.base = base;
        this.host = host;
        this.port = port;
        this.protocol = protocol;
        this.auto = auto;
    }

    public String getName()
    {
        return name;
    }

    /** Where the repository is stored. */
    public String getBase()
    {
        return base;
    }

    public String getHost()
    {
        return host;
    }

    public String getPort()
    {
        return port;
    }

    public String getProtocol()
    {
        return protocol;
    }

    /** True when the repository was opened by the service configuration itself. */
    public boolean getAuto()
    {
        return auto;
    }
}
