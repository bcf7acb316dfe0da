/*
 * Stand-in for the Tencent IoT XP2P SDK (com.tencent.xnet.XP2P), which reaches "TX" cloud cameras
 * through the vendor's P2P service. Here no such camera can be reached: a started service is
 * kept by id and reported connected (event 1004) to the callback; commands get no answer (null),
 * sent data is counted and dropped, and the local proxy serves nothing.
 */
package com.tencent.xnet;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class XP2P {
    private static final int EVENT_CONNECTED = 1004;
    private static final int EVENT_DISCONNECTED = 1003;

    private static XP2PCallback callback;
    private static final Map<String, Long> SERVICES = new ConcurrentHashMap<>();
    private static final Map<String, Long> SENT_BYTES = new ConcurrentHashMap<>();

    public static void setCallback(XP2PCallback cb) {
        callback = cb;
    }

    public static int startServiceWithXp2pInfo(String id, String productId, String deviceName, String xp2pInfo) {
        return start(id);
    }

    public static int startLanService(String id, String productId, String deviceName, String host, String port) {
        return start(id);
    }

    private static int start(String id) {
        if (id == null) {
            return -1;
        }
        SERVICES.put(id, System.currentTimeMillis());
        if (callback != null) {
            callback.xp2pEventNotify(id, "connected", EVENT_CONNECTED);
        }
        return 0;
    }

    public static void stopService(String id) {
        if (id != null && SERVICES.remove(id) != null && callback != null) {
            callback.xp2pEventNotify(id, "disconnected", EVENT_DISCONNECTED);
        }
    }

    /** Opens the voice channel to the device; sent data then goes to dataSend. */
    public static void runSendService(String id, String cmd, boolean crypto) {
        if (id != null) {
            SENT_BYTES.put(id, 0L);
        }
    }

    public static void stopSendService(String id, byte[] reserved) {
        if (id != null) {
            SENT_BYTES.remove(id);
        }
    }

    public static int dataSend(String id, byte[] data, int len) {
        if (id == null || !SENT_BYTES.containsKey(id)) {
            return -1;
        }
        SENT_BYTES.merge(id, (long) len, Long::sum);
        return len;
    }

    /** No device answers here: null, as the SDK gives when the request times out. */
    public static String postCommandRequestSync(String id, byte[] cmd, long len, long timeoutUs) {
        return null;
    }

    /** The local address at which the SDK would proxy the device's FLV stream. */
    public static String delegateHttpFlv(String id) {
        return SERVICES.containsKey(id) ? "http://127.0.0.1:" + getLanProxyPort(id) + "/" + id + "/" : null;
    }

    public static int getLanProxyPort(String id) {
        return 0;
    }

    public static String getLanUrl(String id) {
        return SERVICES.containsKey(id) ? "http://127.0.0.1:" + getLanProxyPort(id) + "/" : null;
    }
}
