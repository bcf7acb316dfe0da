package com.dorvania.yicamera.activity.socket.core;

/**
 * Class for initializing a socket session in the form of client.
 *
 */
public class SocketConnector {

    private String host;
    private int port;

    public SocketConnector(String host, int port) {
        this.host = host;
        this.port = port;
    }

    /**
     * Returns at once; the result arrives through the listener on a background thread.
     */
    public void connect(SessionCallback listener) {
        new ClientConnectThread(this.host, this.port, listener).start();
    }

}
