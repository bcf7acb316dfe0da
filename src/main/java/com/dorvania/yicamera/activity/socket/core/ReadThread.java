package com.dorvania.yicamera.activity.socket.core;

import android.util.Log;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.util.Arrays;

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
        // Waits in read at most 100 ms (the timeout set in onStart) instead of blocking, so that
        // cancel can stop the thread between reads; the end of the stream closes the session.
        // A message may arrive split across several callbacks.
        byte[] result = new byte[Math.max(input.available(), 1024)];
        int size;
        try {
            size = this.input.read(result);
        } catch (SocketTimeoutException e) {
            return;
        }
        Log.d(TAG, " read byte count: " + size);
        if (size == -1) {
            throw new EOFException();
        }
        session.onDataReceived(session, Arrays.copyOf(result, size));
    }

    @Override
    protected void onStart() throws IOException {
        session.getPeer().socket.setSoTimeout(100);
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
