package com.ralnoro.svcs.server.client;

/**
 * Operates on servers (launched or otherwise).
 *
 */
public interface ServerOperationServiceInterface {
    /**
     * Stops a server.
     * @param uri The URI to connect to.
     * @param serverType the type of server (see com.ralnoro.svcs.server.client.ServerConstants)
     */
    public void stop(String uri, String serverType);

    /**
     * pause the specified server. 
     * @param uri The URI to connect to.
     * @param serverType the type of server (see com.ralnoro.svcs.server.client.ServerConstants)
     */
    public void pause(String uri, String serverType);

    /**
     * resume the specified server.
     * @param uri The URI to connect to.
     * @param serverType the type of server (see com.ralnoro.svcs.server.client.ServerConstants)
     */
    public void resume(String uri, String serverType);

    /**
     * quiesce the specified server. 
     * @param uri The URI to connect to.
     * @param serverType the type of server (see com.ralnoro.svcs.server.client.ServerConstants)
     */
    public void quiesce(String uri, String serverType);

    /**
     * Stops a session supplied in the uri.
     * @param uri The URI to connect to.
     * @param serverType the type of server (see com.ralnoro.svcs.server.client.ServerConstants)
     */
    public void stopSession(String uri, String serverType);

    /**
     * Logically equivalent to stop(...), but operates on a launched server.
     * @param uri The URI to connect to.
     * @param serverType the type of server (see com.ralnoro.svcs.server.client.ServerConstants)
     */
    public void stopLaunchedServer(String uri, String serverType);

    /**
     * Kills a launched server.
     * @param uri The URI to connect to.
     * @param serverType the type of server (see com.ralnoro.svcs.server.client.ServerConstants)
     */
    public void killLaunchedServer(String uri, String serverType);

    /**
     * Flushes the specified server.
     * @param uri The URI to connect to.
     * @param serverType the type of server (see com.ralnoro.svcs.server.client.ServerConstants)
     */
    public void flush(String uri, String serverType);

    /**
     * Logically equivalent to flush(...), but operates on a launched server.
     * @param uri The URI to connect to.
     * @param serverType the type of server (see com.ralnoro.svcs.server.client.ServerConstants)
     */
    public void flushLaunchedServer(String uri, String serverType);
}
