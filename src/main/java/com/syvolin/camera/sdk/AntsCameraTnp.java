/*
 * Adapts a MyCamera P2P session to AntsCamera. Play, pause, seek, listen and talk each become an
 * IOCTRL command sent through sendP2PMessage, together with the session's own show, listening or
 * speaking switch. The session's reports come back through the IRegisterIOTCListener methods and
 * are passed to the base class's handlers. mCameraState and mIsPaused together decide whether a
 * resume must restart the stream. A command sent while the session is down first asks for a
 * connect, which is why the stop commands check isConnected before sending.
 */
package com.syvolin.camera.sdk;

import com.syvolin.log.AntsLog;
import com.tutk.IOTC.AVFrame;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.MyCamera;

import java.util.HashMap;

import jni.AudioEngine;

/**
 * A camera reached through a P2P session (MyCamera): TNP devices and the others that are not TX.
 * The session's reports come here and go on to AntsCamera's handling.
 */
public class AntsCameraTnp extends AntsCamera implements IRegisterIOTCListener {
    private static final String TAG = "AntsCameraTnp";

    /**
     * The P2P session that every command, frame and report of this camera goes through; created
     * once in the constructor.
     */
    private MyCamera mCamera;
    private AudioEngine audioProcess;
    /**
     * Set by pausePlay and cleared by doStartPlayVideo; doResumePlayVideo reads it together with
     * mCameraState.
     */
    private boolean mIsPaused;
    private int sessionMode;

    protected AntsCameraTnp(P2PDevice device) {
        super(device);
        // The P2P id names the session when it is present and non-empty; otherwise the device uid
        // is used.
        mCamera = new MyCamera(device.p2pid != null && !device.p2pid.isEmpty() ? device.p2pid : device.uid,
                device.account, device.pwd, device.isEncrypted);
        registerCameraListener();
    }

    public void registerCameraListener() {
        mCamera.registerIOTCListener(this);
    }

    /** The echo canceller that talking goes through while the camera speaks too. */
    public void setAudioProcess(AudioEngine audioProcess) {
        this.audioProcess = audioProcess;
    }

    @Override
    public void connect() {
        // Registered again on every connect, so a camera unregistered through doUnRegister gets
        // the session's reports again once it reconnects.
        registerCameraListener();
        // The session takes the device's current password before each connect, so a password
        // changed on p2pDevice applies at the next connect.
        mCamera.setPassword(p2pDevice.pwd);
        mCamera.connect();
    }

    @Override
    public boolean isConnected() {
        return mCamera.isConnected();
    }

    @Override
    public void disconnect() {
        mCamera.disconnect();
        // Commands still waiting for a reply are failed with -20010, the code that
        // receiveErrorState treats as a closed session.
        failWaitingMessages(-20010);
        connectingProgress = 0;
        // Only a playing camera becomes stopped; a paused or other state is kept, while the
        // progress always starts again from 0.
        if (mCameraState == CAMERA_STATE_PLAY) {
            mCameraState = CAMERA_STATE_STOPPED;
        }
    }

    @Override
    public void setEncrypted(boolean isEncrypted) {
        p2pDevice.isEncrypted = isEncrypted;
    }

    @Override
    public int getSInfoMode() {
        return sessionMode;
    }

    @Override
    public void updatePassword(String newPassword) {
        // The live session gets the new password first, then the base class takes it.
        mCamera.setPassword(newPassword);
        super.updatePassword(newPassword);
    }

    @Override
    protected void doStartPlayVideo() {
        // The start command goes out before the session starts showing frames; clearing mIsPaused
        // lets a later resume see a running stream.
        sendStartPlayCommand();
        mCamera.startShow();
        mIsPaused = false;
        mCameraState = CAMERA_STATE_PLAY;
    }

    @Override
    protected void doResumePlayVideo() {
        // Returns early only when the stream plays and is not paused. State PLAY after pausePlay
        // (mIsPaused true) falls through and resends the start command.
        if (mCameraState == CAMERA_STATE_PLAY && !mIsPaused) {
            return;
        }
        doStartPlayVideo();
    }

    @Override
    public void pausePlay() {
        mCamera.stopShow();
        // Checked because sendP2PMessage would otherwise reconnect just to deliver a stop.
        if (isConnected()) {
            sendP2PMessage(new P2PMessage(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_STOP, new byte[0]));
        }
        mIsPaused = true;
        super.pausePlay();
    }

    @Override
    protected void doStopPlay() {
        // Unlike pausePlay, mIsPaused and mCameraState are left to the caller.
        mCamera.stopShow();
        if (isConnected()) {
            sendP2PMessage(new P2PMessage(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_STOP, new byte[0]));
        }
    }

    @Override
    protected void doGoLive() {
        doStartPlayVideo();
    }

    @Override
    protected void doSeekTo(long position) {
        HashMap<String, Object> params = new HashMap<>();
        // The position arrives in milliseconds and is sent in whole seconds: 90500 becomes 90.
        params.put("start_time", position / 1000L);
        sendP2PMessage(new P2PMessage(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL, AVIOCTRLDEFs.toPayload(params)));
        mCamera.startShow();
        // mIsPaused is not touched, so after a seek from a paused stream a resume still restarts
        // it.
        mCameraState = CAMERA_STATE_PLAY;
    }

    @Override
    protected void doStartListening() {
        // There is no isConnected check here: sending to a closed session connects it first.
        sendP2PMessage(new P2PMessage(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_AUDIOSTART, new byte[0]));
        mCamera.startListening();
    }

    @Override
    protected void doStopListening() {
        mCamera.stopListening();
        if (isConnected()) {
            sendP2PMessage(new P2PMessage(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_AUDIOSTOP, new byte[0]));
        }
    }

    @Override
    public void startSpeaking(int audioType) {
        sendP2PMessage(new P2PMessage(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SPEAKERSTART, new byte[0]));
        mCamera.startSpeaking();
        // Listeners learn that speaking is enabled as soon as the start is sent, without waiting
        // for the camera's answer.
        notifyListener(new ListenerEvent() {
            @Override
            public void on(AntsCameraListener listener) {
                listener.receiveSpeakEnableInfo(true);
            }
        });
    }

    @Override
    public void stopSpeaking() {
        mCamera.stopSpeaking();
        if (isConnected()) {
            sendP2PMessage(new P2PMessage(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SPEAKERSTOP, new byte[0]));
        }
        // The stop status 0 is reported whether or not the stop command could be sent.
        receiveStopSpeakingStatus(0);
    }

    @Override
    protected void doUnRegister() {
        mCamera.unregisterIOTCListener(this);
    }

    @Override
    public void sendP2PMessage(P2PMessage message) {
        if (message.needWaitResponse) {
            // The message is recorded as waiting before any connect or send is attempted.
            addWaitingMessage(message);
        }
        if (!isConnected()) {
            AntsLog.d(TAG, "not connected, connect before sending 0x" + Integer.toHexString(message.reqId));
            // The send below follows at once; this method does not check the outcome of the
            // connect.
            connect();
        }
        mCamera.sendIOCtrl(message.reqId, message.data);
    }

    // ---- the session's reports ----

    @Override
    public void receiveConnectingProgress(int percent) {
        onConnectingProgress(percent);
    }

    @Override
    public void receiveSessionInfo(int mode) {
        // Kept for getSInfoMode; it stays 0 until the session first reports.
        sessionMode = mode;
    }

    @Override
    public void receiveVideoFrameData(AVFrame frame) {
        onVideoFrame(frame);
    }

    @Override
    public void receiveAudioFrameData(AVFrame frame) {
        onAudioFrame(frame);
    }

    @Override
    public void receiveErrorState(String step, int state) {
        // Only -20010 from the sendIOCtrl step goes to onSendIOError. The same code from any other
        // step, and every other error, goes to the base handling.
        if (state == -20010 && "sendIOCtrl".equals(step)) {
            // A command found the session closed: whoever waits for a reply gets the error.
            onSendIOError(state);
            return;
        }
        super.receiveErrorState(step, state);
    }
}
