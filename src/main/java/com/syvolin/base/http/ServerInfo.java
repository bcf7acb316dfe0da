package com.syvolin.base.http;

/**
 * The API server that the modules call: its base URL, its region and the keys to sign with.
 */
public class ServerInfo {
    public enum ServerLocation {
        CHINA, USA, EUROPE, ASIA
    }

    /**
     * One server: value is its base URL.
     */
    public static class Server {
        public final String value;
        private final ServerLocation location;

        public Server(String value, ServerLocation location) {
            this.value = value;
            this.location = location;
        }

        public String getBaseUrl() {
            return value;
        }

        public ServerLocation getLocation() {
            return location;
        }
    }

    private final Server server;
    private final HttpConfig httpConfig;

    public ServerInfo(Server server, HttpConfig httpConfig) {
        this.server = server;
        this.httpConfig = httpConfig;
    }

    public Server getServer() {
        return server;
    }

    public ServerLocation getServerLocation() {
        return server.getLocation();
    }

    public HttpConfig getHttpConfig() {
        return httpConfig;
    }
}
