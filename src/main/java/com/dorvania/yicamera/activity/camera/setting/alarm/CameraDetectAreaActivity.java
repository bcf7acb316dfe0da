/*
 * Opens the camera from the device's P2P form, connects, and reads its PIR mode to fill the area
 * view and cache the sensitivity. Each tap in the view sends the whole area array back together
 * with that cached sensitivity. A tap made before the first read returns sends sensitivity 0,
 * since that is the field's default.
 */
package com.dorvania.yicamera.activity.camera.setting.alarm;

import android.os.Bundle;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.base.AntsCameraManagerProxy;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.db.DevicesManager;
import com.dorvania.yicamera.view.DetectAreaView;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.CameraCommandHelper;
import com.tutk.IOTC.AVIOCTRLDEFs;

/**
 * The motion sensor's detection area: the camera's view split in zones that are tapped on or off.
 * Reads the zones and the sensitivity from the camera's PIR mode and writes each change back with
 * the same sensitivity; a change that the camera took sets RESULT_OK.
 */
public class CameraDetectAreaActivity extends SimpleBarRootActivity {

    private AntsCamera mAntsCamera;
    private DetectAreaView detectAreaView;
    /**
     * Cached from the last read so that writing the area leaves the camera's sensitivity
     * unchanged; it is 0 until the read arrives.
     */
    private int pirSensitivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_detect_area);
        setTitle(R.string.camera_detect_area_title);
        DeviceInfo device = DevicesManager.getInstance().getDeviceByUid(getIntent().getStringExtra("uid"));
        mAntsCamera = AntsCameraManagerProxy.openCamera(device.toP2PDevice());
        detectAreaView = (DetectAreaView) findView(R.id.detectAreaView);
        // The view hands over its full area array, not the single zone that was tapped.
        detectAreaView.setIDetectAreaClickListener(this::setArea);
        loadArea();
    }

    private void loadArea() {
        showLoading();
        // Connects before the first command is sent on this camera.
        mAntsCamera.connect();
        mAntsCamera.getCommandHelper().getDoorBellPirMode(new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDoorBellPirModeResp>() {
            @Override
            public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlDoorBellPirModeResp result) {
                dismissLoading();
                pirSensitivity = result.pirSensity;
                // The zones come straight from the response's `area` field.
                detectAreaView.setArea(result.area);
            }

            @Override
            public void onError(int errorCode) {
                dismissLoading();
                // Every error code gets the same disconnected message.
                getHelper().showToast(R.string.camera_status_disconnected);
            }
        });
    }

    private void setArea(boolean[] area) {
        showLoading();
        // The sensitivity is narrowed to a byte, so only values in -128..127 survive unchanged.
        mAntsCamera.getCommandHelper().setDoorBellPirMode(area, (byte) pirSensitivity, new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDoorBellPirModeResp>() {
            @Override
            public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlDoorBellPirModeResp result) {
                dismissLoading();
                // The screen stays open after success, and a later failed write does not clear
                // RESULT_OK.
                setResult(RESULT_OK);
            }

            @Override
            public void onError(int errorCode) {
                dismissLoading();
                getHelper().showToast(R.string.camera_status_disconnected);
            }
        });
    }
}
