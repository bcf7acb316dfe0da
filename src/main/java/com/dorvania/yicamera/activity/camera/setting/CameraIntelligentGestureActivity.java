/*
 * Shows and toggles a camera's smart gesture interaction and can open a demonstration video. On
 * create it connects to the camera for the "uid" extra and sets the switch from cached device
 * info, where a v2_extend_gesture_mode of 2 means on. Tapping the row calls onSwitchChanged, which
 * sends setSmartIaMode with 2 for on or 1 for off and reports the outcome; a failed command puts
 * the switch back. The video row looks up a region-specific link in the stored app config and
 * hands it to a video viewer.
 */
package com.dorvania.yicamera.activity.camera.setting;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.dorvania.yicamera.R;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.dorvania.yicamera.base.AntsCameraManagerProxy;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.db.DevicesManager;
import com.dorvania.yicamera.region.AppConfig;
import com.dorvania.yicamera.region.ConfigStore;
import com.dorvania.yicamera.region.RegionConfig;
import com.dorvania.yicamera.view.LabelLayout;
import com.dorvania.yicamera.view.zjSwitch;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.CameraCommandHelper;

public class CameraIntelligentGestureActivity extends SimpleBarRootActivity implements com.dorvania.yicamera.view.OnSwitchChangedListener {

    private zjSwitch smartGestureSwitch;
    private AntsCamera mAntsCamera;

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.smartGesture:
                // The listener is called with the new value before the switch is flipped, so the
                // command goes out even though setChecked may not notify it. The switch is flipped
                // immediately and is reverted if the command fails.
                onSwitchChanged(smartGestureSwitch, !smartGestureSwitch.isChecked());
                smartGestureSwitch.setChecked(!smartGestureSwitch.isChecked());
                break;
            case R.id.gestureVideoPlay:
                startPlayVideo();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_intelligent_gesture);
        setTitle(getString(R.string.camera_setting_smart_interaction));

        LabelLayout llSmartGesture = (LabelLayout) findView(R.id.smartGesture);
        llSmartGesture.setOnClickListener(this);
        smartGestureSwitch = (zjSwitch) llSmartGesture.getIndicatorView();
        smartGestureSwitch.setOnSwitchChangedListener(this);

        findView(R.id.gestureVideoPlay).setOnClickListener(this);

        String uid = getIntent().getStringExtra("uid");
        DeviceInfo device = DevicesManager.getInstance().getDeviceByUid(uid);
        mAntsCamera = AntsCameraManagerProxy.openCamera(device.toP2PDevice());
        mAntsCamera.connect();

        // Without cached device info the switch starts off, and no device-info request is made
        // here to fill it in.
        boolean isOpened = false;
        if(mAntsCamera.getCameraInfo().deviceInfo != null) {
            isOpened = mAntsCamera.getCameraInfo().deviceInfo.v2_extend_gesture_mode == 2;
        }

        smartGestureSwitch.setChecked(isOpened);
    }

    /**
     * isChecked is the requested state. The callbacks capture it so that onError can restore the
     * opposite value and report the value that was actually left in place.
     */
    @Override
    public void onSwitchChanged(zjSwitch buttonView, final boolean isChecked) {
        if (buttonView == smartGestureSwitch) {
            showLoading();
            mAntsCamera.getCommandHelper().setSmartIaMode(isChecked ? 2 : 1,new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp>() {

                @Override
                public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp result) {
                    dismissLoading();
                    StatisticHelper.reportStringBoolEvent(CameraIntelligentGestureActivity.this, "GestureSettingResult", isChecked);
                }

                @Override
                public void onError(int error) {
                    dismissLoading();
                    smartGestureSwitch.setChecked(!isChecked);
                    StatisticHelper.reportStringBoolEvent(CameraIntelligentGestureActivity.this, "GestureSettingResult", !isChecked);
                }
            });
        }
    }

    /**
     * Returns silently when the config or its gesture video entry is missing or not valid, or when
     * the chosen link is empty. For example, in the China region an empty simplifiedChineseVideo
     * opens nothing, even if englishVideo is set.
     */
    private void startPlayVideo() {
        AppConfig appConfig = ConfigStore.loadConfig();
        if(appConfig == null || appConfig.gestureVideoConfig == null || !appConfig.gestureVideoConfig.valid) {
            return;
        }
        final String videoUrl;
        if (RegionConfig.isChinaCountry()) {
            videoUrl = appConfig.gestureVideoConfig.simplifiedChineseVideo;
        } else {
            videoUrl = appConfig.gestureVideoConfig.englishVideo;
        }
        if (TextUtils.isEmpty(videoUrl)) {
            return;
        }
        // The explicit video/mp4 type asks the system for an app that handles mp4 video for this
        // link.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(videoUrl), "video/mp4");
        startActivity(intent);
    }
}
