/*
 * Opens no screen of its own. It looks up the device named by the "uid" extra and starts the newer
 * landscape player if that device uses the V2 player or supports timelapse, otherwise the older
 * one, with no PIN code asked for. It then always finishes itself, so an unknown uid just closes
 * it.
 */
package com.dorvania.yicamera.activity.camera;

import android.content.Intent;
import android.os.Bundle;

import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.db.DevicesManager;
import com.syvolin.base.ui.BaseActivity;

/**
 * 多窗口播放全屏Activity
 */
public class MutiPlayerFullscreenActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final DevicesManager deviceManager = DevicesManager.getInstance();
        final String cameraUid = getIntent().getStringExtra("uid");
        final DeviceInfo deviceInfo = deviceManager.getDeviceByUid(cameraUid);
        if (deviceInfo != null) {
            final Intent intent = deviceInfo.useV2Player() || deviceInfo.supportsTimelapse() ? new Intent(this, MutiPlayerLandscapeV2Activity.class)
                    : new Intent(this, MutiPlayerLandscapeActivity.class);
            // Opening from here skips the PIN prompt, and the player gets the uid from the stored
            // device.
            intent.putExtra("is_need_pin_code", false);
            intent.putExtra("uid", deviceInfo.UID);
            startActivity(intent);
        }
        finish();
    }
}
