/*
 * Sends three strings from the constructor, token, ssid and userId, by repeatedly transmitting
 * empty 4-byte UDP packets to multicast addresses whose octets carry the data. The strings are
 * Base64-encoded and joined with '&'. Each pass sends a header packet to 224.125.id.length, then
 * one packet per character to 224.id.index.charCode. start launches a background thread that
 * repeats the whole message until stop clears the volatile running flag.
 */
package com.dorvania.yicamera.util;

import com.syvolin.camera.util.Base64;
import com.syvolin.log.AntsLog;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.util.Random;

public class MulticastSender {
    private static final int PORT = 5150;
    /**
     * Volatile so that the sender thread sees stop's write and leaves its loop.
     */
    volatile boolean running = false;

    SenderThread sender = null;

    public MulticastSender(String token, String ssid, String userId) {
        sender = new SenderThread();
        sender.token = token;
        sender.ssid = ssid;
        sender.userId = userId;
    }

    /**
     * A Thread can be started only once, so each instance sends a single session.
     */
    public void start() {
        running = true;
        sender.start();
    }

    public void stop() {
        if (running == false)
            return;
        running = false;
        if (sender != null) {
            try {
                sender.interrupt();
            } catch (Exception e) {
                e.printStackTrace();
            }
            sender = null;
        }
    }


    private class SenderThread extends Thread {

        String token;
        String ssid;
        String userId;

        public MulticastSocket socket = null;

        private void sendChunks(String message,int id) throws Exception {
            // The four bytes are never filled; all information lies in the destination address.
            byte[] buf = new byte[4];
            String prefIP = String.format("224.125.%d.%d", id, message.length());
            DatagramPacket pDatagram = new DatagramPacket(buf, buf.length, InetAddress.getByName(prefIP), PORT);
            socket.send(pDatagram);
            for (int i = 0; i < message.length(); i++) {
                // The header packet is repeated before every fourth character, and so sent twice
                // at the start of each pass.
                if (i % 4 == 0)
                    socket.send(pDatagram);
                // each character is encoded as the last octet of a multicast address
                String ip = String.format("224.%d.%d.%d", id, i, (int) message.toCharArray()[i]);
                AntsLog.i("send", "ip:" + ip);
                DatagramPacket datagram = new DatagramPacket(buf, buf.length, InetAddress.getByName(ip), PORT);
                socket.send(datagram);
                try {
                    Thread.sleep(3);
                } catch (InterruptedException ex) {
                    // Sleep clears the interrupt flag, so it is set again here. The loop still
                    // ends only when running goes false; the remaining sleeps in the pass end at
                    // once.
                    this.interrupt();
                }
            }
        }

        @Override
        public void run() {

            char[] arr = token.toCharArray();
            int idx = 0;
            try {
                socket = new MulticastSocket();
            } catch (IOException e) {
                e.printStackTrace();
            }
            String sendToken = token;

            String sendMessage = String.format("%s&%s&%s", new String(Base64.encode(sendToken.getBytes())), new String(Base64.encode(ssid.getBytes())), new String(Base64.encode(userId.getBytes())));
            // The mask gives 0 to 127, and capping at 124 keeps data addresses' second octet from
            // reaching the 125 used by the header.
            int id = (new Random().nextInt()) & 0x7F;
            if (id > 124)
                id = 124;
            // The message is resent for as long as running stays true, so receivers can pick it up
            // at any point.
            while (MulticastSender.this.running) {
                try {
                    sendChunks(sendMessage, id);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (socket != null) {
                socket.close();
            }
            AntsLog.i("send1", "send message is ok.");
        }
    }
}
