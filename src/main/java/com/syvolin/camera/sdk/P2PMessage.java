package com.syvolin.camera.sdk;

/**
 * One IOCTRL command for a camera: its request code, the reply code it waits for (if any) and
 * its payload; useCmd marks a payload that is a text command rather than a struct.
 */
public class P2PMessage {

    /** Gets the reply's payload, or an error when none came. */
    public interface Callback {
        void onResponse(byte[] data);

        void onError(int errorCode);
    }

    public int reqId;
    public int resId;
    public byte[] data;
    public boolean needWaitResponse;
    public boolean useCmd;
    public Callback callback;
    /** The next message waiting for a reply with the same code (replies come in order). */
    P2PMessage next;

    public P2PMessage(int reqId, byte[] data) {
        this.reqId = reqId;
        this.data = data;
    }

    public P2PMessage(int reqId, int resId, byte[] data, Callback callback) {
        this.reqId = reqId;
        this.resId = resId;
        this.data = data;
        this.callback = callback;
        this.needWaitResponse = true;
    }
}
