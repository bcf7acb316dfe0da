/*
 * Heartbeat loop for a session: each step sends one urgent byte to the peer, then sleeps two
 * seconds.
 */
package com.dorvania.yicamera.activity.socket.core;

import android.util.Log;

import java.io.IOException;

public class ConnectivityCheckThread extends SessionThread {

    public static final String TAG ="ConnectivityCheckThread";

    public ConnectivityCheckThread(SocketSession session) {
        super(session);
    }

    @Override
    protected void step() throws InterruptedException, IOException {
        // A failed send throws IOException, which SessionThread.run reports as a closed session.
        session.getPeer().socket.sendUrgentData(0xFF);
        sleep(2000);
        Log.d(TAG, String.format("Peer ip: %s heart beat",session.getPeer().ip));
    }

    @Override
    protected void onStart() throws IOException, InterruptedException {

    }
}
