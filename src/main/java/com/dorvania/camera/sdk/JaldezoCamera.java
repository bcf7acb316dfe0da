/*
 * Bridges a jaldezo Camera to the AntsCamera interface. Calls from the app are forwarded to the
 * camera as connect, play, pause and numbered IO control commands. The camera's listener callbacks
 * come back through this object. Frames, errors, connection success and IO control replies are
 * wrapped in Messages and handled on the main thread. There, mCameraState decides whether frames
 * reach the app callback, and a retry counter turns error codes into an action value. getData
 * links a request to its reply: it stores a callback keyed by response type and a pending command,
 * which connectToCamera can send again until a reply of that type arrives.
 */
package com.dorvania.camera.sdk;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.jaldezo.Camera;
import com.jaldezo.IRegisterJaldezoListener;
import com.syvolin.log.AntsLog;
import com.tutk.IOTC.AVFrame;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Packet;

import java.util.HashMap;
import java.util.Map;

/**
 * Adapts the jaldezo Camera to AntsCamera. Listener callbacks may arrive on any thread, so each
 * one is posted to a main-looper Handler and all state and callbacks are handled on the main
 * thread.
 */
public class JaldezoCamera extends AntsCamera implements IRegisterJaldezoListener {

    private AntsCameraCallback antsCameraCallback;
    private Camera mCamera;
    private boolean isEncrypted;

    /**
     * Values for mCameraState: INIT after a callback is set, PLAY after startPlay or resume,
     * PAUSED after pause, STOPED after stopPlay. Frames reach the app only in INIT or PLAY.
     */
    private final int CAMERA_STATE_INIT = 0;
    private final int CAMERA_STATE_PLAY = 1;
    private final int CAMERA_STATE_PAUSED = 2;
    private final int CAMERA_STATE_STOPED = 3;
    private final int CAMERA_STATE_UNREGISTERED = 4;

    /**
     * Derived in receiveDataRate from the byte rate the camera reports.
     */
    private int kbps;
    private int connectingProgress;
    /**
     * Set by startListening and cleared only by stopListening, so it survives pause and lets
     * resume restart audio.
     */
    private boolean isListening;

    private int mCameraState = CAMERA_STATE_INIT;

    /**
     * Any what value not among these codes is treated as an IO control reply type by the default
     * branch of handleMessage.
     */
    private static final int RECEIVE_VIDEO_FRAME_DATA = -101;
    private static final int RECEIVE_AUDIO_FRAME_DATA = -102;
    private static final int RECEIVE_ERROR_STATE = -103;
    private static final int RECEIVE_CONNECTING_PROGRESS = -104;

    //即将开始播放视频了
    private static final int RECEIVE_START_PLAY = -105;

    private static final int RECEIVE_CONNECTION_SUCCESS = -100;

    private boolean mIsPaused;

    /**
     * One callback per response type; a later getData for the same type replaces it, and entries
     * stay after the reply is delivered.
     */
    private Map<Integer, GetDataCallback> mGetDataCallbacks = new HashMap<>();

    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case RECEIVE_VIDEO_FRAME_DATA:
                    // Frames queued while paused or stopped are dropped here rather than passed
                    // on.
                    if (antsCameraCallback != null && (mCameraState == CAMERA_STATE_PLAY || mCameraState == CAMERA_STATE_INIT)) {
                        antsCameraCallback.receiveVideoFrameData((AVFrame) msg.obj);
                    }
                    break;
                case RECEIVE_AUDIO_FRAME_DATA:
                    if (antsCameraCallback != null && (mCameraState == CAMERA_STATE_PLAY || mCameraState == CAMERA_STATE_INIT)) {
                        antsCameraCallback.receiveAudioFrameData((AVFrame) msg.obj);
                    }
                    break;

                case RECEIVE_CONNECTION_SUCCESS:
                    // Success resets the retry counter used by the error branch below, then
                    // reports speak enabled, progress 100 and success in that order.
                    retryCount = 0;
                    if (antsCameraCallback != null) {
                        antsCameraCallback.receiveSpeakEnableInfo(true);
                        antsCameraCallback.receiveConnectingProgress(100);
                        antsCameraCallback.receiveConnectSuccess();
                    }
                    break;

                case RECEIVE_ERROR_STATE:
                    AntsCamera.ErrorState errorState = (ErrorState) msg.obj;
                    // States -10 and 2 go only to passwordInvalidProcesser and return, so the app
                    // callback never sees them; with no processer set they are dropped.
                    if (errorState.state == -10 || errorState.state == 2) {
                        // 密码错误
                        if (passwordInvalidProcesser != null) {
                            passwordInvalidProcesser.onPasswordInvalid(JaldezoCamera.this);
                        }
                        return;
                    }

                    if (antsCameraCallback != null) {
                        // action stays -1000 unless a step/state pair below picks another value.
                        int action = -1000;

                        if ("jaldezo_onAuthorized".equals(errorState.step)) {
                            if (errorState.state == -10 || errorState.state == 2) {
                                ++retryCount;

                                if (retryCount < 3) {
                                    action = -1002;
                                } else {
                                    action = -1000;
                                    retryCount = 0;
                                }
                            }
                        } else if ("jaldezo_sendIOCtrlByManu".equals(errorState.step)) {
                            action = -999;
                        } else if ("jaldezo_onDisconnected".equals(errorState.step)) {

                            // -2 falls through to the listed codes and counts as a retry. With the
                            // counter at 0, the first two such errors give -1002 (counts 1, 2);
                            // the third gives -1000 and resets the count to 0. -5400 gives -1003,
                            // and any other state keeps -1000.
                            switch (errorState.state) {
                                case -2:
                                    // 处理断开连接
                                case 0:
                                case -20:
                                case 5110:
                                case 5540:
                                case 5550:
                                case 7110:
                                case 6110:
                                case 5001:
                                case 5002:
                                    ++retryCount;
                                    if (retryCount < 3) {
                                        action = -1002;
                                    } else {
                                        action = -1000;
                                        retryCount = 0;
                                    }
                                    break;
                                case -5400:
                                    action = -1003;
                            }
                        }
                        // Every error that is not a password case reaches the app with its step,
                        // state and the chosen action.
                        antsCameraCallback.receiveErrorState(errorState.step, errorState.state, action);
                    }
                    break;

                default:
                    // A reply whose type matches the pending command clears it, so connectToCamera
                    // stops resending. The callback registered for that type then gets the raw
                    // bytes.
                    if (unSendCommand != null && unSendCommand.respType == msg.what) {
                        unSendCommand = null;
                    }

                    GetDataCallback getDataCallback = mGetDataCallbacks.get(msg.what);
                    if (getDataCallback != null) {
                        byte[] data = (byte[]) msg.obj;
                        getDataCallback.onData(msg.what, data);
                    }
                    break;
            }
        }
    };

    /**
     * The encryption flag is kept locally because seekTo and goLive choose their request type from
     * it.
     */
    protected JaldezoCamera(String uid, String pwd, boolean isEncrypted) {
        super(uid, pwd, isEncrypted);
        this.isEncrypted = isEncrypted;
        mCamera = new Camera(uid, pwd, isEncrypted);
    }

    // 开始连接
    @Override
    public void connectToCamera() {
        // The listener is set again on every call because stopPlay and removeAntsCameraCallback
        // clear it. connect is skipped while connected or still connecting, so repeated calls
        // don't start a second connection.
        mCamera.setListener(this);
        if (!mCamera.isConnected() && !mCamera.isInConnecting()) {
            mCamera.connect();
        }
        // A getData request still waiting for its reply is sent again when needResend allows it.
        if (unSendCommand != null && unSendCommand.needResend()) {
            mCamera.sendIOCtrl(unSendCommand.reqType, unSendCommand.input);
        }
    }

    @Override
    public int getCameraType() {
        return 1;
    }

    @Override
    public void startPlay(int channelIndex) {
        // The connection is started before the live channel and the IO control thread; the state
        // becomes PLAY only afterwards.
        connectToCamera();
        mCamera.startLiveChannel();
        mCamera.startSendIOCtrlThread();
        mCameraState = CAMERA_STATE_PLAY;
    }

    @Override
    public void startListening() {
        // Listening is toggled with IO control types 768 and 769, each sent with an 8-byte zero
        // payload.
        mCamera.sendIOCtrl(768, new byte[8]);
        isListening = true;
    }

    @Override
    public void stopListening() {
        mCamera.sendIOCtrl(769, new byte[8]);
        isListening = false;
    }

    @Override
    public void pause(boolean bIsLive) {
        if (bIsLive) {
            // Live and recorded playback are stopped with different commands.
            mCamera.sendStopPlayVideoCommand();
        } else {
            mCamera.sendStopRecordVideoCommand();
        }
        // Pausing also stops audio but keeps isListening, so resume restarts listening.
        mCamera.sendIOCtrl(769, new byte[8]);
        mCamera.stopTalking();
        mIsPaused = true;
        mCameraState = CAMERA_STATE_PAUSED;
    }

    @Override
    public void resume() {
        // Acts only after pause; a resume without a prior pause changes nothing. Talking stopped
        // by pause is not restarted here.
        if (mIsPaused) {
            if (isListening) {
                startListening();
            }
            mIsPaused = false;
            mCameraState = CAMERA_STATE_PLAY;
        }
    }

    @Override
    public void stopPlay() {
        // The state is set first so that frames still queued on the handler are dropped.
        mCameraState = CAMERA_STATE_STOPED;
        if (mCamera != null) {
            mCamera.setListener(null);
            mCamera.disconnect();
        }
    }

    @Override
    public void setAntsCameraCallback(AntsCameraCallback antsCameraCallback) {
        // Resetting to INIT lets a new callback receive frames even before startPlay.
        mCameraState = CAMERA_STATE_INIT;
        this.antsCameraCallback = antsCameraCallback;
        AntsLog.d("test", "setAntsCameraCallback" + antsCameraCallback);
    }

    @Override
    public boolean removeAntsCameraCallback(AntsCameraCallback antsCameraCallback) {
        AntsLog.d("test", "removeAntsCameraCallback");
        // Only the registered instance is removed. Clearing the listener stops camera callbacks
        // until connectToCamera sets it again.
        if (this.antsCameraCallback == antsCameraCallback) {
            this.antsCameraCallback = null;
            if (mCamera != null) {
                mCamera.setListener(null);
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean isRecordingEnabled() {
        return true;
    }

    @Override
    public void startSpeaking() {
        mCamera.startTalking();
    }

    @Override
    public void stopSpeaking() {
        mCamera.stopTalking();
    }

    @Override
    public String getUID() {
        return mCamera.getUid();
    }

    @Override
    public boolean isConnected() {
        return mCamera.isConnected();
    }

    @Override
    public void seekTo(long time, byte useCount) {
        AVIOCTRLDEFs.STimeDay mSTimeDay = new AVIOCTRLDEFs.STimeDay(time);
        // The request type follows the encryption flag: 794 plain, 12718 encrypted. The body holds
        // the time as STimeDay plus useCount.
        int ioType = 794;
        if (isEncrypted) {
            ioType = 12718;
        }
        byte[] cmd = AVIOCTRLDEFs.SMsgAVIoctrlPlayRecord.parseContent(0, 16, 0, mSTimeDay.toByteArray(), useCount);
        mCamera.sendIOCtrl(ioType, cmd);
    }

    @Override
    public void goLive(int usecount) {
        // 511 plain, 8190 encrypted; usecount is sent as four little-endian bytes.
        int ioType = 511;
        if (isEncrypted) {
            ioType = 8190;
        }
        mCamera.sendIOCtrl(ioType, Packet.intToByteArray_Little(usecount));
    }

    @Override
    public int getKbps() {
        return kbps;
    }

    @Override
    public void updatePassword(String password) {
        if (mCamera != null) {
            mCamera.setPassword(password);
        }
    }

    @Override
    public int getConnectingProgress() {
        // Derived from the connection state alone: 100 when connected, 50 otherwise.
        return mCamera.isConnected() ? 100 : 50;
    }

    @Override
    public void getData(int reqType, int respType, byte[] input, GetDataCallback getDataCallback) {
        // The callback is registered before the request goes out. The new UnSendCommand replaces
        // any earlier pending one, so only the latest request can be resent.
        mGetDataCallbacks.put(respType, getDataCallback);
        unSendCommand = new UnSendCommand(reqType, respType, input);
        if (mCamera != null) {
            mCamera.sendIOCtrl(reqType, input);
        }
    }

    @Override
    public void stopRecordPlay() {
        mCamera.sendStopRecordVideoCommand();
    }

    @Override
    public void receiveVideoFrameData(AVFrame avFrame) {
        // Each listener callback wraps its data in a pooled Message, and handleMessage reads it
        // back from msg.obj.
        Message msg = Message.obtain();
        msg.what = RECEIVE_VIDEO_FRAME_DATA;
        msg.obj = avFrame;
        mHandler.sendMessage(msg);
    }

    @Override
    public void receiveAudioFrameData(AVFrame avFrame) {
        Message msg = Message.obtain();
        msg.what = RECEIVE_AUDIO_FRAME_DATA;
        msg.obj = avFrame;
        mHandler.sendMessage(msg);
    }

    @Override
    public void receiveErrorState(String step, int state) {
        AntsLog.I("JaldezoCamera-receiveErrorState:" + step + " " + state);
        Message msg = Message.obtain();
        msg.what = RECEIVE_ERROR_STATE;
        msg.obj = new AntsCamera.ErrorState(step, state);
        mHandler.sendMessage(msg);
    }

    @Override
    public void receiveIOCtrlData(int type, byte[] data) {
        android.os.Message message = android.os.Message.obtain();
        // The IO control type itself becomes msg.what, which is how the default branch finds the
        // matching callback.
        message.what = type;
        message.obj = data;
        mHandler.sendMessage(message);
    }

    @Override
    public void receiveConnectingProgress(int progress) {
        // Only stored here; getConnectingProgress does not read it.
        connectingProgress = progress;
    }

    @Override
    public void receiveDataRate(int bytesPersecond) {
        // Integer division happens before the multiply: 1500 B/s gives 1*8 = 8 kbps, and anything
        // under 1024 B/s gives 0.
        kbps = (bytesPersecond / 1024) * 8;
    }

    @Override
    public void receiveConnectedSuccess() {
        AntsLog.I("JaldezoCamera-receiveConnectedSuccess");

        Message msg = Message.obtain();
        msg.what = RECEIVE_CONNECTION_SUCCESS;
        mHandler.sendMessage(msg);
    }

    @Override
    public void disconnect() {
        // stopPlay has already cleared the listener and disconnected.
        stopPlay();
        mCamera.disconnect();
    }

    @Override
    public int getSInfoMode() {
        // Swaps 1 and 2, so a camera mode of 1 is reported as 2; other values pass through
        // unchanged.
        int nMode = mCamera.getMode();
        if (nMode == 1)
            nMode = 2;
        else if (nMode == 2)
            nMode = 1;
        return nMode;
    }

    @Override
    public void receivePasswordError(final int reason) {
        // The counter is reset on the calling thread. The app callback is posted to the main
        // thread with a fixed second argument of 2.
        passwordRetryCount = 0;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (antsCameraCallback != null) {
                    antsCameraCallback.receivePasswordError(reason, 2);
                }
            }
        });
    }

    @Override
    public void setEncrypted(boolean encrypted) {
        // Both flags are updated so that seekTo and goLive pick the request type that matches the
        // camera.
        this.isEncrypted = encrypted;
        if (mCamera != null)
            mCamera.setEncrypted(encrypted);
    }

    @Override
    public void receiveOnConnecting() {
        // Unlike the other callbacks, this runs directly on the caller's thread without going
        // through mHandler.
        if (antsCameraCallback != null) {
            antsCameraCallback.receiveOnReConnecting();
        }
    }
}
