/*
 * Runs the app's socket connector against a loopback server socket and checks what reaches its
 * session callback. In the first test the peer sends one JSON message and then closes, and the
 * callback's events are appended in order to a string, which must be exactly that message followed
 * by a close, with no failure. In the second the peer only reads and must get a 0xFF byte from the
 * open session within five seconds.
 */
package com.dorvania.yicamera.activity.socket.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dorvania.yicamera.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;

/**
 * The socket session of the hotspot firmware upload (`ApUpdateFirmwareActivity`, whose camera
 * address can't be had here), on a loopback peer.
 */
@RunWith(AppTestRunner.class)
public class SocketSessionTest {

    /** What the peer sent reaches the listener; the peer's normal close ends the session. */
    @Test
    public void aPeersDataThenItsCloseReachTheListener() throws Exception {
        StringBuilder events = new StringBuilder();
        // Port 0 takes any free port, the backlog of one suits the single connection, and binding
        // to loopback keeps the peer local.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new SocketConnector("127.0.0.1", server.getLocalPort()).connect(new SessionCallback() {
                public void onFailed(Exception e) { events.append("failed;"); }
                public void onSessionOpened(SocketSession session) { }
                public void onSessionClosed(SocketSession session, Exception e) { events.append("closed;"); }
                public void onDataSent(SocketSession session, SocketMessage message) { }
                public void onDataReceived(SocketSession session, byte[] data) { events.append(new String(data)).append(';'); }
            });
            try (Socket peer = server.accept()) {
                OutputStream out = peer.getOutputStream();
                out.write("{\"operator\":\"ap_trans_result\"}".getBytes());
                out.flush();
                // The pause gives the session time to read the message before the peer's close, so
                // the data and the close come as separate events.
                Thread.sleep(300);
            }
            long end = System.currentTimeMillis() + 5000;
            while (!events.toString().endsWith("closed;") && System.currentTimeMillis() < end) {
                // For up to five seconds the paused main looper is idled in 50 ms steps so work
                // posted to it runs, stopping as soon as the close is recorded.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(20);
            }
        }
        // An exact match: a "failed;" entry, a lost or split message, or a second close would each
        // break it.
        assertEquals("{\"operator\":\"ap_trans_result\"};closed;", events.toString());
    }

    /** A started session beats its heartbeat to the peer, so a connection that drops is noticed. */
    @Test
    public void theSessionsHeartbeatReachesThePeer() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new SocketConnector("127.0.0.1", server.getLocalPort()).connect(new SessionCallback() {
                public void onFailed(Exception e) { }
                public void onSessionOpened(SocketSession session) { }
                public void onSessionClosed(SocketSession session, Exception e) { }
                public void onDataSent(SocketSession session, SocketMessage message) { }
                public void onDataReceived(SocketSession session, byte[] data) { }
            });
            try (Socket peer = server.accept()) {
                // With OOB inline, urgent data the session sends comes in the normal stream where
                // read sees it; the timeout makes read throw after five seconds instead of
                // blocking for ever.
                peer.setOOBInline(true);
                peer.setSoTimeout(5000);
                assertEquals(0xFF, peer.getInputStream().read());
            }
        }
    }
}
