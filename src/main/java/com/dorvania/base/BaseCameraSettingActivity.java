/*
 * Base activity for camera setting screens that becomes the camera's callback listener and retries
 * the connection after errors. On an error it disconnects and reconnects one second later; a
 * successful connection resets the attempt count, and once attempts run out it dismisses the
 * progress bar and shows a failure message. Retries happen only after a subclass has passed the
 * camera to registerAntsCameraCallback, and onDestroy drops any pending reconnect.
 */
package com.dorvania.base;

import android.os.Bundle;
import android.os.Handler;

import com.syvolin.camera.sdk.AntsCamera;
import com.dorvania.camera.sdk.AntsCameraCallback;
import com.dorvania.widget.MyProgressBar;
import com.dorvania.yicamera.R;
import com.tutk.IOTC.AVFrame;

public class BaseCameraSettingActivity extends BaseTitleBarActivity implements AntsCameraCallback{
    /**
     * Negative sentinel values that track whether an error is already being handled; the initial
     * state is 0, which is neither.
     */
    private static final int ERROR_STATE = -100;
    private static final int CONNECT_STATE = -101;
    private int mCurrentState;
    private  static final String TAG = "BaseCameraSettingActivity";
    protected MyProgressBar mProgressBar;
    private int tryTime = 0;
    private static final int MAX_TRY_TIME = 5;
    private final Handler mHandler = new Handler();

    /**
     * Must be called with the camera before errors can trigger reconnects, since receiveErrorState
     * skips retrying while this field is null.
     */
    public  void  registerAntsCameraCallback(AntsCamera antsCamera){
        this.antsCamera = antsCamera;
        antsCamera.setAntsCameraListener(this);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mProgressBar = new MyProgressBar(this);
    }

    private AntsCamera antsCamera;

    @Override
    public void receiveVideoFrameData(AVFrame avFrame) {

    }

    @Override
    public void receiveErrorState(String deviceUid, int errorCode, int errorType) {
        // Further errors are ignored until the delayed reconnect runs and sets CONNECT_STATE, so a
        // burst of errors counts as one attempt.
        if(mCurrentState!=ERROR_STATE){
            mCurrentState = ERROR_STATE;
            // The counter starts at 0 and MAX_TRY_TIME is 5, so errors 1 to 4 schedule a reconnect
            // and the fifth error without a success in between shows the failure message.
            ++tryTime;
            if(tryTime<MAX_TRY_TIME && antsCamera!=null){
                antsCamera.disconnect();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        antsCamera.connectToCamera();
                        mCurrentState = CONNECT_STATE;
                    }
                }, 1000);
            } else {
                mProgressBar.dismiss();
                showCameraConnectError();
            }
        }
    }

    @Override
    public void receivePasswordError(int sessionChannel, int errorCode) {

    }

    @Override
    public void receiveAudioFrameData(AVFrame avFrame) {

    }

    @Override
    public void receiveSpeakEnableInfo(boolean enable) {

    }

    @Override
    public void receiveAlarmData(byte[] bytes) {

    }

    @Override
    public void receiveConnectingProgress(int i) {

    }

    @Override
    public void receiveConnectSuccess() {
        // A good connection restarts the count, so later errors get the full set of retries again.
        tryTime = 0;
    }

    @Override
    public void receiveOnReConnecting() {

    }


    private void showCameraConnectError() {
        mProgressBar.dismiss();
        getHelper().showMessage(R.string.fail_to_connect_camera);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the delayed reconnect so it cannot run against the camera after the screen is
        // gone.
        mHandler.removeCallbacksAndMessages(null);
        if(antsCamera!=null){
            antsCamera.removeAntsCameraListener(this);
        }
    }
}
