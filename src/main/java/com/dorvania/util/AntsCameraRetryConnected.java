/*
 * Keeps one AntsCamera connected by registering itself as the camera's callback, starting the
 * connection on a worker thread and reacting to each reported error state. An authentication error
 * (-20009) starts a loop that waits, fetches the share code from the server on the main thread,
 * then either stores and applies the new password and restarts playback, or falls back to
 * CameraUtil's fixed password and tries again. Other nonzero states restart playback or reconnect,
 * depending on the camera type. mAntsCamera is the state every path checks; release() clears it so
 * pending worker threads stop acting on the camera.
 */
package com.dorvania.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dorvania.yicamera.db.DevicesManager;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.syvolin.camera.sdk.AntsCamera;
import com.dorvania.camera.sdk.AntsCameraCallback;
import android.os.Bundle;

import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.http.api.HttpClientFactory;
import com.dorvania.yicamera.http.api.ResultCallback;
import com.dorvania.yicamera.util.CameraUtil;
import com.syvolin.log.AntsLog;
import com.dorvania.yicamera.db.DevicesDbManager;
import com.syvolin.base.ui.ActivityHelper;
import com.tutk.IOTC.AVFrame;

public class AntsCameraRetryConnected implements AntsCameraCallback {

    private static final String TAG = "AntsCameraRetryConnected";

    private Context mContext;
    private AntsCamera mAntsCamera;
    private ActivityHelper mHelper;
    private DevicesDbManager mDatabaseManager;
    /**
     * Set by connectWithRetry. Password events are posted to the main thread, while onConnected
     * and onReceiveErrorState run on the thread that triggers them.
     */
    private AntsCameraRetryConnectedCallback mCallback;
    /**
     * Main-looper handler used to issue the server request and to deliver the password callbacks
     * on the UI thread.
     */
    private Handler mUIHandler;
    /**
     * Looked up by UID on the connect thread; the password refresh paths read and update it, so
     * they depend on that lookup having found the device.
     */
    private DeviceInfo mDeviceInfo;

    public interface AntsCameraRetryConnectedCallback {
        void onConnected();
        void onReceiveErrorState(int state);
        void onRefreshPassword(String password);
        void onRefreshPasswordError(String error);
    }

    public AntsCameraRetryConnected(Context c){
        mContext = null;
        mAntsCamera = null;
        mHelper = null;
        mDatabaseManager = null;
        mCallback = null;
        mUIHandler = null;
        mDeviceInfo = null;

        mContext = c;
        mUIHandler = new Handler(Looper.getMainLooper());
    }

    public void release(){
        // Once the field is null, pending worker threads and later error events see it and do
        // nothing.
        mAntsCamera = null;
    }

    public void connectWithRetry(AntsCamera camera, AntsCameraRetryConnectedCallback callback){
        mAntsCamera = camera;
        mCallback = callback;
        // An already connected camera is reported at once, and in that case this object does not
        // register as its listener.
        if(mAntsCamera.isConnected()){
            if(callback != null){
                callback.onConnected();
            }
        }
        else{
            // The camera tells its one listener how the connection goes.
            mAntsCamera.setAntsCameraListener(this);
            // Connecting runs off the caller's thread, and the device lookup comes first, so
            // mDeviceInfo is set before any error from this connection can start a password
            // refresh.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if(mAntsCamera != null) {
                        mDeviceInfo = DevicesManager.getInstance().getDeviceByUid(mAntsCamera.getUID());
                        mAntsCamera.connectToCamera();
                    }
                }
            }).start();
        }
    }

    /**
     * Created lazily; it supplies the stored TOKEN and TOKEN_SECRET values read before each server
     * request.
     */
    public ActivityHelper getHelper() {
        if (mHelper == null) {
            mHelper = new ActivityHelper(mContext);
        }
        return mHelper;
    }

    public DevicesDbManager getDatabaseManager() {
        if (mDatabaseManager == null) {
            mDatabaseManager = DevicesDbManager.getInstance();
        }
        return mDatabaseManager;
    }

    public void refreshDatabaseDeviceInfo(DeviceInfo deviceInfo){
        getDatabaseManager().saveDevice(deviceInfo);
    }


    @Override
    public void receiveErrorState(String errorId, int state, int code) {
        // Events arriving after release() are ignored. The recovery step is scheduled before the
        // callback hears the state, and the callback also hears state 0, which schedules nothing.
        if(mAntsCamera != null){
            ErrorMessage errorMessage = new ErrorMessage();
            String strErrorMsg = "error state:"+state+"-"+mAntsCamera.getUID();
            Log.d(TAG, strErrorMsg);
            CommonFunc.showErrorStateToast(mContext, strErrorMsg);
            if (state == -20009) {
                // authentication failed: fetch the password again
                refreshPasswordAndConnectCameraInThread();
            }
            else if (state == -20016) {
                // -20016, which ErrorMessage maps to the session-failed text, gets a full
                // disconnect and reconnect.
                reconnectCamera();
            }
            else if (state != 0) {
                // For any other nonzero state, camera type 0 only restarts playback on the
                // existing session, while other types reconnect.
                if(mAntsCamera.getCameraType() == 0){
                    restartCamera();
                }
                else{
                    reconnectCamera();
                }
            }
            if(mCallback != null) {
                mCallback.onReceiveErrorState(state);
            }
        }
    }

    @Override
    public void receiveVideoFrameData(AVFrame frame) {

    }

    @Override
    public void receiveAudioFrameData(AVFrame frame) {

    }

    @Override
    public void receiveSpeakEnableInfo(boolean enableSpeak) {

    }

    @Override
    public void receiveAlarmData(byte[] arrayOfByte) {

    }

    @Override
    public void receiveConnectingProgress(int progress) {
        if(mCallback != null){
            // Only the final value 100 counts as connected; intermediate progress values are
            // ignored.
            if(progress == 100) {
                mCallback.onConnected();
            }
        }
    }

    @Override
    public void receiveConnectSuccess() {

    }

    /**
     * Waits before each server request: 2000 ms on the first attempt and 4000 ms once
     * passwordUpdate is set by a failed or unchanged result, so repeated failures retry every 4
     * seconds until a new password is accepted or the camera is released.
     */
    private void refreshPasswordAndConnectCameraInThread(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                long lInterval = 2000;
                if(passwordUpdate){
                    lInterval = 4000;
                }
                try {
                    Thread.sleep(lInterval);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                refreshPasswordAndConnectCamera();
            }
        }).start();
    }

    /**
     * Set when an attempt gave no usable password and cleared when a new one is accepted; only the
     * retry delay reads it, and worker threads write it.
     */
    private boolean passwordUpdate = false;

    private void refreshPasswordAndConnectCamera(){
        // Reads the stored tokens on the worker thread, then hands them to the main thread, where
        // the server request is issued.
        final String token = getHelper().getConfig("TOKEN");
        final String tokenSecret = getHelper().getConfig("TOKEN_SECRET");

        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                refreshPasswordAndConnectCameraInUIThread(token, tokenSecret);
            }
        });
    }

    private void refreshPasswordAndConnectCameraInUIThread(String token, String tokenSecret){
        // Only result code 20000 counts as success; any other code in the string callback
        // schedules no retry, which ends the loop.
        if(mAntsCamera != null) {
            // The camera's password as this version's clients fetch it (the share code, as PasswordInvalidHandler asks).
            HttpClientFactory.getClient(mDeviceInfo.isH18OrM20Mi()).getShareCode(UserManager.getInstance().getUser().getUserAccount(),
                    mDeviceInfo.DID, mDeviceInfo.pinCode, new ResultCallback<String>() {
                @Override
                public void onResult(int errorCode, String data) {
                    if (errorCode == 20000) {
                        onRefreshPasswordSuccessInThread(data);
                    }
                }

                @Override
                public void onResult(int errorCode, Bundle errorBundle) {
                    // The bundle form of the callback is treated as a failure whatever its code.
                    onRefreshPasswordFailureInThread();
                }
            });
        }
    }
    /**
     * Hands the failure to a new worker thread so the device-manager update and the retry delay
     * run off the callback's thread.
     */
    protected void onRefreshPasswordFailureInThread(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                onRefreshPasswordFailure();
            }
        }).start();
    }

    /**
     * Falls back to the fixed password derived from the UID, stores it on the device info through
     * the device manager without the database save, tells the callback on the main thread and
     * schedules another server attempt.
     */
    protected void onRefreshPasswordFailure(){
        if (mAntsCamera != null) {
            passwordUpdate = true;
            String password = CameraUtil.getFixedPassword(mAntsCamera.getUID());
            mDeviceInfo.viewPassword = password;
            DevicesManager.getInstance().updateMyDeviceInfo(mDeviceInfo);

            if(mCallback != null){
                mUIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mCallback.onRefreshPasswordError(mDeviceInfo.viewPassword);
                    }
                });
            }

            refreshPasswordAndConnectCameraInThread();
        }
    }
    /**
     * Hands the result to a new worker thread so the database save and camera calls run off the
     * callback's thread.
     */
    protected void onRefreshPasswordSuccessInThread(final String password){
        new Thread(new Runnable() {
            @Override
            public void run() {
                onRefreshPasswordSuccess(password);
            }
        }).start();
    }
    protected void onRefreshPasswordSuccess(final String password){
        if(mAntsCamera != null) {
            AntsLog.i(TAG, "onRefreshPasswordSuccess-from server");
            passwordUpdate = true;
            // A server password equal to the one the camera already uses is the one that just
            // failed, so it is not applied; passwordUpdate stays true and the next attempt waits
            // 4000 ms.
            if (mAntsCamera.isSamePasswrod(password)) {//error password from server
                AntsLog.i(TAG, "onRefreshPasswordSuccess-same error password");
                refreshPasswordAndConnectCameraInThread();
                return;
            }
            // A new password is persisted to the database and device manager, reported on the main
            // thread, pushed into the camera and followed by a playback restart.
            passwordUpdate = false;
            mDeviceInfo.viewPassword = password;
            getDatabaseManager().saveDevice(mDeviceInfo);
            DevicesManager.getInstance().updateMyDeviceInfo(mDeviceInfo);

            if(mCallback != null){
                mUIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mCallback.onRefreshPassword(mDeviceInfo.viewPassword);
                    }
                });
            }

            if (mAntsCamera != null) {
                mAntsCamera.updatePassword(password);
            }
            restartCamera();
        }
    }

    /**
     * Stops playback at once, then calls startPlay(0) after a 1000 ms pause on a worker thread.
     */
    protected void restartCamera(){
        if(mAntsCamera != null) {
            mAntsCamera.stopPlay();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Reads the field once so a release() during the pause cannot null it between
                    // the check and the calls.
                    AntsCamera camera = mAntsCamera;
                    if (camera != null) {
                        Log.i(TAG, "restartCamera:" + camera.getUID());
                        camera.startPlay(0);
                    }
                }
            }).start();
        }
    }

    /**
     * Same pattern as restartCamera, but tears down the whole connection and, after 1000 ms,
     * connects again before starting playback.
     */
    protected void reconnectCamera(){
        if(mAntsCamera != null) {
            mAntsCamera.disconnect();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    AntsCamera camera = mAntsCamera;
                    if (camera != null) {
                        Log.i(TAG, "reconnectCamera:" + camera.getUID());
                        camera.connectToCamera();
                        camera.startPlay(0);
                    }
                }
            }).start();
        }
    }

    @Override
    public void receivePasswordError(int reason, int state) {

    }

    @Override
    public void receiveOnReConnecting() {

    }
}
