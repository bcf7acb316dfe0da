/*
 * Holds a connected socket together with the remote address and port, read from it once at
 * construction.
 */
package com.dorvania.yicamera.activity.socket.core;

import java.net.Socket;

public class PeerSocket {

    public Socket socket;

    public String ip;

    public int port;

    public PeerSocket(Socket socket) {
        this.socket = socket;
        this.ip = socket.getInetAddress().getHostAddress();
        this.port = socket.getPort();
    }
}
