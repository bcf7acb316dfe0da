package com.dorvania.yicamera.activity.socket.core;

/**
 * Class representing a general socket session.
 *
 */
public interface Session {

    /**
     * Starts the session's worker threads.
     */
    void start();

    void send(SocketMessage message);

    void release();

    /**
     * Blocks until an outgoing message is available.
     */
    SocketMessage take() throws InterruptedException;
}
