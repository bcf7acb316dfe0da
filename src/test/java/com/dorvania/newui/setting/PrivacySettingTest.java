package com.dorvania.newui.setting;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dorvania.yicamera.AppHost;
import com.dorvania.yicamera.AppTestRunner;
import com.dorvania.yicamera.R;
import com.dorvania.yicamera.db.DevicesManager;
import com.dorvania.yicamera.view.zjSwitch;
import com.syvolin.base.ui.BaseActivity;
import com.tutk.IOTC.CameraV2;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The older privacy settings, from the signed-in app, started as Android starts them from their
 * manifest entry: the camera and status-light switches read the camera stand-in's device info in the
 * older binary form, and turn the camera's light and the camera itself on and off.
 */
@RunWith(AppTestRunner.class)
public class PrivacySettingTest {
    private static final String UID = "TESTCAMERA0000000033";

    @Test
    public void cameraAndLightSwitches() {
        CameraV2.setReported(UID, "close_light", 1);
        AppHost host = AppHost.launchSignedIn("older-privacy@example.com", "Secret123", AppHost.camera(UID, "Hall"));
        BaseActivity main = (BaseActivity) host.current();
        main.startActivity(new Intent(main, CameraPrivacySettingActivity.class)
                .putExtra("device", DevicesManager.getInstance().getDeviceByUid(UID)));
        host.await(() -> host.current() instanceof CameraPrivacySettingActivity, 15000);
        CameraPrivacySettingActivity screen = (CameraPrivacySettingActivity) host.current();
        zjSwitch live = screen.findViewById(R.id.swhLive);
        zjSwitch light = screen.findViewById(R.id.swhLight);
        host.await(live::isEnabled, 15000);
        assertTrue(live.isChecked());
        assertFalse(light.isChecked());

        // the light on, then the camera off: the light's switch goes off with it and is locked
        light.performClick();
        host.await(() -> CameraV2.reported(UID, "close_light").getAsInt() == 0, 15000);
        live.performClick();
        assertFalse(light.isChecked());
        assertFalse(light.isEnabled());
        host.await(() -> CameraV2.reported(UID, "close_camera") != null && CameraV2.reported(UID, "close_camera").getAsInt() == 1, 15000);
    }
}
