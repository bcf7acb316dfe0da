/*
 * Routes the events of the process-wide XP2P callback to per-connection listeners and builds the
 * request and command strings sent over XP2P. The single instance, created lazily through a holder
 * class, installs its dispatcher as the global XP2P callback when it is built. Listeners are kept
 * in a concurrent map keyed by connection id. registerCallback and unregisterCallback change that
 * map. Each incoming event is logged and then forwarded to the listener registered under the same
 * id. Events with a null id, or with no listener for their id, are dropped after logging.
 */
package com.dalrabex;

import com.tencent.xnet.XP2P;
import com.tencent.xnet.XP2PCallback;
import com.tutk.IOTC.Packet;
import com.syvolin.log.AntsLog;

import java.util.concurrent.ConcurrentHashMap;

public class XP2PClient {

    private static final String TAG = "TxUtils";

    private XP2PClient() {
        // Field initializers run before the constructor body, so dispatchCallback and callbacks
        // already exist when XP2P is given the dispatcher.
        XP2P.setCallback(dispatchCallback);
    }

    /**
     * The holder class is initialized only on the first getInstance call, and JVM class
     * initialization makes that single construction thread-safe.
     */
    private static class InstanceHolder {
        public static XP2PClient INSTANCE = new XP2PClient();
    }

    public static XP2PClient getInstance() {
        return InstanceHolder.INSTANCE;
    }



    /**
     * The timestamps are concatenated unchanged, e.g. start=100, end=200 gives
     * "ipc.flv?action=playback&channel=0&start_time=100&end_time=200".
     */
    public static String buildPlaybackUrl(long start, long end) {
        return "ipc.flv?action=playback&channel=0&start_time=" + start + "&end_time=" + end;
    }

    public static String getPlaybackPauseCommand() {
        return "action=inner_define&channel=0&cmd=playback_pause";
    }

    public static String getPlaybackResumeCommand() {
        return "action=inner_define&channel=0&cmd=playback_resume";
    }

    public static String getPtzUpCommand() {
        return "action=user_define&channel=0&cmd=ptz_up";
    }

    public static String getPtzDownCommand() {
        return "action=user_define&channel=0&cmd=ptz_down";
    }

    public static String getPtzRightCommand() {
        return "action=user_define&channel=0&cmd=ptz_right";
    }

    public static String getPtzLeftCommand() {
        return "action=user_define&channel=0&cmd=ptz_left";
    }

    /**
     * ConcurrentHashMap rejects null keys and values, so registering with a null id or callback
     * throws NullPointerException. get(null) also throws, which is why every dispatch method
     * checks for a null id before its lookup.
     */
    private ConcurrentHashMap<String, XP2PCallback> callbacks = new ConcurrentHashMap<>();

    /**
     * Removing an id that was never registered does nothing.
     */
    public void unregisterCallback(String id) {
        callbacks.remove(id);
    }

    /**
     * Registering an id again replaces the earlier listener, so only the latest one receives
     * events for that id.
     */
    public void registerCallback(String id, XP2PCallback callback) {
        callbacks.put(id, callback);
    }

    // 将 XP2P 的全局回调按 id 分发给已注册的回调
    private XP2PCallback dispatchCallback = new XP2PCallback() {
        @Override
        public void avDataCloseHandle(String id, String error, int errorCode) {
            AntsLog.d(TAG, "receive data close  id = " + id + " message = " + error);
            if (id == null) {
                return;
            }
            // The lookup happens on each event, so a listener registered or removed between events
            // takes effect from the next event.
            XP2PCallback xp2PCallback = callbacks.get(id);
            if (xp2PCallback != null) {
                xp2PCallback.avDataCloseHandle(id, error, errorCode);
            }
        }

        @Override
        public void avDataRecvHandle(String id, byte[] bytes, int len) {
            // The payload is logged before the null-id check, so chunks with no id are still
            // logged.
            AntsLog.d(TAG, "receive data id = " + id + " message = " + Packet.byteArrayToString(bytes, len));
            if (id == null) {
                return;
            }
            XP2PCallback xp2PCallback = callbacks.get(id);
            if (xp2PCallback != null) {
                xp2PCallback.avDataRecvHandle(id, bytes, len);
            }

        }

        @Override
        public void commandRequest(String id, String msg) {
            AntsLog.d(TAG, "receive command id = " + id + " message = " + msg);
            if (id == null) {
                return;
            }
            XP2PCallback xp2PCallback = callbacks.get(id);
            if (xp2PCallback != null) {
                xp2PCallback.commandRequest(id, msg);
            }
        }

        @Override
        public void fail(String id, int errorCode) {

        }

        // Unlike the other events, this one must return a reply string to XP2P.
        @Override
        public String onDeviceMsgArrived(String id, byte[] bytes, int len) {
            AntsLog.d(TAG, "onDeviceMsgArrived id = " + id + " message = " + new String(bytes));
            if (id == null) {
                // XP2P receives an empty reply when there is no id or no registered callback
                // reply.
                return "";
            }
            // A registered listener that returns null gets the same empty reply as a missing
            // listener, so XP2P never receives null from here.
            XP2PCallback xp2PCallback = callbacks.get(id);
            if (xp2PCallback != null) {
                String reply = xp2PCallback.onDeviceMsgArrived(id, bytes, len);
                if (reply != null) {
                    return reply;
                }
            }
            return "";
        }

        @Override
        public void xp2pEventNotify(String id, String msg, int event) {
            AntsLog.d(TAG, "receive event notify id = " + id + " message = " + msg);
            if (id == null) {
                return;
            }
            XP2PCallback xp2PCallback = callbacks.get(id);
            if (xp2PCallback != null) {
                xp2PCallback.xp2pEventNotify(id, msg, event);
            }
        }
    };
}
