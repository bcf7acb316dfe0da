package com.syvolin.camera.sdk;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.syvolin.log.AntsLog;
import com.tutk.IOTC.AVFrame;
import com.tutk.IOTC.AVIOCTRLDEFs;

import java.util.Map;

import io.reactivex.Observable;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One camera connection as the app sees it: connect, play, listen, speak, and IOCTRL commands
 * through its CameraCommandHelper. Subclasses give the transport (AntsCameraTnp, AntsCameraTx);
 * this class keeps the play state, matches replies to the messages waiting for them, and hands
 * every event to the one AntsCameraListener on the main thread.
 * <p>
 * Play state (mCameraState): 0 init, 1 playing, 2 paused, 3 stopped.
 */
public abstract class AntsCamera implements IRegisterCameraListener {
    private static final String TAG = "AntsCamera";

    protected static final int CAMERA_STATE_INIT = 0;
    protected static final int CAMERA_STATE_PLAY = 1;
    protected static final int CAMERA_STATE_PAUSED = 2;
    protected static final int CAMERA_STATE_STOPPED = 3;

    /** How many times a connection may be tried again after a password or connect error. */
    private static final int MAX_RETRY = 3;

    /** Where a connection failed (step) and the transport's state code. */
    public static class ErrorState {
        public String step;
        public int state;

        public ErrorState(String step, int state) {
            this.step = step;
            this.state = state;
        }
    }

    /** How the current session reached the camera. */
    public static class SessionInfo {
        public int mode;
        public String modeDes = "P2P";
        public String typeDes;
        public String version;
        public int localNatType;
        public int remoteNatType;
        public int relayType;
    }

    /** What is known about the camera: its last device info and the settings read apart. */
    public static class CameraInfo {
        public AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp deviceInfo;
        public String firmwareVersion = "";
        public int whiteLightStatus = -1;
        public int recordQualityStatus = -1;
    }

    protected P2PDevice p2pDevice;
    protected volatile int mCameraState = CAMERA_STATE_INIT;
    /** Messages waiting for their reply, by reply code. */
    protected final Map<Integer, P2PMessage> mP2PMessages = new ConcurrentHashMap<>();

    protected final Handler mHandler = new Handler(Looper.getMainLooper());
    private final CameraCommandHelper commandHelper;
    private CameraInfo cameraInfo = new CameraInfo();
    protected final SessionInfo sessionInfo = new SessionInfo();
    private AntsCameraListener antsCameraListener;
    private volatile AVFrame lastAvFrame;
    /** Set when the camera has answered a play command: its next frame starts a new stream, reported as new. */
    private volatile boolean newStream;
    protected volatile int connectingProgress;
    protected volatile boolean mEnableListening = true;
    protected volatile boolean mIsListening;
    protected int resolutionType;
    protected long startPlayTime;
    /** Hours the camera's clock is ahead of UTC, sent with play requests. */
    protected int device2UtcOffsetHour;
    private int retryCount;
    private volatile boolean playRequested;

    static PasswordInvalidProcesser passwordInvalidProcesser;

    protected AntsCamera(P2PDevice device) {
        this.p2pDevice = device;
        this.commandHelper = new CameraCommandHelper(this);
        sessionInfo.typeDes = device.getTypeDes();
    }

    // ---- identity ----

    public String getUID() {
        return p2pDevice.uid;
    }

    public String getPassword() {
        return p2pDevice.pwd;
    }

    public boolean isSamePasswrod(String password) {
        return TextUtils.equals(p2pDevice.pwd, password);
    }

    public int getCameraType() {
        return p2pDevice.type;
    }

    public String getCameraTypeDes() {
        return p2pDevice.getTypeDes();
    }

    public String getDeviceModel() {
        return p2pDevice.model;
    }

    public CameraCommandHelper getCommandHelper() {
        return commandHelper;
    }

    public CameraInfo getCameraInfo() {
        return cameraInfo;
    }

    public SessionInfo getSessionInfo() {
        return sessionInfo;
    }

    public int getConnectingProgress() {
        return connectingProgress;
    }

    public AVFrame getLastAvFrame() {
        return lastAvFrame;
    }

    public void setDevice2UtcOffsetHour(int hours) {
        this.device2UtcOffsetHour = hours;
    }

    public void setResolutionType(int resolutionType) {
        this.resolutionType = resolutionType;
    }

    public void updateP2PDeviceInfo(P2PDevice device) {
        p2pDevice.p2pMode = device.p2pMode;
        p2pDevice.relayRatio = device.relayRatio;
        p2pDevice.netType = device.netType;
    }

    public void updateTnpConnectInfo(String tnpServerString, String tnpLicenseKey) {
        p2pDevice.tnpServerString = tnpServerString;
        p2pDevice.tnpLicenseKey = tnpLicenseKey;
    }

    public void updateXp2pInfo(String productId, String deviceName, String xp2pInfo, boolean needUpdate) {
        p2pDevice.productId = productId;
        p2pDevice.deviceName = deviceName;
        p2pDevice.xp2pInfo = xp2pInfo;
    }

    /** Changes the password the next connection uses, without reconnecting. */
    public void updatePasswordOnly(String pwd) {
        if (!TextUtils.isEmpty(pwd)) {
            p2pDevice.pwd = pwd;
        }
    }

    /** Changes the password and connects again with it. */
    public void updatePassword(String newPassword) {
        updatePasswordOnly(newPassword);
        disconnect();
        connect();
        if (playRequested) {
            startPlay();
        }
    }

    // ---- listener ----

    public AntsCameraListener getAntsCameraListener() {
        return antsCameraListener;
    }

    public void setAntsCameraListener(AntsCameraListener listener) {
        this.antsCameraListener = listener;
    }

    public boolean removeAntsCameraListener(AntsCameraListener listener) {
        if (antsCameraListener != null && antsCameraListener == listener) {
            antsCameraListener = null;
            return true;
        }
        return false;
    }

    /** Runs an event for the listener on the main thread, if one is set by then. */
    protected void notifyListener(final ListenerEvent event) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                AntsCameraListener listener = antsCameraListener;
                if (listener != null) {
                    event.on(listener);
                }
            }
        });
    }

    protected interface ListenerEvent {
        void on(AntsCameraListener listener);
    }

    // ---- connection ----

    public abstract void connect();

    public abstract boolean isConnected();

    public abstract void disconnect();

    public void disconnect(CameraCommandHelper.OnCommandResponse<String> command) {
        disconnect();
        if (command != null) {
            command.onResult(getUID());
        }
    }

    public void disconnect(CameraCommandHelper.OnCommandResponse<String> command, boolean disconnect) {
        if (disconnect) {
            disconnect(command);
        }
    }

    public void connectWithUpdateNonce() {
        connect();
    }

    public boolean canRetryConnect() {
        return retryCount < MAX_RETRY;
    }

    public abstract void setEncrypted(boolean isEncrypted);

    public abstract int getSInfoMode();

    /** The transport reached the camera. */
    protected void onConnected() {
        retryCount = 0;
        sessionInfo.mode = getSInfoMode();
        sessionInfo.modeDes = getSInfoMode() == 1 ? "Relay" : getSInfoMode() == 2 ? "LAN" : "P2P";
        final String modeDes = sessionInfo.modeDes;
        notifyListener(new ListenerEvent() {
            @Override
            public void on(AntsCameraListener listener) {
                listener.receiveConnectSuccess();
                listener.receiveP2pTypeInfo(modeDes, p2pDevice.relayRatio);
            }
        });
        if (playRequested && mCameraState != CAMERA_STATE_PLAY) {
            doStartPlayVideo();
        }
        if (mIsListening) {
            doStartListening();
        }
        java.util.List<P2PMessage> unsent;
        synchronized (unsentMessages) {
            unsent = new java.util.ArrayList<>(unsentMessages);
            unsentMessages.clear();
        }
        for (P2PMessage message : unsent) {
            sendP2PMessage(message);
        }
    }

    protected void onConnectingProgress(final int percent) {
        connectingProgress = percent;
        notifyListener(new ListenerEvent() {
            @Override
            public void on(AntsCameraListener listener) {
                listener.receiveConnectingProgress(percent);
            }
        });
        if (percent >= 100) {
            onConnected();
        }
    }

    /**
     * The camera asked for the password again; the listener learns the code. The tries are over,
     * so the next connect (the user's) tries the server's password afresh.
     */
    public void receivePasswordError(final int errorCode) {
        retryCount = 0;
        notifyListener(new ListenerEvent() {
            @Override
            public void on(AntsCameraListener listener) {
                listener.receivePasswordError(errorCode, 0);
            }
        });
    }

    @Override
    public void receiveErrorState(final String step, final int state) {
        AntsLog.d(TAG, "receiveErrorState " + getUID() + " step=" + step + " state=" + state);
        if (state == -20009) {
            // Wrong password: the processer fetches the current one and calls updatePassword.
            retryCount++;
            if (passwordInvalidProcesser != null) {
                passwordInvalidProcesser.onPasswordInvalid(this);
            } else {
                receivePasswordError(-998);
            }
            return;
        }
        final int error = doReceiveErrorState(new ErrorState(step, state));
        notifyListener(new ListenerEvent() {
            @Override
            public void on(AntsCameraListener listener) {
                listener.receiveErrorState(step, state, error);
            }
        });
    }

    /**
     * The reason the listener is given for a transport error: -1002 asks to reconnect, which a
     * connect error may do twice; then, and for any other state, -1000; -41 is -1003; an offline
     * device (-3006) is -1001.
     */
    protected int doReceiveErrorState(ErrorState errorState) {
        switch (errorState.state) {
            case -41:
                return -1003;
            case -3006:
                return -1001;
            case -20000:
            case -20010:
            case -20011:
            case -20012:
            case -20015:
            case -20016:
            case -20018:
            case -14:
            case -22:
            case -23:
            case -24:
            case -27:
            case -42:
                retryCount++;
                if (retryCount < MAX_RETRY) {
                    return -1002;
                }
                retryCount = 0;
                return -1000;
            default:
                return -1000;
        }
    }

    // ---- play ----

    public void startPlay() {
        playRequested = true;
        if (isConnected()) {
            doStartPlayVideo();
        } else {
            connect();
        }
    }

    public void changeToPlayStatus() {
        mCameraState = CAMERA_STATE_PLAY;
    }

    public void setStartPlayTime(long startPlayTime) {
        this.startPlayTime = startPlayTime;
    }

    public void pausePlay() {
        mCameraState = CAMERA_STATE_PAUSED;
    }

    public void resumePlay() {
        playRequested = true;
        if (isConnected()) {
            doResumePlayVideo();
        } else {
            connect();
        }
    }

    public void stopPlay() {
        playRequested = false;
        doStopPlay();
        mCameraState = CAMERA_STATE_STOPPED;
    }

    /** Back to live view from SD-card playback. */
    public void goLive() {
        startPlayTime = 0;
        doGoLive();
    }

    /** SD-card playback from a time (ms). */
    public void seekTo(long position) {
        startPlayTime = position;
        doSeekTo(position);
    }

    public void stopRecordPlay() {
        doStopPlay();
    }

    /** Ends playing and forgets the session, keeping what is known about the camera. */
    public void resetWithoutCameraInfo() {
        stopPlay();
        doUnRegister();
        failWaitingMessages(-1000);
        lastAvFrame = null;
        mIsListening = false;
        mCameraState = CAMERA_STATE_INIT;
    }

    public void reset() {
        resetWithoutCameraInfo();
        cameraInfo = new CameraInfo();
    }

    public void setEnableListening(boolean enable) {
        mEnableListening = enable;
    }

    public void startListening() {
        mEnableListening = true;
        mIsListening = true;
        if (isConnected()) {
            doStartListening();
        }
    }

    public void stopListening() {
        mEnableListening = false;
        mIsListening = false;
        doStopListening();
    }

    public void startSpeaking() {
        startSpeaking(0);
    }

    public abstract void startSpeaking(int audioType);

    public abstract void stopSpeaking();

    /** 0 when the camera answers as connected, else an error state; delivered on the main thread. */
    public Observable<Integer> getDeviceStatus() {
        return Observable.just(isConnected() ? 0 : 1);
    }

    public Observable<Integer> getDeviceState() {
        return getDeviceStatus();
    }

    public void startCmd() {
    }

    public void stopCmd() {
    }

    public String getPlayParam(boolean isLive, int quality) {
        return "";
    }

    public String getPlayPrefix() {
        return "";
    }

    public String getApPlayParam(boolean isLive, int quality) {
        return "";
    }

    public String getApPlayPrefix() {
        return "";
    }

    protected abstract void doStartPlayVideo();

    protected abstract void doResumePlayVideo();

    protected abstract void doStopPlay();

    protected abstract void doGoLive();

    protected abstract void doSeekTo(long position);

    protected abstract void doStartListening();

    protected abstract void doStopListening();

    protected abstract void doUnRegister();

    /** Asks the camera to send video, from startPlayTime when one is set. */
    protected void sendStartPlayCommand() {
        java.util.HashMap<String, Object> params = new java.util.HashMap<>();
        params.put("resolution", resolutionType);
        params.put("start_time", startPlayTime / 1000L);
        params.put("utc_offset_hour", device2UtcOffsetHour);
        sendP2PMessage(new P2PMessage(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_START, AVIOCTRLDEFs.toPayload(params)));
    }

    // ---- frames ----

    /** A video frame from the transport: kept as the last one and passed on while playing. */
    protected void onVideoFrame(final AVFrame frame) {
        final AVFrame previous = lastAvFrame;
        lastAvFrame = frame;
        if (mCameraState != CAMERA_STATE_PLAY && mCameraState != CAMERA_STATE_INIT) {
            return;
        }
        final boolean first = newStream;
        newStream = false;
        notifyListener(new ListenerEvent() {
            @Override
            public void on(AntsCameraListener listener) {
                if (first || previous == null || previous.getVideoWidth() != frame.getVideoWidth()
                        || previous.getVideoHeight() != frame.getVideoHeight()
                        || previous.liveFlag != frame.liveFlag) {
                    listener.receiveVideoInfoChanged(frame);
                }
                listener.receiveVideoFrameData(frame);
            }
        });
    }

    protected void onAudioFrame(final AVFrame frame) {
        if (!mEnableListening) {
            return;
        }
        notifyListener(new ListenerEvent() {
            @Override
            public void on(AntsCameraListener listener) {
                listener.receiveAudioFrameData(frame);
            }
        });
    }

    // ---- IOCTRL ----

    public abstract void sendP2PMessage(P2PMessage message);

    public void sendP2PMessage(P2PMessage message, String resId) {
        sendP2PMessage(message);
    }

    /**
     * The older helpers' form of a command (com.dorvania.camera.sdk): sends reqId with the data and
     * hands the reply of resId to the callback on the main thread; with no callback the reply is
     * not awaited.
     */
    public void getData(final int reqId, int resId, byte[] data, final com.dorvania.camera.sdk.GetDataCallback callback) {
        if (callback == null) {
            sendOlderCommand(new P2PMessage(reqId, data));
            return;
        }
        sendOlderCommand(new P2PMessage(reqId, resId, data, new P2PMessage.Callback() {
            @Override
            public void onResponse(final byte[] reply) {
                // The older screens take the reply on the main thread, where they show it.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onData(reqId, reply);
                    }
                });
            }

            @Override
            public void onError(int errorCode) {
            }
        }));
    }

    /** The older helpers' commands wait for the camera to be reached, as the older camera layer kept them. */
    private final java.util.List<P2PMessage> unsentMessages = new java.util.ArrayList<>();

    private void sendOlderCommand(P2PMessage message) {
        if (!isConnected()) {
            synchronized (unsentMessages) {
                unsentMessages.add(message);
            }
            connect();
            return;
        }
        sendP2PMessage(message);
    }

    /** The helper's way to reach the camera's online state; a transport may answer it itself. */
    protected void getOnlineStatus(P2PMessage message) {
        sendP2PMessage(message);
    }

    protected void getNetworkInfo(P2PMessage message) {
        sendP2PMessage(message);
    }

    /** Keeps a message until its reply; several with the same reply code wait in turn. */
    protected synchronized void addWaitingMessage(P2PMessage message) {
        P2PMessage last = mP2PMessages.get(message.resId);
        if (last == null) {
            mP2PMessages.put(message.resId, message);
            return;
        }
        while (last.next != null) {
            last = last.next;
        }
        last.next = message;
    }

    /** The first message waiting for a reply code, now answered. */
    private synchronized P2PMessage takeWaitingMessage(int resId) {
        P2PMessage first = mP2PMessages.remove(resId);
        if (first != null && first.next != null) {
            mP2PMessages.put(resId, first.next);
            first.next = null;
        }
        return first;
    }

    /** Every waiting message fails with errorCode, e.g. when the session closes. */
    protected void failWaitingMessages(int errorCode) {
        java.util.List<P2PMessage> failed = new java.util.ArrayList<>();
        synchronized (this) {
            for (P2PMessage m : mP2PMessages.values()) {
                for (; m != null; m = m.next) {
                    failed.add(m);
                }
            }
            mP2PMessages.clear();
        }
        for (P2PMessage m : failed) {
            if (m.callback != null) {
                m.callback.onError(errorCode);
            }
        }
    }

    @Override
    public void receiveIOCtrlData(int ioType, byte[] data) {
        if (ioType == AVIOCTRLDEFs.IOTYPE_USER_IPCAM_START + 1 || ioType == AVIOCTRLDEFs.IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL + 1) {
            newStream = true;
        }
        P2PMessage message = takeWaitingMessage(ioType);
        if (message != null && message.callback != null) {
            message.callback.onResponse(data);
        }
    }

    @Override
    public void receiveStopSpeakingStatus(final int state) {
        notifyListener(new ListenerEvent() {
            @Override
            public void on(AntsCameraListener listener) {
                listener.receiveStopSpeakingStatus(state);
            }
        });
    }

    /** Commands could not be sent: the messages waiting for replies fail and the listener is told. */
    protected void onSendIOError(final int ret) {
        failWaitingMessages(ret);
        notifyListener(new ListenerEvent() {
            @Override
            public void on(AntsCameraListener listener) {
                listener.receiveSendIOError(ret, 0);
            }
        });
    }

    // ---- the older helpers' forms of the same jobs (com.dorvania) ----

    public void connectToCamera() {
        connect();
    }

    /** channel: the older SDK's AV channel; a session here has one. */
    public void startPlay(int channel) {
        startPlay();
    }

    /** useCount: the older callers' count of plays, which going live does not need. */
    public void goLive(int useCount) {
        goLive();
    }

    /** live: whether the older caller paused the live view rather than playback; both pause. */
    public void pause(boolean live) {
        pausePlay();
    }

    public String getFirmwareVersion() {
        return cameraInfo.firmwareVersion;
    }

    public void setFirmwareVersion(String version) {
        cameraInfo.firmwareVersion = version;
    }
}
