/*
 * Stand-in for the Tencent IoT XP2P SDK's callback (com.tencent.xnet.XP2PCallback): what the
 * SDK reports about a device connection, keyed by the device id.
 */
package com.tencent.xnet;

public interface XP2PCallback {
    void fail(String id, int errorCode);

    void commandRequest(String id, String msg);

    void avDataRecvHandle(String id, byte[] data, int len);

    void avDataCloseHandle(String id, String msg, int errorCode);

    String onDeviceMsgArrived(String id, byte[] data, int len);

    void xp2pEventNotify(String id, String msg, int event);
}
