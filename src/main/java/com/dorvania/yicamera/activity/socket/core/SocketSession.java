/*
 * Ties one connected socket to three worker threads (writer, reader and heartbeat) and funnels
 * their events to a single callback on the main thread. Callers queue messages with send, and the
 * writer thread blocks in take until one is there. Worker threads call the SessionListener methods
 * on this object, which post a message to a main-looper Handler. handleMessage then forwards each
 * event to the listener, and a closed event also releases the session.
 */
package com.dorvania.yicamera.activity.socket.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class SocketSession implements Handler.Callback, Session, SessionListener {

    private final PeerSocket peer;

    private SessionCallback listener;

    private Handler handler;

    private WriteThread writeThread;

    private ReadThread readThread;


    private ConnectivityCheckThread connectivityThread;

    public static final String TAG ="SocketSession";


    private final LinkedBlockingQueue<SocketMessage> outgoingQueue;
    private final ReentrantLock lock;
    private final Condition condition;

    private static final int MSG_OPENED = 0;
    private static final int MSG_CLOSED = 1;
    private static final int MSG_SENT = 2;
    private static final int MSG_RECEIVED = 3;

    public SocketSession(Socket socket) {
        // Bound to the main looper, so every listener callback runs on the main thread, whichever
        // worker raised the event.
        this.handler = new Handler(Looper.getMainLooper(), this);
        this.peer = new PeerSocket(socket);
        this.outgoingQueue = new LinkedBlockingQueue<>();
        this.lock = new ReentrantLock();
        this.condition = this.lock.newCondition();
    }


    @Override
    public void start() {
        // Threads are created fresh on each call, and each waits in SessionThread.run until the
        // socket is connected before opening its streams.
        this.writeThread = new WriteThread(this);
        this.readThread = new ReadThread(this);
        this.connectivityThread = new ConnectivityCheckThread(this);
        this.writeThread.start();
        this.readThread.start();
        this.connectivityThread.start();
    }

    @Override
    public void send(SocketMessage message) {
        // The queue is unbounded, so add never blocks for capacity; the message waits until the
        // writer thread takes it.
        this.outgoingQueue.add(message);
    }

    public void setListener(SessionCallback listener) {
        this.listener = listener;
    }

    @Override
    public void release() {
        // This only cancels the threads; the socket is closed by each thread's own release as its
        // run ends. Unsent messages are dropped, and later events reach no listener.
        Log.d(TAG, "socket session release...");
        if (writeThread != null) {
            writeThread.cancel();
            writeThread = null;
        }


        if (readThread != null) {
            readThread.cancel();
            readThread = null;
        }

        if (connectivityThread != null) {
            this.connectivityThread.cancel();
            this.connectivityThread = null;
        }

        if (this.outgoingQueue != null) {
            this.outgoingQueue.clear();
        }
        clearListener();
    }

    @Override
    public SocketMessage take() throws InterruptedException {
        return this.outgoingQueue.take();
    }

    public PeerSocket getPeer() {
        return peer;
    }

    public void clearListener() {
        this.listener = null;
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean result = false;
        switch (msg.what) {
            case MSG_OPENED:
                if (this.listener != null) {
                    this.listener.onSessionOpened(this);
                }
                result = true;
                break;
            case MSG_CLOSED:
                if (this.listener != null) {
                    this.listener.onSessionClosed(this, (Exception) msg.obj);
                }
                // The listener hears about the close before release clears it. Several threads may
                // each report a close, and repeats are harmless because release nulls each thread
                // after cancelling it.
                this.release();
                result = true;
                break;
            case MSG_SENT:
                if (this.listener != null) {
                    this.listener.onDataSent(this, (SocketMessage) msg.obj);
                }
                result = true;
                break;
            case MSG_RECEIVED:
                if (this.listener != null) {
                    this.listener.onDataReceived(this, (byte[])msg.obj);
                }
                result = true;
                break;


        }
        // Returning false for an unknown what lets the Handler fall back to its own handleMessage.
        return result;
    }

    @Override
    public void onSessionOpened(SocketSession session) {
        Message.obtain(this.handler,MSG_OPENED).sendToTarget();
    }

    @Override
    public void onSessionClosed(SocketSession session, Exception e) {
        Message.obtain(this.handler,MSG_CLOSED,e).sendToTarget();
    }

    @Override
    public void onDataSent(SocketSession session, SocketMessage message) {
        Message.obtain(this.handler,MSG_SENT,message).sendToTarget();
    }

    @Override
    public void onDataReceived(SocketSession session, byte[] message) {
        Message.obtain(this.handler,MSG_RECEIVED,message).sendToTarget();
    }
}
