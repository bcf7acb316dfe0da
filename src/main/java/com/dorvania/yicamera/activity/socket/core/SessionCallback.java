package com.dorvania.yicamera.activity.socket.core;

/**
 * Interface representing a listener of socket session.
 *
 */
public interface SessionCallback extends SessionListener {
    /**
     * Called when the connection cannot be established; no session exists then.
     */
    void onFailed(Exception e);
}
