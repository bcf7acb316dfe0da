/*
 * Writer loop of a session. Each step blocks until a queued message is available, writes its text
 * through a default-charset character writer and then its payload as raw bytes, flushing after
 * each, and finally reports the message as sent.
 */
package com.dorvania.yicamera.activity.socket.core;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class WriteThread extends SessionThread {
    public static final String TAG = "WriteThread";


    private BufferedWriter writer;


    private DataOutputStream dataWriter;

    public WriteThread(SocketSession session) {
        super(session);
    }

    @Override
    protected void step() throws InterruptedException, IOException {
        Log.d(TAG, "Try to acquire message  ");
        SocketMessage message = session.take();
        Log.d(TAG, "Message acquired ");
        if (message.text != null) {
            writer.write(message.text);
            writer.flush();
        }

        if (message.payload != null) {
            dataWriter.write(message.payload);
            dataWriter.flush();
        }
        // This is reported even for a message with neither text nor payload, in which case nothing
        // was written.
        session.onDataSent(session, message);
    }

    @Override
    protected void onStart() throws IOException {
        // Both writers wrap the same socket output stream, so flushing after each part keeps the
        // text ahead of the payload on the wire.
        writer = new BufferedWriter(new OutputStreamWriter(session.getPeer().socket.getOutputStream()));
        dataWriter = new DataOutputStream(session.getPeer().socket.getOutputStream());
    }


    @Override
    protected void release() throws IOException {
        super.release();
        if (writer != null) {
            writer.close();
            writer = null;
        }

        if (dataWriter != null) {
            dataWriter.close();
            dataWriter = null;
        }
    }
}
