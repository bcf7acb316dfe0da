/*
 * Wraps a TUTK MyCamera from CameraManager as an AntsCamera, and acts as its IOTC listener. Each
 * listener callback, which may arrive on any thread, is turned into a Message for a Handler on the
 * main looper. As a result, the AntsCameraCallback, the GetDataCallbacks for each reply and
 * passwordInvalidProcesser are called from the main thread. Playback calls (connectToCamera,
 * startPlay, pause, resume, stopPlay) drive mCamera and move mCameraState, which decides whether
 * queued frames are still delivered. Errors are mapped to coarse codes using the inherited
 * retryCount. Commands sent through getData are remembered in unSendCommand so that
 * connectToCamera can resend them after a reconnect.
 */
package com.dorvania.camera.sdk;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.syvolin.log.AntsLog;
import com.tutk.IOTC.AVFrame;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.CameraManager;
import com.tutk.IOTC.CameraV2;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.MyCamera;
import com.tutk.IOTC.Packet;

import java.util.HashMap;
import java.util.Map;

public class TutkCamera extends AntsCamera implements
        IRegisterIOTCListener {
    private final String TAG = "TutkCamera";
    /**
     * Picks the other request types in seekTo and goLive, and setEncrypted keeps it in step with
     * mCamera.
     */
    private boolean isEncrypted;
    private AntsCameraCallback antsCameraCallback;
    private MyCamera mCamera;
    private Handler mHandler;
    /**
     * Remembered so that pause, resume and startPlay stop and restart audio listening only when it
     * was on.
     */
    private boolean isListening = false;
    private boolean mIsRecordingEnabled = false;
    private boolean mIsPaused;
    /**
     * Written on the SDK's reporting thread before the main-thread message is handled, so
     * getConnectingProgress can run ahead of the callback.
     */
    private int mConnectingProgress = 0;

    /**
     * Set by startPlay and read by getVideoInfo and getKbps; it is 0 until startPlay runs.
     */
    private int mChannelIndex;

    public interface DoSeekCallback {
        void onResult(boolean isIntercalatedVideoStart);

        void onError(int errorCode);
    }

    // 消息value
    private static final int RECEIVE_SPEAK_DISABLE_MESSAGE = -99;
    private static final int RECEIVE_SPEAK_ENABLE_MESSAGE = -100;
    private static final int RECEIVE_VIDEO_FRAME_DATA = -101;
    private static final int RECEIVE_AUDIO_FRAME_DATA = -102;
    private static final int RECEIVE_ERROR_STATE = -103;
    private static final int RECEIVE_CONNECTING_PROGRESS = -104;
    private static final int RECEIVE_START_PLAY = -105;

    private final int CAMERA_STATE_INIT = 0;
    private final int CAMERA_STATE_PLAY = 1;
    private final int CAMERA_STATE_PAUSED = 2;
    private final int CAMERA_STATE_STOPED = 3;
    private final int CAMERA_STATE_UNREGISTERED = 4; // remove listener
    /**
     * Only PLAY and INIT let queued video and audio frames reach the callback; PAUSED, STOPED and
     * UNREGISTERED drop frames that were already posted.
     */
    private int mCameraState;

    /**
     * Keyed by the reply IOCTRL type. A new getData for the same reply type replaces the earlier
     * entry, and entries stay after delivery, so later replies of that type reach them again.
     */
    private Map<Integer, GetDataCallback> mGetDataCallbacks = new HashMap<Integer, GetDataCallback>();

    private boolean mIsRegistered;

    /**
     * Set after an error is reported to the callback, and cleared by the next connectToCamera.
     */
    private boolean mShouldRestartCamera;

    protected TutkCamera(String uid, String password,
                         boolean isEncrypted) {
        super(uid, password, isEncrypted);
        this.isEncrypted = isEncrypted;
        mCameraState = CAMERA_STATE_INIT;
        mIsRegistered = false;
        mShouldRestartCamera = false;

        // Everything below runs on the main thread, in the order the listener methods posted the
        // messages.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case RECEIVE_VIDEO_FRAME_DATA:
                        if (antsCameraCallback != null && (mCameraState == CAMERA_STATE_PLAY || mCameraState == CAMERA_STATE_INIT)) {
                            antsCameraCallback.receiveVideoFrameData((AVFrame) msg.obj);
                        }
                        break;
                    case RECEIVE_AUDIO_FRAME_DATA:
                        if (antsCameraCallback != null && (mCameraState == CAMERA_STATE_PLAY || mCameraState == CAMERA_STATE_INIT)) {
                            antsCameraCallback.receiveAudioFrameData((AVFrame) msg.obj);
                        }
                        break;
                    case RECEIVE_ERROR_STATE:
                        // Errors that arrive while the SDK is still connecting are discarded
                        // without logging or reporting.
                        if (mCamera != null && mCamera.isInConnecting()) {
                            return;
                        }
                        final AntsCamera.ErrorState errorState = (AntsCamera.ErrorState) msg.obj;
                        if (errorState != null) {
                            AntsLog.i(TAG, "RECEIVE_ERROR_STATE-" + errorState.step + " " + errorState.state + ":" + mCameraState + "-" + (antsCameraCallback == null ? "null" : antsCameraCallback.toString()));
                        }
                        // State -20009 goes only to passwordInvalidProcesser. Every other state
                        // goes to the callback with a mapped code, and only if a callback is set.
                        if (errorState.state == -20009) {
                            if (passwordInvalidProcesser != null) {
                                passwordInvalidProcesser.onPasswordInvalid(TutkCamera.this);
                            }
                        } else {
                            if (antsCameraCallback != null) {
                                if (errorState.state == -20016) {
                                    mIsRecordingEnabled = false;
                                }
                                // Mapped code for any state not listed in the switch below.
                                int error = -1000;
                                switch (errorState.state) {
                                    /* connect error */
                                    case -20000:
                                    case -20010:
                                    case -20011:
                                    case -20012:
                                    case -20015:
                                    case -20016:
                                    case -20018:
                                    case - 27:
                                    case - 42:
                                        // The retry cases share retryCount. Starting from 0, the
                                        // first and second such error give -1002; the third raises
                                        // it to 3, gives -1000 and resets it to 0. A progress of
                                        // 100 also resets it.
                                        retryCount++;
                                        if (retryCount < 3) {
                                            // try to connect again by reopen
                                            error = -1002;
                                        } else {
                                            error = -1000;
                                            retryCount = 0;
                                        }
                                        break;
                                    case -19:
                                        error = -1000;
                                        break;
                                    case -41:
                                        error = -1003;
                                        break;
                                    case -14:
                                        retryCount++;
                                        if (retryCount < 3) {
                                            // try to connect again by reopen
                                            error = -1002;
                                        } else {
                                            error = -1000;
                                            retryCount = 0;
                                        }
                                        break;
                                    /* /connect error */
                                    case -22:
                                    case -23:
                                    case -24:
                                        retryCount++;
                                        if (retryCount < 3) {
                                            // try to connect again by reopen
                                            error = -1002;
                                        } else {
                                            error = -1000;
                                            retryCount = 0;
                                        }
                                        break;
                                }
                                antsCameraCallback.receiveErrorState(errorState.step, errorState.state, error);
                                // Only set when a callback existed to receive the error.
                                mShouldRestartCamera = true;
                            }
                        }
                        break;
                    case RECEIVE_SPEAK_ENABLE_MESSAGE:
                        mIsRecordingEnabled = true;
                        if (antsCameraCallback != null) {
                            antsCameraCallback.receiveSpeakEnableInfo(mIsRecordingEnabled);
                        }
                        break;
                    case RECEIVE_SPEAK_DISABLE_MESSAGE:
                        mIsRecordingEnabled = false;
                        if (antsCameraCallback != null) {
                            antsCameraCallback.receiveSpeakEnableInfo(mIsRecordingEnabled);
                        }
                        break;
                    case RECEIVE_CONNECTING_PROGRESS:
                        if (antsCameraCallback != null) {
                            int connectingProgress = (Integer) msg.obj;
                            antsCameraCallback.receiveConnectingProgress(connectingProgress);

                            // Progress 100 counts as connected: the success callback fires and the
                            // retry count starts over.
                            if (connectingProgress == 100) {
                                antsCameraCallback.receiveConnectSuccess();
                                retryCount = 0;
                            }
                        }
                        break;
                    // Messages of this type carry raw bytes from receiveIOCtrlData and go to
                    // receiveAlarmData rather than to the GetDataCallback map.
                    case 8191:
                        if (antsCameraCallback != null) {
                            byte[] alarmData = (byte[]) msg.obj;
                            antsCameraCallback.receiveAlarmData(alarmData);
                        }
                        break;
                    default:
                        // Any other what is an IOCTRL type from receiveIOCtrlData. A reply
                        // matching the pending command's respType means that command is no longer
                        // kept for resending.
                        if (unSendCommand != null && unSendCommand.respType == msg.what) {
                            unSendCommand = null;
                        }
                        GetDataCallback getDataCallback = mGetDataCallbacks.get(msg.what);
                        if (getDataCallback != null) {
                            byte[] output = (byte[]) msg.obj;
                            getDataCallback.onData(msg.what, output);
                        }
                        break;
                }
            }
        };
        // Obtained from CameraManager with the same uid, password and encryption flag passed to
        // the superclass.
        mCamera = CameraManager.getCamera(uid, password, isEncrypted);
        mCamera.registerIOTCListener(this);
    }

    @Override
    public int getCameraType() {
        return 0;
    }

    @Override
    public void startPlay(int channelIndex) {
        startPlay(channelIndex, false);
    }

    @Override
    public void connectToCamera() {
        if (mCamera != null) {
            // Registers only when the flag says the listener is off, which is the case after
            // stopPlay or removeAntsCameraCallback.
            if (!mIsRegistered) {
                mCamera.registerIOTCListener(this);
                mIsRegistered = true;
            }
            // Both branches open the camera; the branch only clears the restart flag.
            if (mShouldRestartCamera) {
                mShouldRestartCamera = false;
                CameraManager.OpenCamera(mCamera);
            } else {
                CameraManager.OpenCamera(mCamera);
            }
            // A getData command still waiting for its reply is sent again once the camera is
            // reopened, if needResend allows it.
            if (unSendCommand != null && unSendCommand.needResend()) {
                mCamera.sendIOCtrl(unSendCommand.reqType, unSendCommand.input);
            }
        }
    }

    /**
     * Connects, starts video and, if asked, audio, then marks the state PLAY; the state is set
     * even when mCamera is null.
     */
    public void startPlay(int channelIndex, boolean bListen) {
        isListening = bListen;
        mChannelIndex = channelIndex;
        if (mCamera != null) {
            Log.i(TAG, "ivSpeak-mAntsCamera-startPlay:" + mChannelIndex);
            connectToCamera();
            mCamera.startShow();
            if (isListening) {
                mCamera.startListening();
            }
        }

        mCameraState = CAMERA_STATE_PLAY;
    }

    @Override
    public void startListening() {
        mCamera.startListening();
        isListening = true;
    }

    @Override
    public void stopListening() {
        mCamera.stopListening();
        isListening = false;
    }

    @Override
    public void pause(boolean bIsLive) {
        // Stops video and any audio but keeps isListening, so resume can restart audio. Frames
        // already queued are dropped because of the PAUSED state.
        mIsPaused = true;
        mCameraState = CAMERA_STATE_PAUSED;
        mCamera.stopShow();
        if (isListening) {
            mCamera.stopListening();
        }
    }

    @Override
    public void resume() {
        // Does nothing unless pause ran first, so a second resume call has no effect.
        if (mIsPaused) {
            Log.i(TAG, "ivSpeak-mAntsCamera-resume:" + mChannelIndex);
            mCamera.startShow();
            if (isListening) {
                mCamera.startListening();
            }
            mIsPaused = false;
            mCameraState = CAMERA_STATE_PLAY;
        }
    }

    @Override
    public void stopPlay() {
        // Only detaches the listener and leaves the connection up; the channel is stopped only
        // when starting the AV client failed.
        mCameraState = CAMERA_STATE_STOPED;
        if (mCamera != null) {
            mCamera.unregisterIOTCListener(this);
            mIsRegistered = false;

            // stop the channel directly when the AV client failed to start
            if (mCamera.isAvClientStartError()) {
                mCamera.stopChannel();
            }
        }
    }

    @Override
    public void setAntsCameraCallback(AntsCameraCallback antsCameraCallback) {
        AntsLog.i(TAG, "TUTKCamera-setAntsCameraCallback");
        // Resetting to INIT lets frames reach the new callback even before startPlay sets PLAY.
        mCameraState = CAMERA_STATE_INIT;
        this.antsCameraCallback = antsCameraCallback;
    }

    public VideoInfo getVideoInfo() {
        // Null when no camera is held; otherwise the SDK's info for the channel chosen in
        // startPlay.
        return mCamera != null ? mCamera.getVideoInfo(mChannelIndex) : null;
    }

    @Override
    public boolean isRecordingEnabled() {
        return mIsRecordingEnabled;
    }

    @Override
    public void receiveVideoFrameData(int channel, AVFrame avFrame) {
        // The listener methods only package the data; the state check and delivery happen in the
        // handler.
        Message msg = Message.obtain();
        msg.what = RECEIVE_VIDEO_FRAME_DATA;
        msg.obj = avFrame;
        mHandler.sendMessage(msg);
    }

    @Override
    public void receiveAudioFrameData(int channel, AVFrame avFrame) {
        Message msg = Message.obtain();
        msg.what = RECEIVE_AUDIO_FRAME_DATA;
        msg.obj = avFrame;
        mHandler.sendMessage(msg);
    }

    @Override
    public void receiveErrorState(String step, int state) {
        AntsLog.I("TutkCamera-receiveErrorState:" + step + " " + state);
        // Only negative states are reported; zero or positive ones are just logged.
        if (state < 0) {
            Message msg = Message.obtain();
            msg.what = RECEIVE_ERROR_STATE;
            msg.obj = new AntsCamera.ErrorState(step, state);
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public void receiveSessionInfo(String step, int state) {
        AntsLog.I("TutkCamera-receiveSessionInfo:" + state);
        // Negative session results reuse the same error path as receiveErrorState.
        if (state < 0) {
            Message msg = Message.obtain();
            msg.what = RECEIVE_ERROR_STATE;
            msg.obj = new AntsCamera.ErrorState(step, state);
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public void receiveIOCtrlData(int sessionChannel, int avIOCtrlMsgType, byte[] data) {
        Message message = Message.obtain();
        // The IOCTRL type becomes the message what, which is how the handler finds the matching
        // GetDataCallback.
        message.what = avIOCtrlMsgType;
        message.obj = data;
        mHandler.sendMessage(message);
    }

    @Override
    public void receiveChannelInfo(int channel, int resultValue) {
        AntsLog.I("TutkCamera-receiveChannelInfo:" + resultValue);
        // A negative channel result is reported under a fixed step name.
        if (resultValue < 0) {
            Message msg = Message.obtain();
            msg.what = RECEIVE_ERROR_STATE;
            msg.obj = new AntsCamera.ErrorState("tutk_avClientStart2", resultValue);
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public void getData(int sendCaptureReq, int replyCaptureReq, byte[] sendCaptureParam, GetDataCallback getDataCallback) {
        // The callback is stored before the request is sent, so a reply handled later finds it.
        // The request is also kept as unSendCommand so connectToCamera can resend it.
        mGetDataCallbacks.put(replyCaptureReq, getDataCallback);
        unSendCommand = new AntsCamera.UnSendCommand(sendCaptureReq, replyCaptureReq, sendCaptureParam);
        if (mCamera != null) {
            mCamera.sendIOCtrl(sendCaptureReq, sendCaptureParam);
        }
    }

    @Override
    public void startSpeaking() {
        if (mCamera != null) {
            mCamera.startSpeaking();
        }
    }

    @Override
    public void stopSpeaking() {
        if (mCamera != null) {
            mCamera.stopSpeaking();
        }
    }

    @Override
    public boolean removeAntsCameraCallback(AntsCameraCallback antsCameraCallback) {
        boolean result = false;
        // Matches by identity. Any other callback leaves everything unchanged and returns false.
        if (this.antsCameraCallback == antsCameraCallback) {
            AntsLog.i(TAG, "TUTKCamera-removeAntsCameraCallback");
            // UNREGISTERED drops queued frames; the next connectToCamera registers the listener
            // again.
            mCameraState = CAMERA_STATE_UNREGISTERED;
            this.antsCameraCallback = null;
            if (mCamera != null) {
                mCamera.unregisterIOTCListener(this);
                mIsRegistered = false;
            }
            result = true;
        }
        return result;
    }

    @Override
    public String getUID() {
        return mCamera != null ? mCamera.getUID() : null;
    }

    @Override
    public boolean isConnected() {
        return mCamera != null ? mCamera.isCameraOpen() : false;
    }

    @Override
    public void seekTo(final long timestamp, byte playMode) {
        if (mCamera != null) {
            // The timestamp is converted into the SDK's day-time structure and packed with
            // playMode into the record-play request.
            final AVIOCTRLDEFs.STimeDay currentPlaySTimeDay = new AVIOCTRLDEFs.STimeDay(timestamp);

            // 时光倒流 START PLAY
            int reqType = 794;
            // Encryption picks a different request type, while the reply type stays 795.
            if (isEncrypted) {
                reqType = 12718;
            }
            int respType = 795;
            byte[] input = AVIOCTRLDEFs.SMsgAVIoctrlPlayRecord.parseContent(0,
                    16, 0,
                    currentPlaySTimeDay.toByteArray(), (byte) playMode);
            // With the empty callback, the reply's only effect is clearing the pending command in
            // the handler's default branch.
            getData(reqType, respType, input, new GetDataCallback() {

                @Override
                public void onData(int commandType, byte[] output) {
                }
            });

        }
    }

    @Override
    public void stopRecordPlay() {
        mCamera.sendStopRecordVideoCommand();
    }

    public void sendOnlyStopPlayCommand() {
        mCamera.sendStopRecordVideoCommand();
    }

    @Override
    public void goLive(int useCount) {
        if (mCamera != null) {
            // As in seekTo, the request type depends on isEncrypted; useCount is encoded by
            // Packet.intToByteArray_Little.
            int reqType = 511;
            if (isEncrypted) {
                reqType = 8190;
            }
            mCamera.sendIOCtrl(reqType, Packet.intToByteArray_Little(useCount));
        }
    }

    @Override
    public void receiveSpeakEnableInfo(boolean isRecordingEnabled) {
        // Passed through the handler so that mIsRecordingEnabled is written and reported on the
        // main thread.
        if (isRecordingEnabled)
            mHandler.sendEmptyMessage(RECEIVE_SPEAK_ENABLE_MESSAGE);
        else {
            mHandler.sendEmptyMessage(RECEIVE_SPEAK_DISABLE_MESSAGE);
        }
    }

    @Override
    public int getKbps() {
        // Returns 0 when no camera is held, the same value a camera with no traffic could report.
        return mCamera != null ? mCamera.getCameraKbps(mChannelIndex) : 0;
    }

    @Override
    public void updatePassword(String password) {
        if (mCamera != null) {
            mCamera.setPassword(password);
        }
    }

    @Override
    public void receiveConnectingProgress(int connectingProgress) {
        mConnectingProgress = connectingProgress;
        Message msg = Message.obtain();
        msg.what = RECEIVE_CONNECTING_PROGRESS;
        msg.obj = connectingProgress;
        mHandler.sendMessage(msg);
    }

    @Override
    public int getConnectingProgress() {
        return mConnectingProgress;
    }

    @Override
    public void receiveStartPlay(int channel) {
        Message msg = Message.obtain();
        msg.what = RECEIVE_START_PLAY;
        msg.obj = channel;
        mHandler.sendMessage(msg);
    }

    @Override
    public void disconnect() {
        // stopPlay runs first, so the listener is detached before the connection is closed.
        stopPlay();
        mCamera.disconnect();
    }

    @Override
    public int getSInfoMode() {
        return mCamera.getSInfoMode();
    }

    @Override
    public void receivePasswordError(final int errorCode) {
        // Resets the inherited password retry count and reports on the main thread with the fixed
        // state -20009, the state the handler sends to passwordInvalidProcesser.
        passwordRetryCount = 0;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (antsCameraCallback != null) {
                    antsCameraCallback.receivePasswordError(errorCode, -20009);
                }
            }
        });
    }

    @Override
    public void setEncrypted(boolean isEncrypted) {
        // Later seekTo and goLive calls pick their request type from this flag.
        this.isEncrypted = isEncrypted;
        if (mCamera != null) {
            mCamera.setEncrypted(isEncrypted);
        }
    }

    static {
        // Runs once when the class is loaded, before any TutkCamera is built.
        CameraV2.init();
    }

}
