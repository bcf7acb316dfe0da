package com.tutk.IOTC;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the TUTK IOTC SDK's LAN search. This host's LAN is its loopback: a search sends a
 * probe each second to the port where cameras on the LAN answer (the camera stand-in,
 * server.PairingCamera.onLan) and reports each camera that answers once, with its address (and
 * its web port, the stand-in's not being 80), until the search's time is up or it is stopped.
 */
public class TutkLanSearcher {
    static final int LAN_SEARCH_PORT = 32108;

    public interface ITutkOnSearchResultListener {
        void onSearchResult(String uid, String ip);

        void onSearchError();
    }

    private final ITutkOnSearchResultListener listener;
    private volatile DatagramSocket socket;

    public TutkLanSearcher(ITutkOnSearchResultListener listener) {
        this.listener = listener;
    }

    public void startLANSearch(int timeoutMs) {
        stopLANSearch();
        try {
            final DatagramSocket s = new DatagramSocket();
            socket = s;
            final long deadline = System.currentTimeMillis() + timeoutMs;
            Thread thread = new Thread(() -> search(s, deadline), "tutk-lan-search");
            thread.setDaemon(true);
            thread.start();
        } catch (IOException e) {
            listener.onSearchError();
        }
    }

    public void stopLANSearch() {
        DatagramSocket s = socket;
        socket = null;
        if (s != null) {
            s.close();
        }
    }

    private void search(DatagramSocket s, long deadline) {
        Set<String> found = new HashSet<>();
        byte[] probe = "LAN_SEARCH".getBytes(StandardCharsets.UTF_8);
        byte[] buffer = new byte[128];
        try {
            s.setSoTimeout(1000);
            while (!s.isClosed() && System.currentTimeMillis() < deadline) {
                s.send(new DatagramPacket(probe, probe.length, InetAddress.getLoopbackAddress(), LAN_SEARCH_PORT));
                try {
                    // The answers to this probe, until a second passes with none.
                    while (true) {
                        DatagramPacket answer = new DatagramPacket(buffer, buffer.length);
                        s.receive(answer);
                        String[] parts = new String(answer.getData(), 0, answer.getLength(), StandardCharsets.UTF_8).split(" ");
                        if (parts.length == 2 && found.add(parts[0])) {
                            listener.onSearchResult(parts[0], answer.getAddress().getHostAddress() + ":" + parts[1]);
                        }
                    }
                } catch (SocketTimeoutException e) {
                    // probe again
                }
            }
        } catch (IOException e) {
            if (!s.isClosed()) {
                listener.onSearchError();
            }
        } finally {
            s.close();
        }
    }
}
