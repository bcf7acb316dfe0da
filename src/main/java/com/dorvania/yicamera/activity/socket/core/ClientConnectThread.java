/*
 * Opens a TCP connection to the given host and port on its own thread, with a 10-second connect
 * timeout. On success it wraps the socket in a SocketSession, attaches the callback, and starts
 * the session's read, write and heartbeat threads before posting the opened event. Any
 * IOException, including a timeout, reaches the callback's onFailed instead.
 */
package com.dorvania.yicamera.activity.socket.core;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class ClientConnectThread extends Thread {

    private static final int CONNECT_TIMEOUT_MS = 10000;

    public static final String TAG = "ClientConnectThread";

    private String host;
    private int port;
    private SessionCallback listener;


    public ClientConnectThread(String host, int port, SessionCallback listener) {
        this.host = host;
        this.port = port;
        this.listener = listener;
    }
    @Override
    public void run() {
        super.run();
        try {
            InetSocketAddress socketAddress = new InetSocketAddress(this.host, this.port);
            Socket socket = new Socket();

            socket.connect(socketAddress, CONNECT_TIMEOUT_MS);

            //Start the session

            SocketSession session = new SocketSession(socket);
            session.setListener(this.listener);
            session.start();
            // This goes through the session's handler, so the listener's onSessionOpened runs
            // later on the main looper, not on this thread.
            session.onSessionOpened(session);
        } catch (IOException e) {
            e.printStackTrace();
            if(this.listener != null) {
                this.listener.onFailed(e);
                this.listener = null;
            }

        }
    }

}
