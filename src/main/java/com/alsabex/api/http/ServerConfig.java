/*
 * Holds a server's scheme, host and base path; the ports are fixed at 6080 for plain and 6443 for
 * secure connections, whatever the caller passes.
 */
package com.alsabex.api.http;

public final class ServerConfig {
    public final String host;
    public final int port;
    public final int securePort;
    public final String path;
    private final String scheme;

    public ServerConfig(String scheme, String host, String path) {
        this.scheme = scheme;
        this.host = host;
        this.path = path;
        port = 6080;
        securePort = 6443;
    }

    public final String getHost() {
        return host;
    }
}
