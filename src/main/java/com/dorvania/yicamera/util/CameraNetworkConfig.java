/*
 * Passes a Wi-Fi SSID and password to a listening device by encoding them into multicast
 * destination addresses, not into packet payloads. The constructor loads a worker thread with the
 * UID, SSID and password. startConfig sets the shared run flag and starts that thread. The thread
 * builds a "uid&ssid&password" string of Base64 parts and repeats whole send rounds while run
 * stays true. stopConfig clears the flag, interrupts the thread and drops it.
 */
package com.dorvania.yicamera.util;

import com.syvolin.camera.util.Base64;
import com.syvolin.log.AntsLog;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.util.Random;

public class CameraNetworkConfig {
    private static final int RECEIVE_PORT = 5150;
    boolean run = false;
    SendThread th = null;

    public CameraNetworkConfig(String uid, String ssid, String pwd) {
        th = new SendThread();
        th.uid = uid;
        th.pwd = pwd;
        th.ssid = ssid;
    }

    public void startConfig() {
        run = true;
        th.start();
    }

    public void stopConfig() {
        if (run) {
            run = false;
            if (th != null) {
                try {
                    th.interrupt();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                th = null;
            }
        }
    }


    private class SendThread extends Thread {

        public MulticastSocket dgSocket = null;
        String pwd, ssid, uid;

        public void run() {

            char[] uidarry = uid.toCharArray();
            try {
                dgSocket = new MulticastSocket();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            // Only the UID's first character is encoded, not the whole UID.
            String key = "" + uidarry[0];
            String secret_uid = new String(Base64.encode(key.getBytes()));
            String secret_ssid = new String(Base64.encode(ssid.getBytes()));
            String secret_pass = new String(Base64.encode(pwd.getBytes()));
            String secret = String.format("%s&%s&%s", secret_uid, secret_ssid, secret_pass);
            Random r = new Random();
            // The mask gives 0..127, and the clamp keeps syn at most 124, so 126 becomes 124; syn
            // tags every address in this session.
            int syn = r.nextInt() & (0x7F);
            if (syn > 124) {
                syn = 124;
            }
            while (CameraNetworkConfig.this.run) {
                try {
                    BroadcastIP(secret, syn);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The socket is closed only after stopConfig has cleared run and the current round has
            // finished.
            if (dgSocket != null) {
                dgSocket.close();
            }
            AntsLog.i("send1", "send message is ok.");
        }

        private void BroadcastIP(String secret,
                                 int syn) throws Exception {


            byte[] b = new byte[4];
            // The header address carries syn and the secret length in its last two octets, so syn
            // 10 with a 20-character secret gives 224.125.10.20.
            String synip = String.format("224.125.%d.%d", syn, secret.length());
            // The four payload bytes stay zero; all data travels in the address.
            DatagramPacket dgPacket = new DatagramPacket(b, b.length, InetAddress.getByName(synip), RECEIVE_PORT);
            dgSocket.send(dgPacket);
            int i = 0;
            while (i < secret.length()) {

                // The header is resent at i = 0, 4, 8 and so on, so it goes out twice in a row at
                // the start of each round.
                if (i % 4 == 0) {
                    dgSocket.send(dgPacket);
                }

                // Each character maps to 224.syn.index.code, so 'Q' (code 81) at index 2 with syn
                // 10 becomes 224.10.2.81.
                String ip = String.format("224.%d.%d.%d", syn, i, (int) secret.toCharArray()[i]);

                AntsLog.i("send", "ip:" + ip);
                DatagramPacket dgPacket1 = new DatagramPacket(b, b.length, InetAddress.getByName(ip), RECEIVE_PORT);
                dgSocket.send(dgPacket1);
                i++;
                try {
                    // There is a 3 ms gap between character packets.
                    Thread.sleep(3);
                } catch (InterruptedException e) {

                    // sleep clears the interrupt status, so this sets it again; the loop itself
                    // ends only through run.
                    this.interrupt();
                }
            }

        }

    }
}
