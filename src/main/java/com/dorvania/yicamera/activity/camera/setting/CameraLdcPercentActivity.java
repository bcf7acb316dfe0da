/*
 * Adjusts a camera's ldc_mode value with a seek bar. On create it connects to the camera for the
 * "uid" extra and shows the current value, taken from cached device info or from a device-info
 * request. When the user lets go of the bar, the new position is sent with setLdcMode. The reply's
 * ldc_mode becomes both the confirmed value and the bar position, while a failure or a missing
 * network snaps the bar back to the last confirmed value. ldcModePercent holds that confirmed
 * value and is reported when the screen is destroyed.
 */
package com.dorvania.yicamera.activity.camera.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;

import com.dorvania.yicamera.R;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.dorvania.yicamera.base.AntsCameraManagerProxy;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.db.DevicesManager;
import com.dorvania.yicamera.view.LabelLayout;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.CameraCommandHelper;
import com.syvolin.log.AntsLog;

public class CameraLdcPercentActivity extends SimpleBarRootActivity implements SeekBar.OnSeekBarChangeListener {

    private final String TAG = "CameraLdcPercentActivity";

    private LabelLayout llLdcModePercent;
    private SeekBar ldcModePercentSeekBar;

    /**
     * Last value confirmed by the camera. The bar is reset to it whenever a change can't be sent
     * or fails, and onDestroy reports it.
     */
    private int ldcModePercent;

    private AntsCamera mAntsCamera;
    private DeviceInfo mDevice;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_camera_ldc_percent_setting);
        setTitle(R.string.camera_setting_ldc_mode_title);

        initView();

        String uid = getIntent().getStringExtra("uid");
        mDevice = DevicesManager.getInstance().getDeviceByUid(uid);
        // With no matching device, mAntsCamera stays null: nothing is loaded and the bar is never
        // sent to the camera.
        if (mDevice != null) {
            mAntsCamera = AntsCameraManagerProxy.openCamera(mDevice.toP2PDevice());
        }
        if (mAntsCamera != null) {
            mAntsCamera.connect();
            if (mAntsCamera.getCameraInfo().deviceInfo != null) {
                handleLdcModePercent(mAntsCamera.getCameraInfo().deviceInfo);
            } else {
                showLoading();
                mAntsCamera.getCommandHelper().getDeviceInfo(new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp>() {
                    @Override
                    public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp result) {
                        dismissLoading();
                        AntsLog.d(TAG, "get device info return success.");
                        handleLdcModePercent(result);
                    }

                    @Override
                    public void onError(int error) {
                        dismissLoading();
                        AntsLog.d(TAG, "get device info return error:" + error);
                        getHelper().showFailureToast(R.string.failed_to_connect_camera);
                    }
                });
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Reports the last confirmed value rather than the bar position, so a drag that was not
        // sent or that failed is not counted.
        StatisticHelper.reportDistortionSettingResult(this, ldcModePercent);
    }

    /**
     * Restores the bar to ldcModePercent before returning false, so a drag made while offline is
     * undone.
     */
    private boolean isNetworkAvailable() {
        if(!getHelper().isNetworkConnected()) {
            getHelper().showToast(R.string.camera_not_network);
            ldcModePercentSeekBar.setProgress(ldcModePercent);
            return false;
        }
        return true;
    }

    /**
     * Used for both the initial load and each setLdcMode reply, so the bar always ends on the
     * camera's reported value rather than the dragged one. For example, dragging to 70 and getting
     * a reply of 60 leaves the bar at 60.
     */
    private void handleLdcModePercent(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp mic_mode) {
        AntsLog.d(TAG, "ldcModePercent: " + mic_mode.ldc_mode);
        ldcModePercent = mic_mode.ldc_mode;
        ldcModePercentSeekBar.setProgress(ldcModePercent);
    }

    private void initView() {
        llLdcModePercent = (LabelLayout) findViewById(R.id.llLdcModePercent);
        ldcModePercentSeekBar = (SeekBar) findViewById(R.id.ldcModePercentSeekBar);
        ldcModePercentSeekBar.setOnSeekBarChangeListener(this);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Only the release sends a command, so one drag produces one request however many progress
     * changes occur; onProgressChanged does nothing.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if(isNetworkAvailable() && mAntsCamera != null) {
            showLoading();
            mAntsCamera.getCommandHelper().setLdcMode(seekBar.getProgress(), new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp>() {

                @Override
                public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp result) {
                    AntsLog.d(TAG, "setLdcMode onResult:" + result.mic_mode);
                    dismissLoading();
                    handleLdcModePercent(result);
                }

                @Override
                public void onError(int error) {
                    dismissLoading();
                    ldcModePercentSeekBar.setProgress(ldcModePercent);
                    getHelper().showFailureToast(R.string.camera_setting_ldc_adjust_fail);
                    AntsLog.d(TAG, "setLdcMode onError:" + error);
                }
            });
        }
    }
}
