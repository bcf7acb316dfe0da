/*
 * Sends the UID's first character, the Wi-Fi SSID and the password to a listening device by
 * encoding them in UDP multicast destination addresses on port 5150, each packet carrying four
 * zero bytes. The constructor prepares one worker thread, startConfig launches it, and the thread
 * repeats the whole sequence until stopConfig clears the shared run flag. The thread can be
 * started once and stopConfig drops it, so another run needs a new instance.
 */
package com.dorvania.util;

import com.syvolin.log.AntsLog;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.util.Random;

public class CameraNetworkConfig {
	
	
	 private static final int  RECEIVE_PORT=5150; 
	 SendThread th = null;
	 volatile boolean run = false;
	 
	public CameraNetworkConfig(String uid, String ssid, String password) {

		th = new SendThread();
		th.uid = uid;
		th.pwd = password;
		th.ssid = ssid;
	}

	public void startConfig()
	{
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
		String uid;
		String pwd;
		String ssid;

		public void run() {

			char[] uidarry = uid.toCharArray();

			try {
				dgSocket = new MulticastSocket();
			
			} catch (IOException e1) {
				e1.printStackTrace();
			}

			String key = "" + uidarry[0];

			// Each part is passed through Base64.encode, and the three results are joined with
			// '&'.
			String secret_uid = new String(
					Base64.encode(key.getBytes()));
			String secret_ssid = new String(
					Base64.encode(ssid.getBytes()));
			String secret_pass = new String(
					Base64.encode(pwd.getBytes()));
			String secret = String.format("%s&%s&%s", secret_uid,
					secret_ssid, secret_pass);
			Random r = new Random();
			// A random tag in 0..124: masking gives 0..127 and values above 124 are clamped; it
			// stays the same for every round of this run.
			int syn = (r.nextInt() & 127);
			if (syn > 124)
				syn = 124;
			while (run) {

	

				try {

					BroadcastIP(secret, syn);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			dgSocket.close();
		}

		// Encodes each character of the secret into a multicast group address
		private void BroadcastIP(String secret, int syn) throws Exception {
			byte[] b = new byte[4];
			DatagramPacket dgPacket = null;
			String synip = String.format("224.125.%d.%d", syn, secret.length());
			dgPacket = new DatagramPacket(b, b.length, InetAddress
					.getByName(synip), RECEIVE_PORT);
			dgSocket.send(dgPacket);

			for (int i = 0; i < secret.length(); i++) {
				if (i % 4 == 0)
					dgSocket.send(dgPacket);
				String ip = String.format("224.%d.%d.%d", syn, i,
						(int) secret.toCharArray()[i]);
				
				AntsLog.i("send", "ip:"+ip);
				
				DatagramPacket dgPacket1 = new DatagramPacket(b, b.length, InetAddress
						.getByName(ip), RECEIVE_PORT);
				dgSocket.send(dgPacket1);
				Thread.sleep(3);
			}
		}

	}

}
