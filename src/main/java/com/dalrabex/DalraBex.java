/*
 * Wraps one camera connection over the XP2P library. It starts and stops the peer service, turns
 * device events into listener calls and error codes, and carries commands and microphone audio to
 * the device. Callers put IO control messages on messageQueue, and a SendIoctrlThread drains it
 * once streaming is set: each message is wrapped into a TNP packet, Base64-encoded into a
 * user_define command and posted synchronously, and some replies are parsed back through
 * handleIoctrlData. Recording threads capture and encode PCM into AudioFrame objects on
 * audioFrameQueue, guarded by lock, for a SendAudioThread to frame and send. The volatile
 * connected and streaming flags are set by the XP2P callback and startSending, gate every worker
 * loop, and are cleared by disconnect.
 */
package com.dalrabex;

import android.media.AudioRecord;
import android.os.SystemClock;
import android.text.TextUtils;

import com.audio.AudioRecordUtil;
import com.audio.handle.AudioProcOut;
import com.encoder.util.EncG726;
import com.sinaapp.bashell.VoAACEncoder;
import com.tencent.xnet.XP2P;
import com.tencent.xnet.XP2PCallback;
import com.tnp.model.TNPFrameHead;
import com.tnp.model.TNPHead;
import com.tnp.model.TNPIOCtrlHead;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.syvolin.camera.sdk.AntsCameraListener;
import com.syvolin.camera.sdk.AudioUtil;
import com.syvolin.camera.sdk.CameraCommandHelper;
import com.syvolin.camera.sdk.IRegisterCameraListener;
import com.syvolin.camera.sdk.P2PMessage;
import com.syvolin.camera.util.AntsUtil;
import com.syvolin.camera.util.Base64;
import com.syvolin.log.AntsLog;
import com.syvolin.p2pservertest.audio.MobileAEC;
import com.syvolin.p2pservertest.audio.MobileAGC;
import com.syvolin.p2pservertest.audio.MobileNS;
import com.syvolin.p2pservertest.audio.MobileVAD;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

import jni.AudioEngine;
import jni.ByteRingBuffer2;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Wrapper for the TX cloud camera.
 * Handles IO control commands, audio streaming and device state queries.
 */
public class DalraBex {
    private static final String TAG = "DalraBex";
    /**
     * Passed as the timeout to every synchronous postCommandRequestSync call in this class, both
     * for queued IO control messages and for the device state query.
     */
    private int timeoutMs = 10000000;

    /**
     * Event codes compared against eventType in xp2pEventNotify; only EVENT_TIMEOUT,
     * EVENT_DISCONNECTED, EVENT_DISCONNECT_ALT and EVENT_CONNECTED are acted upon there, and any
     * other code falls into the empty default branch.
     */
    private final int EVENT_SESSION_START = 1000;
    private final int EVENT_SESSION_READY = 1001;
    private final int EVENT_SESSION_ACTIVE = 1002;
    private final int EVENT_DISCONNECTED = 1003;
    private final int EVENT_CONNECTED = 1004;
    private final int EVENT_DISCONNECT_ALT = 1005;
    private final int EVENT_TIMEOUT = 1008;

    private final int SAMPLE_RATE_NARROW = 8000;
    private final int SAMPLE_RATE_NARROW_ALT = 8001;

    /**
     * Passed to every TNP head built or parsed in this class, so outgoing commands, audio frames
     * and parsed replies all use the same setting.
     */
    private boolean useEncryption = true;

    /**
     * Filled by enqueueMessage and enqueueCommand on caller threads and drained one message at a
     * time by SendIoctrlThread. disconnect and an invalid session in sendMessage clear it, so any
     * commands still queued at that moment are dropped rather than sent later.
     */
    private Queue<P2PMessage> messageQueue = new LinkedBlockingQueue<>();

    /**
     * Written by the XP2P callback and by disconnect, and read by connect, waitConnected and
     * isConnected from other threads, hence volatile.
     */
    private volatile boolean connected;
    /**
     * Gates SendIoctrlThread and every recording loop: nothing is sent until startSending sets it,
     * and a disconnect event or disconnect clears it, which ends the recording loops at their next
     * check.
     */
    private volatile boolean streaming;

    private IRegisterCameraListener registerListener;
    private AntsCameraListener cameraListener;

    private boolean running = true;
    private boolean audioStarted = false;

    /**
     * Holds the head most recently parsed by handleIoctrlData; each reply overwrites it.
     */
    private TNPIOCtrlHead lastIoctrlHead;
    /**
     * Written into every outgoing TNPHead; SendAudioThread also runs encryptAudioFrame on each
     * audio payload while this is 2 or more.
     */
    private byte protocolVersion = 2;
    /**
     * Together with lastErrorTime, remembers the last error actually forwarded, so reportError can
     * drop repeats of the same code.
     */
    private int lastErrorState = -1;
    private long lastErrorTime = -1;

    /**
     * Monitor for audioFrameQueue: recording threads add frames and call notifyAll under it, and
     * SendAudioThread polls under it and waits on it when the queue is empty.
     */
    private Object lock = new Object();
    private Queue<AudioFrame> audioFrameQueue = new LinkedBlockingQueue<>();

    /**
     * Sent unchanged by getDeviceStatus; the reply is read as a JSON array whose first object
     * carries a status field.
     */
    private String deviceStateCommand = "action=inner_define&channel=0&cmd=get_device_st&type=live&quality=standard";

    // -------------------------------------------------------------------
    // Device identity
    // -------------------------------------------------------------------
    private String productId;
    private String deviceName;
    private String lanAddress;
    private String xp2pInfo;
    private String uid;

    // -------------------------------------------------------------------
    // XP2P callback
    // -------------------------------------------------------------------
    private XP2PCallback xp2pCallback = new XP2PCallback() {
        @Override
        public String onDeviceMsgArrived(String id, byte[] msg, int len) {
            // len is not used: the whole array is decoded with the platform default charset.
            String msgBody = new String(msg);
            AntsLog.d(TAG, "onDeviceMsgArrived " + msgBody);
            try {
                JSONObject jsonObject = new JSONObject(msgBody);
                String eventName = jsonObject.getString("event");
                int eventCode = -1;
                Number data = null;

                // Map event names to internal event codes
                if ("ptz_limit".equals(eventName)) {
                    eventCode = 2001;
                } else if ("camera_cover".equals(eventName)) {
                    eventCode = 2002;
                } else if ("sd_time".equals(eventName)) {
                    eventCode = 2003;
                    // sd_time reads info as a long while watch_people and timelapse_sec read it as
                    // an int; a missing or non-numeric info throws into the catch below, so
                    // nothing is forwarded for that message.
                    data = jsonObject.getLong("info");
                } else if ("watch_people".equals(eventName)) {
                    eventCode = 2004;
                    data = jsonObject.getInt("info");
                } else if ("timelapse_sec".equals(eventName)) {
                    eventCode = 2005;
                    data = jsonObject.getInt("info");
                }

                if (eventCode != -1 && cameraListener != null) {
                    cameraListener.receiveDeviceInfo(eventCode, data);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }

        @Override
        public void commandRequest(String id, String msg) {
            AntsLog.d(TAG, "receive command id = " + id + " message = " + msg);
        }

        @Override
        public void avDataCloseHandle(String id, String msg, int code) {
            AntsLog.d(TAG, "avDataCloseHandle id = " + id + " errorCode = " + code + " message = " + msg);
            boolean isMatch = uid.equals(id);
        }

        @Override
        public void fail(String id, int code) {
        }

        @Override
        public void avDataRecvHandle(String id, byte[] data, int len) {
            AntsLog.d(TAG, "avDataRecvHandle id = " + id + " length = " + len);
            boolean isMatch = uid.equals(id);
        }

        @Override
        public void xp2pEventNotify(String id, String msg, int eventType) {
            AntsLog.d(TAG, "event notify id = " + id + " event = " + eventType + " message = " + msg);
            // Events addressed to any other id are ignored, so only this instance's uid can change
            // its connection flags or raise its errors.
            if (!uid.equals(id)) {
                return;
            }

            switch (eventType) {
                case EVENT_TIMEOUT:
                    // Stamps the time of the timeout so that a disconnect event arriving within 50
                    // ms afterwards is logged but not reported as a second error; the timeout
                    // itself is reported as -3052.
                    lastEventTime = SystemClock.elapsedRealtime();
                    reportError("", -3052);
                    break;
                case EVENT_DISCONNECTED:
                case EVENT_DISCONNECT_ALT:
                    AntsLog.d(TAG, "disconnected notify");
                    // Both flags are cleared before the 50 ms check, so even a disconnect that is
                    // not reported stops SendIoctrlThread from sending and ends the recording
                    // loops.
                    connected = false;
                    streaming = false;
                    // Example: a timeout at elapsed 10000 ms followed by a disconnect at 10030 ms
                    // is swallowed; a disconnect at 10060 ms is reported as -3003, and since that
                    // code differs from -3052 the reportError debounce does not hold it back.
                    if (SystemClock.elapsedRealtime() - lastEventTime < 50L) {
                        // Right after an end-of-stream event: do not report
                        AntsLog.d(TAG, "process end stream, ignore");
                        return;
                    }
                    reportError("", -3003);
                    break;
                case EVENT_CONNECTED:
                    connected = true;
                    AntsLog.d(TAG, "connected notify");
                    // connected was just set on the line above, so this check comes down to the
                    // listener being non-null; on success the IO control sender thread is started
                    // if none is running.
                    if (DalraBex.this.connected && cameraListener != null) {
                        AntsLog.d(TAG, "notify DalraBex receiveConnectedSuccess");
                        cameraListener.receiveConnectSuccess();
                        startIoctrlThread();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private boolean audioThreadRunning = false;
    private long lastEventTime;

    private MobileAEC echoCanceller = MobileAEC.getInstance(MobileAEC.AggressiveMode.MEDIUM);
    private AudioEngine audioProcessor;
    private AudioThreadBase audioThread;
    private AudioRecordUtil audioRecordUtil;
    private int audioSource = 0;

    private SendIoctrlThread ioctrlThread;
    private SendAudioThread sendAudioThread;
    private SendIoctrlThread prevIoctrlThread;

    /**
     * Constructor.
     *
     * @param productId  Product identifier
     * @param deviceName Device name
     * @param xp2pInfo   XP2P info string
     * @param lanAddress Empty for LAN mode
     */
    public DalraBex(String productId, String deviceName, String xp2pInfo, String lanAddress) {
        // Builds the uid that keys every XP2P call: productId alone when lanAddress is empty,
        // otherwise productId/deviceName, so "p1" and "cam" give "p1/cam". The callback and a
        // 16000 Hz AudioRecordUtil are set up only when productId is non-empty; otherwise
        // audioRecordUtil stays null and connect later skips connecting.
        if ("".equals(lanAddress)) {
            // LAN mode: use productId as both uid and deviceName
            this.uid = productId;
            this.productId = productId;
            this.deviceName = productId;
        } else {
            this.uid = productId + "/" + deviceName;
            this.productId = productId;
            this.deviceName = deviceName;
        }

        AntsLog.d(TAG, "uid =  " + uid + " productId = " + productId + " deviceName = " + deviceName);
        this.xp2pInfo = xp2pInfo;
        this.lanAddress = lanAddress;

        if (!TextUtils.isEmpty(productId)) {
            XP2PClient.getInstance().registerCallback(uid, xp2pCallback);
            audioRecordUtil = new AudioRecordUtil(uid, 16000);
        }
    }

    /**
     * Report an error to the register listener, debounced by state + time.
     */
    private synchronized void reportError(String msg, int errorCode) {
        // Forwards msg and errorCode unless no register listener is set or the same code was
        // forwarded within the last 500 ms. Example: -3003 at t=0 is sent, -3003 again at t=300 is
        // dropped and at t=600 is sent, while -3100 at t=300 goes out at once because the code
        // differs. Dropped calls do not update the stored pair, and the method is synchronized so
        // concurrent callers read and write that pair consistently.
        long now = System.currentTimeMillis();
        if (registerListener != null && (lastErrorState != errorCode || now - lastErrorTime > 500L)) {
            AntsLog.e(TAG, "send error step = " + msg + " state = " + errorCode);
            registerListener.receiveErrorState(msg, errorCode);
            lastErrorTime = now;
            lastErrorState = errorCode;
        }
    }

    private void handleIoctrlData(byte[] data, int len) {
        // Parses a decoded reply whose first 40 bytes form the IO control head; the payload size
        // is len minus 40 minus the head's extension size, so len 100 with exHeaderSize 8 gives 52
        // bytes copied from offset 40. A reply shorter than its headers gives a negative size and
        // is dropped with a log line. Called from SendIoctrlThread for messages that wait for a
        // response.
        lastIoctrlHead = TNPIOCtrlHead.parse(data, this.useEncryption);
        int dataSize = (len - 40) - lastIoctrlHead.exHeaderSize;
        if (dataSize < 0) {
            AntsLog.d(TAG, " receive command type dataSize is negative:" + dataSize);
            return;
        }

        byte[] payload = new byte[dataSize];
        System.arraycopy(data, 40, payload, 0, dataSize);
        AntsLog.d(TAG,
                "PPPP_Read IOCTRL, bufferSize:" + len + ", dataSize:" + dataSize + ", head.cmdNum:"
                        + lastIoctrlHead.commandNumber + ", head.extSize:" + lastIoctrlHead.exHeaderSize
                        + ", head.dataSize:" + lastIoctrlHead.dataSize + ", head.auth:"
                        + lastIoctrlHead.authResult + ", recv(, 0x"
                        + Integer.toHexString(0xffff & lastIoctrlHead.commandType) + ", "
                        + AntsUtil.getHex(payload, len - 40) + ")");

        // Routing by authResult: 0 delivers the payload to the register listener, except command
        // type 9033 which reports the kick as -3101 when its reason is 1 and -3100 otherwise; 1 or
        // 2 reports -20009, 4 reports -9000, and any other value is ignored.
        if (lastIoctrlHead.authResult == 0) {
            if (lastIoctrlHead.commandType == 9033) {
                // Kicked off by the device
                AVIOCTRLDEFs.SMsgAUIoctrlTNPIpcamKickResp kickResp =
                        AVIOCTRLDEFs.SMsgAUIoctrlTNPIpcamKickResp.parse(payload, this.useEncryption);
                AntsLog.d(TAG, "kick off by device command, reason:" + kickResp.reason);
                if (kickResp.reason == 1) {
                    reportError("", -3101);
                } else {
                    reportError("", -3100);
                }
            } else if (registerListener != null) {
                registerListener.receiveIOCtrlData(lastIoctrlHead.commandType, payload);
            }
        } else if (lastIoctrlHead.authResult == 1 || lastIoctrlHead.authResult == 2) {
            reportError("", -20009);
        } else if (lastIoctrlHead.authResult == 4) {
            reportError("", -9000);
        }
    }

    private void startIoctrlThread() {
        // A new SendIoctrlThread is created only when there is none or the current one has left
        // its loop, so a later connect notification reuses a thread that is still running.
        if (ioctrlThread == null || !ioctrlThread.isRunning()) {
            ioctrlThread = new SendIoctrlThread();
            ioctrlThread.start();
        }
    }

    public synchronized void clearRegisterListener() {
        this.registerListener = null;
    }

    // ===================================================================
    // Audio capture variants
    // ===================================================================

    /**
     * Simple capture using AudioRecordUtil.
     */
    public void startRecording2(int source) {
        // Opens the XP2P send channel for channel 0, records the source for the recording threads
        // and empties audioFrameQueue so frames left from an earlier session are not sent;
        // audioRecordUtil then does the capture. stopRecording undoes the channel and the capture.
        XP2P.runSendService(uid, "channel=0", true);
        this.audioSource = source;
        audioFrameQueue.clear();
        audioRecordUtil.start();
    }

    // ===================================================================
    // Command sending
    // ===================================================================

    /**
     * Send binary IO control data through the command queue.
     */
    public void sendIoctrlData(int reqId, byte[] data) {
        // Wraps reqId and data in a P2PMessage and queues it; it is only sent once
        // SendIoctrlThread is running and streaming is set.
        enqueueMessage(new P2PMessage(reqId, data));
    }

    public void setCameraListener(AntsCameraListener listener) {
        this.cameraListener = listener;
        AntsLog.d(TAG, "setAntsCameraListener " + (listener == null ? "" : listener.toString()));
    }

    /**
     * Disconnect and wait until the connection is down. Polls up to 20 times at 100ms intervals.
     *
     * @param callback invoked with empty string once disconnected, or 0 on timeout
     */
    public void waitConnected(CameraCommandHelper.OnCommandResponse<String> callback) {
        // Tears the connection down first, then polls connected up to 20 times, 100 ms apart,
        // about two seconds in all, blocking the calling thread meanwhile. Since disconnect clears
        // connected itself, the first check succeeds unless an EVENT_CONNECTED callback sets the
        // flag again before it.
        disconnect();

        int retries = 20;
        while (retries > 0) {
            if (!connected) {
                if (callback != null) {
                    callback.onResult("");
                }
                return;
            }

            // Still connected -- sleep and retry
            retries--;
            try {
                Thread.sleep(100L);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (callback != null) {
            callback.onError(0);
        }
    }

    public void setRegisterListener(IRegisterCameraListener listener) {
        this.registerListener = listener;
    }

    public void enqueueMessage(P2PMessage msg) {
        // Logs the request id and payload as hex before queuing; msg.data must be non-null here
        // because its length is read for the log line.
        AntsLog.d(TAG,
                "sendIOCtrl add p2pMessage to queue, , 0x" + Integer.toHexString(msg.reqId) + ", "
                        + AntsUtil.getHex(msg.data, msg.data.length) + ")");
        messageQueue.add(msg);
    }

    /**
     * Enqueue a raw command string (not binary).
     */
    public void enqueueCommand(P2PMessage msg, String cmd) {
        // Stores the command text as bytes in msg.data and sets useCmd, so SendIoctrlThread posts
        // the text as it is instead of the Base64 TNP packet, and hands a non-empty reply to the
        // register listener under msg.resId.
        AntsLog.d(TAG, "sendIOCtrl cmd add p2pMessage to queue, , 0x" + Integer.toHexString(msg.reqId) + ", " + cmd + ")");
        msg.data = cmd.getBytes();
        msg.useCmd = true;
        messageQueue.add(msg);
    }

    /**
     * Update device information and optionally reconnect.
     */
    public void updateDevice(String productId, String deviceName, String xp2pInfo, boolean needReconnect) {
        AntsLog.d(TAG, "old xp2pInfo " + this.xp2pInfo + " new xp2pInfo " + xp2pInfo);

        // Always rebuilds uid as productId/deviceName, without the constructor's LAN branch, then
        // registers the callback and a new AudioRecordUtil under that uid. A first or changed
        // xp2pInfo is stored and, with needReconnect, reported as -3051 through reportError; this
        // method does not reconnect by itself, and an unchanged xp2pInfo changes nothing beyond
        // the re-registration.
        this.uid = productId + "/" + deviceName;
        this.productId = productId;
        this.deviceName = deviceName;
        XP2PClient.getInstance().registerCallback(uid, xp2pCallback);
        audioRecordUtil = new AudioRecordUtil(uid, 16000);

        if (this.xp2pInfo == null || !this.xp2pInfo.equals(xp2pInfo)) {
            this.xp2pInfo = xp2pInfo;
            if (needReconnect) {
                AntsLog.d(TAG, "update xp2pInfo and retry");
                reportError("", -3051);
            } else {
                AntsLog.d(TAG, "update xp2pInfo, ignore retry");
            }
        } else {
            AntsLog.d(TAG, "same xp2pInfo, ignore");
        }
    }

    public void setAudioMuted(boolean muted) {
    }

    /**
     * Connect to the device. Retries up to 3 times if not already connected.
     */
    public synchronized void connect() {
        // Synchronized so concurrent callers do not interleave service starts. Each attempt stops
        // any service for uid before starting a new one, until a start returns 0 or three attempts
        // are used; an empty lanAddress uses the LAN start with the port string 34567, otherwise
        // the xp2pInfo start. connected is never set here, so outside LAN mode success is
        // signalled later by EVENT_CONNECTED in xp2pEventNotify.
        if (!connected) {
            AntsLog.d(TAG, "not connected, start connect");
            if (TextUtils.isEmpty(productId)) {
                AntsLog.d(TAG, "miss tx info, skip connect");
            } else {
                boolean success = false;
                int attempt = 0;
                // Example: results -1, -1, 0 end the loop on the third attempt with success; three
                // non-zero results end it without any error report, leaving only the log lines.
                while (!success && attempt < 3) {
                    XP2P.stopService(uid);
                    int result;
                    if ("".equals(lanAddress)) {
                        result = XP2P.startLanService(uid, uid, uid, "", "34567");
                    } else {
                        result = XP2P.startServiceWithXp2pInfo(uid, productId, deviceName, xp2pInfo);
                    }
                    AntsLog.d(TAG,
                            "connect uid = " + uid + "productId = " + productId + " deviceName = "
                                    + deviceName + " result = " + result);
                    success = result == 0;
                    attempt++;
                }
            }
        } else {
            AntsLog.d(TAG, "already connected, skip");
        }

        // LAN mode or already-connected path: notify immediately
        if (("".equals(lanAddress) || connected) && cameraListener != null) {
            AntsLog.d(TAG, "connect DalraBex receiveConnectedSuccess");
            cameraListener.receiveConnectSuccess();
            startIoctrlThread();
        }
    }

    public void startSending() {
        // Lets SendIoctrlThread and SendAudioThread take session 0 and start sending; until then
        // queued commands and frames stay in their queues.
        this.streaming = true;
    }

    public void stopSending() {
        this.streaming = false;
    }

    /**
     * Query the device status asynchronously.
     * Emits the status reported by the device, or 1 when it cannot be read.
     */
    public Observable<Integer> getDeviceStatus() {
        // Posts deviceStateCommand synchronously on an io scheduler thread and emits one value on
        // the main thread: the status field of the first JSON object in the reply, or 1 when the
        // reply is empty, is not a JSON array or lacks the field. Status 0 is logged as a real
        // connection and anything else as an error before being passed on unchanged, and each
        // subscription posts the command again.
        return Observable.create((ObservableOnSubscribe<Integer>) emitter -> {
            byte[] cmd = deviceStateCommand.getBytes();
            String result = XP2P.postCommandRequestSync(uid, cmd, cmd.length, timeoutMs);
            int status = 1;
            try {
                AntsLog.d(TAG, "get device state result = " + result);
                if (!TextUtils.isEmpty(result)) {
                    // Parse first element of the device state array
                    JSONArray arr = new JSONArray(result);
                    JSONObject obj = arr.getJSONObject(0);
                    status = obj.optInt("status", 1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            AntsLog.d(TAG, "get device state data = " + status);
            emitter.onNext(status);
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(status -> {
                    if (status != 0) {
                        AntsLog.e(TAG, "get device info error " + status);
                    } else {
                        AntsLog.e(TAG, "really connect ");
                    }
                    return status;
                });
    }

    public void sendStartVideo() {
        // Queues request id 768 with an eight-byte zero payload; sendStopVideo and sendStandby
        // below follow the same pattern with 769 and 767.
        sendIoctrlData(768, new byte[8]);
    }

    public void sendStopVideo() {
        sendIoctrlData(769, new byte[8]);
    }

    public void sendStandby() {
        sendIoctrlData(767, new byte[8]);
    }

    public void onResume() {
    }

    public boolean isConnected() {
        return this.connected;
    }

    public void onPause() {
    }

    /**
     * Disconnect and clean up all threads, queues, and connections.
     */
    public void disconnect() {
        // Clears pending commands, stops the IO control thread while keeping a reference to it in
        // prevIoctrlThread, then stops the send service and the peer service and clears both
        // flags. SendAudioThread is not stopped here, while the recording loops end once streaming
        // is false.
        AntsLog.d(TAG, "disconnect");
        messageQueue.clear();

        if (ioctrlThread != null) {
            prevIoctrlThread = ioctrlThread;
            ioctrlThread.stopThread();
            ioctrlThread = null;
        }

        XP2P.stopSendService(uid, null);
        XP2P.stopService(uid);
        this.connected = false;
        this.streaming = false;
    }

    /**
     * Stop audio recording.
     */
    public void stopRecording() {
        // Closes the send channel opened by startRecording2 and stops the AudioRecordUtil capture.
        XP2P.stopSendService(uid, null);
        audioRecordUtil.stop();
    }

    // ===================================================================
    // Inner classes
    // ===================================================================

    /**
     * Data class for an audio frame pending transmission.
     */
    private class AudioFrame {
        /**
         * length is the number of payload bytes to send, which can be smaller than the payload
         * array, as with the fixed 320-byte buffer in G726RecordThread; every recording thread
         * here sets type to 1.
         */
        TNPFrameHead header;
        byte[] payload;
        byte type;
        int length;
    }

    /**
     * Thread that polls message queue and sends IO control commands.
     */
    private class SendIoctrlThread extends Thread {
        /**
         * Prefix for the Base64 TNP packet that sendMessage posts for messages without useCmd.
         */
        private static final String USER_DEFINE_PREFIX = "action=user_define&channel=0&cmd=";

        private volatile boolean running = false;
        volatile boolean started;
        /**
         * Starts at -1 and becomes 0 the first time run sees streaming; stopThread sets it back to
         * -1, and sendMessage then drops the current message and the whole queue.
         */
        private volatile int session = -1;
        private boolean sendPending = false;
        /**
         * Incremented before each packet, so the first command carries 1; as a short it wraps to
         * -32768 after 32767 commands.
         */
        private short commandNumber = 0;

        private void sendMessage(P2PMessage msg) {
            // Builds a TNP packet: the 40-byte IO control head at offset 0 and the payload after
            // the head and its extension, in an array sized by a TNPHead built with extension size
            // plus 40 plus payload length. Example: an 8-byte payload with exHeaderSize 0 gives a
            // TNPHead built with 48. The packet is Base64-encoded behind USER_DEFINE_PREFIX; the
            // head is built even for useCmd messages, though that path posts msg.data unchanged.
            if (msg == null || msg.data == null) {
                return;
            }

            TNPIOCtrlHead head = new TNPIOCtrlHead((short) msg.reqId, ++commandNumber,
                    (short) msg.data.length, "", "", -1, useEncryption);
            TNPHead tnpHead = new TNPHead(protocolVersion, (byte) 3,
                    head.exHeaderSize + 40 + msg.data.length, useEncryption);

            int totalSize = tnpHead.dataSize;
            byte[] packet = new byte[totalSize];
            System.arraycopy(head.toByteArray(), 0, packet, 0, 40);
            System.arraycopy(msg.data, 0, packet, head.exHeaderSize + 40, msg.data.length);

            String cmd = USER_DEFINE_PREFIX + new String(Base64.encode(packet));
            AntsLog.d(TAG, "send value = " + AntsUtil.getHex(packet, totalSize));

            // In the run loop session is at least 0 whenever a message is taken, so a negative
            // value here means stopThread ran meanwhile; the queue is then cleared instead of
            // being left for a later thread.
            if (session < 0) {
                AntsLog.e(TAG, "session id invalid, skip send IO command " + session);
                messageQueue.clear();
                return;
            }

            AntsLog.d(TAG, "send content = " + cmd);
            String syncResult;

            if (msg.useCmd) {
                // Raw command path
                syncResult = XP2P.postCommandRequestSync(uid, msg.data, msg.data.length, timeoutMs);
                AntsLog.d(TAG, "" + Integer.toHexString(msg.resId) + " sync result = " + syncResult);
                if (!TextUtils.isEmpty(syncResult) && registerListener != null) {
                    registerListener.receiveIOCtrlData(msg.resId, syncResult.getBytes());
                }
            } else if (msg.needWaitResponse) {
                // Sync request-response path
                syncResult = XP2P.postCommandRequestSync(uid, cmd.getBytes(), cmd.getBytes().length, timeoutMs);
                AntsLog.d(TAG, "" + Integer.toHexString(msg.resId) + " sync result = " + syncResult);
                if (!TextUtils.isEmpty(syncResult)) {
                    try {
                        byte[] decoded = Base64.decode(syncResult);
                        handleIoctrlData(decoded, decoded.length);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // Response is only logged
                syncResult = XP2P.postCommandRequestSync(uid, cmd.getBytes(), cmd.getBytes().length, timeoutMs);
                AntsLog.d(TAG, "" + Integer.toHexString(msg.resId) + "async result = " + syncResult);
            }

            if (TextUtils.isEmpty(syncResult)) {
                AntsLog.e(TAG, "*************************** response is null **********************************");
            }

            AntsLog.d(TAG, "PPPP_Write IOCTRL, ret:, cmdNum:" + head.commandNumber + ""
                    + head.exHeaderSize + ", send(" + session + ""
                    + Integer.toHexString(msg.reqId) + ", "
                    + (msg.useCmd ? new String(msg.data) : AntsUtil.getHex(msg.data, msg.data.length)) + ")");
        }

        public boolean isRunning() {
            return running;
        }

        public void stopThread() {
            // Clears running and interrupts a pending sleep so run exits at its next loop check;
            // resetting session also makes an in-progress sendMessage drop its message and the
            // queue.
            this.running = false;
            interrupt();
            session = -1;
        }

        @Override
        public void run() {
            AntsLog.d(TAG, "ThreadSendIOCtrl start");
            this.started = false;
            this.running = true;

            while (this.running) {
                if (session < 0 && streaming) {
                    session = 0;
                } else if (session < 0) {
                    try {
                        Thread.sleep(100L);
                    } catch (InterruptedException e) {
                        // ignore
                    }
                    continue;
                }

                // A message is taken only while streaming holds; if streaming drops after session
                // became 0, messages stay queued until it is set again.
                if (!messageQueue.isEmpty() && session >= 0 && streaming) {
                    P2PMessage msg = messageQueue.poll();
                    sendMessage(msg);
                } else {
                    // Idle polling
                    try {
                        Thread.sleep(50L);
                    } catch (InterruptedException e) {
                        // ignore
                    }
                }
            }

            AntsLog.d(TAG, "ThreadSendIOCtrl stop");
            this.running = false;
            this.started = true;
        }
    }

    /**
     * Thread that sends audio frames from the audio queue.
     */
    private class SendAudioThread extends Thread {
        private volatile boolean running = false;
        /**
         * Same session scheme as SendIoctrlThread: -1 until streaming is first seen, then 0 until
         * stopSending resets it.
         */
        private volatile int session = -1;
        volatile boolean sendStarted = false;

        public boolean isRunning() {
            return running;
        }

        public void stopSending() {
            // Besides clearing running and session, wakes the thread if it is waiting on lock for
            // frames, so it can see running is false and exit.
            this.running = false;
            interrupt();
            session = -1;

            synchronized (lock) {
                try {
                    AntsLog.e(TAG, " start notify send audio");
                    lock.notifyAll();
                    AntsLog.e(TAG, " finish notify send audio");
                } catch (Exception e) {
                    AntsLog.e(TAG, "notify send audio failed " + e.toString());
                }
            }
        }

        @Override
        public void run() {
            AntsLog.d(TAG, "ThreadSendAudio start");
            this.running = true;
            this.sendStarted = false;

            while (this.running) {
                if (session < 0) {
                    if (streaming) {
                        session = 0;
                    } else {
                        try {
                            Thread.sleep(100L);
                        } catch (InterruptedException e) {
                            // ignore
                        }
                        continue;
                    }
                }

                if (audioFrameQueue.size() > 0) {
                    AudioFrame frame;
                    synchronized (lock) {
                        // Polling under lock can still return null when the queue was drained in
                        // the meantime, which simply restarts the loop.
                        frame = audioFrameQueue.poll();
                    }
                    if (frame == null) {
                        continue;
                    }

                    TNPHead head = new TNPHead(protocolVersion, (byte) 2,
                            frame.length + 24, useEncryption);
                    TNPFrameHead frameHead = frame.header;
                    int totalSize = frame.length + 32;
                    byte[] packet = new byte[totalSize];

                    if (protocolVersion >= 2) {
                        AntsUtil.encryptAudioFrame(frame.payload, null);
                    }
                    System.arraycopy(head.toByteArray(), 0, packet, 0, 8);
                    System.arraycopy(frameHead.toByteArray(), 0, packet, 8, 24);
                    System.arraycopy(frame.payload, 0, packet, 32, frame.length);

                    if (session >= 0) {
                        XP2P.dataSend(uid, packet, totalSize);
                        AntsLog.d(TAG, "PPPP_Write AVDATA, ret:, session:" + session + ", recordSize:"
                                + frame.length + ", time:" + frameHead.timestamp + ", info:"
                                + AntsUtil.getHex(frameHead.toByteArray(), 24) + " , currentTime "
                                + System.currentTimeMillis());
                    } else {
                        AntsLog.e(TAG, "invalid session, skip " + session);
                    }
                } else {
                    // Wait for new audio data
                    synchronized (lock) {
                        try {
                            lock.wait();
                        } catch (InterruptedException e) {
                            // ignore
                        }
                    }
                }
            }

            AntsLog.d(TAG, "ThreadSendAudio stop");
            this.running = false;
            this.sendStarted = true;
        }
    }

    // ===================================================================
    // Audio recording thread variants
    // ===================================================================

    /**
     * Base class for audio recording threads.
     */
    private class AudioThreadBase extends Thread {
        /**
         * Stop flag for the recording subclasses, whose loops run only while this and streaming
         * are both true. Each subclass first checks the shared audioThreadRunning: a thread that
         * finds it set logs and returns without recording.
         */
        volatile boolean running = false;

        public void stopRunning() {
            this.running = false;
        }
    }

    /**
     * G726 audio recording -- encodes 8 kHz PCM to G726.
     */
    private class G726RecordThread extends AudioThreadBase {
        private int sampleRate = 8000;
        private long frameIndex = 1;
        private AudioRecord recorder;

        public G726RecordThread() {
        }

        @Override
        public void run() {
            if (audioThreadRunning) {
                AntsLog.i(TAG, "=== got multi m_bOnlyAliveThreadRecordAudio=" + audioThreadRunning);
            } else {
                AntsLog.d(TAG, "ThreadRecordAudioG726 run");
                audioThreadRunning = true;
                this.running = true;

                EncG726.g726_enc_state_create((byte) 0, (byte) 2);
                long[] g726Length = new long[1];
                byte[] mic8k = new byte[640];
                byte[] aecOut = new byte[1280];

                int minBufSize = 8192;
                try {
                    // The AudioRecord arguments are Android constants: source 1 is MIC, 16 is
                    // CHANNEL_IN_MONO and 2 is ENCODING_PCM_16BIT, and getState 1 below is
                    // STATE_INITIALIZED. A constructor failure is only printed, leaving recorder
                    // null and skipping the loop.
                    recorder = new AudioRecord(1, sampleRate, 16, 2, minBufSize);
                    recorder.startRecording();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (recorder != null && recorder.getState() == 1) {
                    while (this.running && streaming) {
                        int bufferRead = recorder.read(mic8k, 0, 640);
                        if (bufferRead <= 0) break;

                        int aecLen = AudioProcOut.Process(mic8k, bufferRead, aecOut, 2.0f);
                        byte[] g726Data = new byte[320];
                        if (bufferRead > 0) {
                            EncG726.g726_encode(aecOut, aecLen, g726Data, g726Length);
                            AntsLog.d("record", "bufferRead=" + bufferRead + ", endcodePCMLength=" + g726Length[0]);
                        }

                        // Each frame's timestamp is derived from its 1-based index, which is set
                        // back to 1 when the thread ends, so a new recording restarts timing from
                        // the first frame.
                        long creationTime = AVIOCTRLDEFs.SFrameInfo.createAudioTimestamp(frameIndex);
                        ++frameIndex;
                        TNPFrameHead audioHeader = new TNPFrameHead((short) 138, (byte) 2,
                                (byte) 0, (byte) 0, (int) creationTime, useEncryption);

                        AudioFrame frame = new AudioFrame();
                        frame.header = audioHeader;
                        frame.payload = g726Data;
                        frame.length = (int) g726Length[0];
                        frame.type = 1;

                        synchronized (lock) {
                            audioFrameQueue.add(frame);
                            lock.notifyAll();
                        }
                    }

                    EncG726.g726_enc_state_destroy();
                    if (recorder != null) {
                        try {
                            recorder.stop();
                            recorder.release();
                            recorder = null;
                        } catch (Exception e) {
                            // ignore
                        }
                    }
                    frameIndex = 1;
                    audioThreadRunning = false;
                } else {
                    frameIndex = 1;
                }
            }
        }
    }

    /**
     * AAC audio recording (non-AEC).
     */
    private class AacRecordThread extends AudioThreadBase {
        private int sampleRate = 16000;
        private int bitrate = 32000;
        private long frameIndex = 1;
        private AudioRecord recorder;

        public AacRecordThread() {
        }

        @Override
        public void run() {
            if (audioThreadRunning) {
                AntsLog.i(TAG, "=== got multi m_bOnlyAliveThreadRecordAudio=" + audioThreadRunning);
            } else {
                AntsLog.d(TAG, "ThreadRecordAudioAAC run");
                audioThreadRunning = true;
                this.running = true;

                byte[] mic16k = new byte[2048];
                VoAACEncoder encoder = new VoAACEncoder();
                encoder.Init(sampleRate, bitrate, (short) 1, (short) 1);

                int minBufSize = AudioRecord.getMinBufferSize(sampleRate, 16, 2);
                if (minBufSize < 2048) {
                    minBufSize = 2048;
                }

                try {
                    recorder = new AudioRecord(1, sampleRate, 16, 2, minBufSize);
                    recorder.startRecording();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (recorder != null && recorder.getState() == 1) {
                    while (this.running && streaming) {
                        int bufferRead = recorder.read(mic16k, 0, 2048);
                        if (bufferRead <= 0) break;

                        byte[] aacData = encoder.Enc(mic16k);
                        if (aacData != null) {
                            long creationTime = AVIOCTRLDEFs.SFrameInfo.createAudioTimestamp(frameIndex);
                            ++frameIndex;
                            TNPFrameHead audioHeader = new TNPFrameHead((short) 138, (byte) 2,
                                    (byte) 0, (byte) 0, (int) creationTime, useEncryption);

                            AudioFrame frame = new AudioFrame();
                            frame.header = audioHeader;
                            frame.payload = aacData;
                            frame.length = aacData.length;
                            frame.type = 1;

                            synchronized (lock) {
                                audioFrameQueue.add(frame);
                                lock.notifyAll();
                            }
                        }
                    }

                    encoder.Uninit();
                    if (recorder != null) {
                        try {
                            recorder.stop();
                            recorder.release();
                            recorder = null;
                        } catch (Exception e) {
                            // ignore
                        }
                    }
                    frameIndex = 1;
                    audioThreadRunning = false;
                } else {
                    frameIndex = 1;
                }
            }
        }
    }

    /**
     * AAC audio recording with Acoustic Echo Cancellation (AEC).
     */
    private class AecRecordThread extends AudioThreadBase {
        private int sampleRate = 16000;
        private int bitrate = 32000;
        private long frameIndex = 1;
        private ByteRingBuffer2 ringBuffer = null;
        private AudioRecord recorder;
        private MobileAEC echoCanceller;

        public AecRecordThread(MobileAEC aec) {
            // Resets the shared MobileAEC instance so echo state from an earlier recording is not
            // carried into this one.
            this.echoCanceller = aec;
            this.echoCanceller.reset();
        }

        private double computeDbLogged(short[] audio, int length) {
            // Mean square power in decibels, 10 times log10 of the sum of squares over length,
            // logged before returning; samples that are all 100 give a mean square of 10000 and 40
            // dB. All-zero input gives negative infinity and length 0 gives NaN; computePower
            // below is the same without the log line.
            long sum = 0L;
            int i = 0;
            while (i < length) {
                // Each square is computed in int, which holds even (-32768) squared.
                sum += (long) (audio[i] * audio[i]);
                i++;
            }
            double val = sum;
            double db = Math.log10(val / length) * 10.0;
            AntsLog.d(TAG, "" + db);
            return db;
        }

        public double computePower(short[] audio, int length) {
            long sum = 0L;
            int i = 0;
            while (i < length) {
                sum += (long) (audio[i] * audio[i]);
                i++;
            }
            double val = sum;
            return Math.log10(val / length) * 10.0;
        }

        @Override
        public void stopRunning() {
            // Also clears the static MobileAEC.mRecordFlag that run sets once the recorder is
            // initialised.
            super.stopRunning();
            if (echoCanceller != null) {
                MobileAEC.mRecordFlag = false;
            }
        }

        public void applyGain(short[] audio, int length, float gain) {
            // Scales the first length samples in place by gain, narrowing each product back to
            // short by the cast; a gain of exactly 1.0 returns without touching them.
            if (gain == 1.0f) return;
            for (int i = 0; i < length; i++) {
                audio[i] = (short) (audio[i] * gain);
                if (audio[i] < -32768) {
                    audio[i] = -32768;
                }
                if (audio[i] > 32767) {
                    audio[i] = 32767;
                }
            }
        }

        @Override
        public void run() {
            if (audioThreadRunning) {
                AntsLog.i(TAG, "=== got multi m_bOnlyAliveThreadRecordAudio=" + audioThreadRunning);
            } else {
                AntsLog.d(TAG, "ThreadRecordAudioAACAEC run");
                audioThreadRunning = true;
                this.running = true;

                byte[] mic16k = new byte[320];
                short[] aecIn = new short[160];
                short[] aecOut = new short[160];
                byte[] ringBufOut = new byte[2048];
                byte[] aacOut = new byte[320];
                byte[] header = new byte[4];
                // header[0] is later set to 4 for source 1 and 8 for source 2, and stays 0 for
                // source 0.
                header[0] = 0;

                VoAACEncoder encoder = new VoAACEncoder();
                encoder.Init(sampleRate, bitrate, (short) 1, (short) 1);

                MobileNS noiseSuppressor = new MobileNS();
                noiseSuppressor.init(sampleRate);
                noiseSuppressor.setPolicyMode(2);

                MobileVAD vad = new MobileVAD();
                vad.init();
                vad.setPolicyMode(1);

                com.syvolin.camera.sdk.AudioUtil.RecordMobileAGCInt(new MobileAGC(), sampleRate, "DEFAULT");
                short delayVal = AudioUtil.getDelay("DEFAULT");

                ringBuffer = new ByteRingBuffer2();
                int minBufSize = AudioRecord.getMinBufferSize(sampleRate, 16, 2);
                if (minBufSize < 320) {
                    minBufSize = 320;
                }

                // Select mic source: 0/1 = MIC, 2 = VOICE_COMMUNICATION
                if (audioSource == 1 || audioSource == 0) {
                    recorder = new AudioRecord(1, sampleRate, 16, 2, minBufSize);
                } else if (audioSource == 2) {
                    recorder = new AudioRecord(7, sampleRate, 16, 2, minBufSize);
                }

                // Any audioSource other than 0, 1 or 2 leaves recorder null, so nothing is
                // recorded and only the frame index is reset.
                if (recorder != null) {
                    recorder.startRecording();
                }

                if (recorder != null && recorder.getState() == 1) {
                    MobileAEC.mRecordFlag = true;
                    int badReads = 0;

                    while (this.running && streaming) {
                        // While MobileAEC.mPlayerFlag is false the thread idles in 10 ms steps and
                        // arms badReads to 16, so once the flag turns true sixteen chunks, about
                        // 160 ms of audio, are read and discarded before processing resumes; a
                        // failed read ends the discarding early.
                        if (!MobileAEC.mPlayerFlag) {
                            try {
                                Thread.sleep(10L);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            badReads = 16;
                        } else {
                            int bufferRead;
                            if (badReads > 0) {
                                while (badReads > 0) {
                                    --badReads;
                                    bufferRead = recorder.read(mic16k, 0, 320);
                                    AntsLog.e(TAG, "Packetoffset bufferSize is " + bufferRead);
                                    if (bufferRead <= 0) {
                                        break;
                                    }
                                }
                            }

                            bufferRead = recorder.read(mic16k, 0, 320);
                            AntsLog.e(TAG, "Packetoffset bufferSize is " + bufferRead);
                            if (bufferRead <= 0) {
                                break;
                            }

                            if (audioSource == 1) {
                                header[0] = 4;
                            } else if (audioSource == 2) {
                                header[0] = 8;
                            }

                            if (audioSource == 1 || audioSource == 2) {
                                try {
                                    com.syvolin.camera.sdk.AudioUtil.AmplifyPCMData(mic16k);
                                    // Converts the 320 bytes into 160 little-endian shorts for the
                                    // echo canceller and back afterwards; if anything here throws,
                                    // aacOut keeps the previous chunk's samples.
                                    ByteBuffer.wrap(mic16k)
                                            .order(ByteOrder.LITTLE_ENDIAN)
                                            .asShortBuffer()
                                            .get(aecIn);
                                    this.echoCanceller.echoCancellation(aecIn, null, aecOut, (short) 160, delayVal);
                                    ByteBuffer.wrap(aacOut)
                                            .order(ByteOrder.LITTLE_ENDIAN)
                                            .asShortBuffer()
                                            .put(aecOut);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else if (audioSource == 0) {
                                System.arraycopy(mic16k, 0, aacOut, 0, 320);
                            }

                            ringBuffer.write2(aacOut, 0, 320);
                            // Example: 320-byte chunks reach 2240 bytes on the seventh write, so
                            // 2048 bytes are encoded and 192 carry over into the next block.
                            if (ringBuffer.getUsed() >= 2048) {
                                ringBuffer.read2(ringBufOut, 0, 2048);
                                byte[] aacData = encoder.Enc(ringBufOut);

                                if (aacData != null) {
                                    byte[] packet = new byte[aacData.length + 4];
                                    System.arraycopy(header, 0, packet, 0, 4);
                                    System.arraycopy(aacData, 0, packet, 4, aacData.length);
                                    long creationTime = AVIOCTRLDEFs.SFrameInfo.createAudioTimestamp(frameIndex);
                                    ++frameIndex;
                                    TNPFrameHead audioHeader = new TNPFrameHead((short) 138, (byte) 2,
                                            (byte) 0, (byte) 0, (int) creationTime, useEncryption);

                                    AudioFrame frame = new AudioFrame();
                                    frame.header = audioHeader;
                                    frame.payload = aacData;
                                    frame.length = aacData.length;
                                    frame.type = 1;

                                    synchronized (lock) {
                                        AntsLog.e(TAG, "nDecode mRecordAudioQueue " + System.currentTimeMillis());
                                        audioFrameQueue.add(frame);
                                        lock.notifyAll();
                                    }
                                }
                            }
                        }
                    }

                    encoder.Uninit();
                    if (recorder != null) {
                        try {
                            recorder.stop();
                            recorder.release();
                            noiseSuppressor.close();
                            vad.close();
                            recorder = null;
                        } catch (Exception e) {
                            // ignore
                        }
                    }
                    frameIndex = 1;
                    audioThreadRunning = false;
                } else {
                    frameIndex = 1;
                }
            }
        }
    }

    /**
     * Audio thread that encodes 8k/16k PCM captured by the native audio processor.
     */
    private class AudioProcessThread extends AudioThreadBase {
        private int sampleRate = 16000;
        private int bitrate = 32000;
        private long frameIndex = 1;

        AudioProcessThread() {
            AntsLog.d(TAG, "mAudioProcess.start");
        }

        @Override
        public void stopRunning() {
            AntsLog.d(TAG, "mAudioProcess.stop");
            // The interrupt wakes a pending 10 ms sleep so the loop reaches its running check
            // promptly.
            interrupt();
            super.stopRunning();
        }

        @Override
        public void run() {
            if (audioProcessor == null) {
                return;
            }
            if (audioThreadRunning) {
                AntsLog.i(TAG, "=== got multi m_bOnlyAliveThreadRecordAudio=" + audioThreadRunning);
            } else {
                AntsLog.d(TAG, "ThreadRecordAudioAACAECMSTAR run");
                audioThreadRunning = true;
                this.running = true;

                byte[] aacOut = new byte[4];
                byte[] mic8k = new byte[1024];
                byte[] mic16k = new byte[2048];

                VoAACEncoder encoder = new VoAACEncoder();
                encoder.Init(sampleRate, bitrate, (short) 1, (short) 1);

                if (audioSource == 1) {
                    aacOut[0] = 4;
                } else if (audioSource == 2) {
                    aacOut[0] = 8;
                }

                if (registerListener != null) {
                    registerListener.receiveStopSpeakingStatus(0);
                }

                while (this.running && streaming) {
                    // While audioProcessor is null the loop waits in 10 ms steps without reading.
                    if (audioProcessor == null) {
                        try {
                            sleep(10L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Only before the first frame, index 1, is the processor's mic buffer
                        // reset.
                        if (frameIndex == 1L) {
                            audioProcessor.resetMicBuffer();
                        }

                        // At 16 kHz 2048 bytes are read directly; at 8 kHz up to 1024 bytes are
                        // read and upsampled to twice their byte count, so 1024 bytes fill all
                        // 2048 of mic16k. Any other rate ends the loop, and a negative read skips
                        // the round without encoding.
                        if (audioProcessor.sampleRate == 16000) {
                            int read = audioProcessor.readCapture(mic16k, 0, 2048);
                            AntsLog.d(TAG, "mAudioProcess iLens=" + read + " mAudioProcess.m_iSamples=" + audioProcessor.sampleRate);
                            if (read < 0) continue;
                        } else if (audioProcessor.sampleRate == 8000) {
                            int read = audioProcessor.readCapture(mic8k, 0, 1024);
                            AntsLog.d(TAG, "mAudioProcess iLens=" + read + " mAudioProcess.m_iSamples=" + audioProcessor.sampleRate);
                            if (read < 0) continue;

                            int outLen = read * 2;
                            try {
                                AudioEngine.upsampleInto(mic8k, 0, read, mic16k, 0, outLen);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            break;
                        }

                        byte[] aacData = encoder.Enc(mic16k);
                        if (aacData == null) continue;
                        byte[] packet = new byte[aacData.length + 4];
                        System.arraycopy(aacOut, 0, packet, 0, 4);
                        System.arraycopy(aacData, 0, packet, 4, aacData.length);

                        long creationTime = AVIOCTRLDEFs.SFrameInfo.createAudioTimestamp(frameIndex);
                        ++frameIndex;
                        TNPFrameHead audioHeader = new TNPFrameHead((short) 138, (byte) 2,
                                (byte) 0, (byte) 0, (int) creationTime, useEncryption);

                        AudioFrame frame = new AudioFrame();
                        frame.header = audioHeader;
                        frame.payload = packet;
                        frame.type = 1;
                        frame.length = packet.length;

                        synchronized (lock) {
                            audioFrameQueue.add(frame);
                            lock.notifyAll();
                        }
                    }
                }

                encoder.Uninit();
                frameIndex = 1L;
                audioThreadRunning = false;

                if (registerListener != null) {
                    registerListener.receiveStopSpeakingStatus(1);
                }
            }
        }
    }
}
