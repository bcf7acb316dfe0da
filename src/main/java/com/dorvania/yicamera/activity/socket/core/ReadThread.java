package com.dorvania.yicamera.activity.socket.core;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

/**
 * Polls the socket input and forwards each chunk to the session's received callback.
 */
public class ReadThread extends SessionThread {

    public static final String TAG = "ReadThread";


    private InputStream input;

    public ReadThread(SocketSession session) {
        super(session);
    }


    @Override
    protected void step() throws IOException, InterruptedException {
        // Polls instead of blocking in read so that cancel's interrupt can stop the thread during
        // sleep.
        if (input.available() == 0) {
            sleep(100);
        } else {
            // Buffer sized to the bytes available now; a message may arrive split across several
            // callbacks.
            byte[] result = new byte[input.available()];
            int size = this.input.read(result);
            Log.d(TAG, " read byte count: " + size);
            if (size != -1) {
                session.onDataReceived(session, result);
            }
        }


    }

    @Override
    protected void onStart() throws IOException {

        this.input = session.getPeer().socket.getInputStream();
    }

    @Override
    protected void release() throws IOException {
        // Socket is closed before the stream, so closing the stream afterwards is redundant but
        // harmless.
        super.release();
        if (this.input != null) {
            this.input.close();
            this.input = null;
        }
    }
}
