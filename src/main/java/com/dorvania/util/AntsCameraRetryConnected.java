package com.dorvania.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dorvania.yicamera.db.DevicesManager;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.syvolin.camera.sdk.AntsCamera;
import com.dorvania.camera.sdk.AntsCameraCallback;
import com.dorvania.yicamera.base.PasswordInvalidHandler;
import com.dorvania.yicamera.db.DevicesDbManager;
import com.syvolin.base.ui.ActivityHelper;
import com.tutk.IOTC.AVFrame;

public class AntsCameraRetryConnected implements AntsCameraCallback {

    private static final String TAG = "AntsCameraRetryConnected";

    private Context mContext;
    private AntsCamera mAntsCamera;
    private ActivityHelper mHelper;
    private DevicesDbManager mDatabaseManager;
    private AntsCameraRetryConnectedCallback mCallback;
    private Handler mUIHandler;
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
        mAntsCamera = null;
    }

    public void connectWithRetry(AntsCamera camera, AntsCameraRetryConnectedCallback callback){
        mAntsCamera = camera;
        mCallback = callback;
        if(mAntsCamera.isConnected()){
            if(callback != null){
                callback.onConnected();
            }
        }
        else{
            // The camera tells its one listener how the connection goes.
            mAntsCamera.setAntsCameraListener(this);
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
                reconnectCamera();
            }
            else if (state != 0) {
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
            if(progress == 100) {
                mCallback.onConnected();
            }
        }
    }

    @Override
    public void receiveConnectSuccess() {

    }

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

    private boolean passwordUpdate = false;

    /** The camera's current password is fetched, kept and used by the app's PasswordInvalidHandler. */
    private void refreshPasswordAndConnectCamera(){
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mAntsCamera != null) {
                    new PasswordInvalidHandler(mContext).onPasswordInvalid(mAntsCamera);
                }
            }
        });
    }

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
                    if (mAntsCamera != null) {
                        Log.i(TAG, "restartCamera:" + mAntsCamera.getUID());
                        mAntsCamera.startPlay(0);
                    }
                }
            }).start();
        }
    }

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
                    if (mAntsCamera != null) {
                        Log.i(TAG, "reconnectCamera:" + mAntsCamera.getUID());
                        mAntsCamera.connectToCamera();
                        mAntsCamera.startPlay(0);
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
