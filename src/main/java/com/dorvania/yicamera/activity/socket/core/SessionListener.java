/*
 * Session events. SocketSession implements them by posting each one to the main looper and
 * forwarding it there to its own listener.
 */
package com.dorvania.yicamera.activity.socket.core;

/**
 * Interface representing a listener of socket session.
 *
 */
public interface SessionListener {

    void onSessionOpened(SocketSession session);

    void onSessionClosed(SocketSession session, Exception e);

    void onDataSent(SocketSession session, SocketMessage message);

    void onDataReceived(SocketSession session, byte[] message);
}
