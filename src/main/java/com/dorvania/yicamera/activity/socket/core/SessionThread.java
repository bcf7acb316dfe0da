/*
 * Base loop for a session's worker threads. run waits until the socket reports connected, calls
 * onStart once, then calls step repeatedly until cancel clears running. An IOException reports the
 * session closed, while an interrupt ends the loop quietly. Either way, release then closes the
 * shared socket.
 */
package com.dorvania.yicamera.activity.socket.core;

import android.util.Log;

import java.io.IOException;

/**
 * Abstract class that represent a general thread for socket communication.
 *
 */
public abstract class SessionThread extends Thread {


    protected SocketSession session;

    protected volatile boolean running;


    public SessionThread(SocketSession session) {
        this.session = session;
    }

    protected abstract void step() throws InterruptedException, IOException;


    /**
     * Invoke when this thread start;
     *
     */
    protected abstract void onStart() throws IOException, InterruptedException;


    /**
     * Cancel this thread.
     *
     */
    protected void cancel() {
        // Clearing the flag alone cannot wake a thread waiting in sleep or in the queue's take, so
        // an interrupt is also sent; that ends run through the InterruptedException path.
        this.running = false;
        this.interrupt();
    }

    /**
     * Release resources.
     *
     */
    protected void release() throws IOException {
        Log.d(this.getClass().getSimpleName(), "release");
        if (session != null && session.getPeer() != null) {
            // All threads of a session close this same socket, so the first one to finish shuts
            // the connection down for the others.
            session.getPeer().socket.close();
            session = null;
        }

    }

    @Override
    public void run() {
        super.run();

        try {

            if (session == null || session.getPeer() == null) {
                return;
            }

            this.running = true;
            while (!session.getPeer().socket.isConnected()) {
                sleep(100);
            }

            this.onStart();
            while (this.running) {
                this.step();
            }

        } catch (IOException e) {
            e.printStackTrace();
            session.onSessionClosed(session, e);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            try {
                this.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
