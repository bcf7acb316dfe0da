/*
 * Sends multicast UDP packets to port 5150 from a background thread until stopped. lanchApp starts
 * a new SendThread with the given strings and packet size. stopApp clears the shared g_running
 * flag, which each thread's loop checks. The thread builds a Base64 secret string from its inputs,
 * but every packet's bytes are zero; only the destination addresses vary.
 */
package com.dorvania.check;

import android.util.Log;

import com.syvolin.camera.util.Base64;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.util.Random;

public class NetConfig {

	private static final int RECEIVE_PORT = 5150;
	boolean g_running = false;
	SendThread th = null;

	public void lanchApp(String uid, String ssid, String pwd, int size) {
		Log.i("send", "lanchApp================");
		g_running = true;
		th = new SendThread();
		th.uid = uid;
		th.pwd = pwd;
		th.ssid = ssid;
		th.start();
		th.size = size;

	}

	void setsize(int size) {
		th.size = size;
	}

	public void stopApp() {
		// Dropping th does not stop the thread; it exits after its current BroadcastIP round, once
		// it sees g_running false.
		g_running = false;
		if (th != null) {
			th = null;
		}
	}

	private class SendThread extends Thread {

		String uid;
		String pwd;
		String ssid;
		int size;
		public MulticastSocket dgSocket = null;

		@Override
		public void run() {

			// Indices 0 to 10 of uid are read below, so uid must have at least 11 characters or
			// this throws.
			char[] uidarry = uid.toCharArray();

			try {
				dgSocket = new MulticastSocket();
			} catch (IOException e1) {
				e1.printStackTrace();
			}

			String key = "" + uidarry[0] + uidarry[2] + uidarry[4]
					+ uidarry[6] + uidarry[8] + uidarry[10];

			String secret_uid = new String(Base64.encode(key.getBytes()));

			String secret_ssid = new String(Base64.encode(ssid.getBytes()));

			String secret_pass = new String(Base64.encode(pwd.getBytes()));

			String secret = String
					.format("%s&%s&%s", secret_uid, secret_ssid, secret_pass);

			Random r = new Random();
			// Masked to 0 to 127 so it fits as the third octet of the header address.
			int syn = r.nextInt() & 0x007F;

			while (g_running) {
				try {
					// Exceptions and Errors from a round are printed, and the loop goes on.
					BroadcastIP(secret, syn, size);

				} catch (Exception e) {
					e.printStackTrace();
				} catch (Error e) {
					e.printStackTrace();
				}
			}

			dgSocket.close();
			Log.i("send1", "send message is ok.");
		}

		private void BroadcastIP(String secret, int syn, int size)
				throws Exception {
			byte[] b = new byte[size];
			// The header packet goes to 224.125.syn.len; for example, syn 42 and a 30-character
			// secret give 224.125.42.30.
			String synip = String.format("224.125.%d.%d", syn,
					secret.length());

			DatagramPacket dgPacket = new DatagramPacket(b, b.length,
					InetAddress.getByName(synip), RECEIVE_PORT);

			dgSocket.send(dgPacket);
			for (int i = 0; i < secret.length(); i++) {

				// Then one packet per secret character goes to 224.122.i.i for index i, with 10 ms
				// between them; for example, index 3 goes to 224.122.3.3.
				String ip = String.format("224.122.%d.%d", i, i);
				DatagramPacket charPacket = new DatagramPacket(b, b.length,
						InetAddress.getByName(ip), RECEIVE_PORT);
				dgSocket.send(charPacket);
				Thread.sleep(10);

			}
		}

	}

}
