package com.dorvania.yicamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.dorvania.yicamera.activity.camera.setting.CameraNetWorkSettingActivity;
import com.dorvania.yicamera.activity.camera.setting.CameraNetworkInfoActivity;
import com.dorvania.yicamera.activity.camera.setting.CameraSdcardRecordWayActivity;
import com.dorvania.yicamera.activity.camera.setting.CameraSettingActivity;
import com.dorvania.yicamera.activity.camera.setting.CameraSettingBaseActivity;
import com.dorvania.yicamera.view.LabelLayout;
import com.dorvania.yicamera.view.zjSwitch;
import com.tutk.IOTC.CameraV2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import server.ApiServer;

/** The camera's settings screens, opened from the camera list, show what the camera reports. */
@RunWith(AppTestRunner.class)
public class CameraSettingsTest {

    /**
     * Only the first test uses this UID; the second test builds its camera with another one.
     */
    private static final String UID = "TNPUSAQ-222222-ABCDE";

    /** Each test starts signed out, whatever an earlier test of the class left in the app's statics. */
    @Before
    public void signedOut() {
        AppHost.signedOut();
    }

    /** Signs in with the one camera and opens its settings from the list's settings button. */
    private static AppHost openSettings(String account, ApiServer.Json camera) {
        AppHost host = AppHost.launchSignedIn(account, "Secret123", camera);
        // The list may not have drawn the button yet after sign-in; runUntil returns false when
        // the limit passes, which fails the assert.
        assertTrue(host.runUntil(() -> host.current().findViewById(R.id.tvCameraSetting) != null, 15000));
        host.current().findViewById(R.id.tvCameraSetting).performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof CameraSettingActivity, 15000));
        return host;
    }

    /** The settings abilities of the cameras' model, as the server's model list gives them. */
    private static ApiServer.Json abilities() {
        // One Json object is put under all four keys, each marking that ability as supported.
        ApiServer.Json yes = new ApiServer.Json().put("support", "y");
        return new ApiServer.Json().put("status_led", yes).put("night_led", yes).put("image_rotation", yes).put("mic", yes);
    }

    /**
     * Reads the checked state of the switch inside a settings row; the row must be a LabelLayout
     * whose indicator is a zjSwitch, or the casts throw.
     */
    private static boolean switchOn(Activity screen, int row) {
        return ((zjSwitch) ((LabelLayout) screen.findViewById(row)).getIndicatorView()).isChecked();
    }

    /**
     * Name, camera switch (server), status light, rotation, night vision, firmware (camera), network
     * (server's list) and SD card (camera) as the settings screens show them.
     */
    @Test
    public void settingsScreenShowsWhatTheCameraReports() {
        CameraV2.setReported(UID, "version", "2.1.0_202612010000");
        // Seeded before sign-in so the screens find these values when they ask; the asserts expect
        // close_light 1 as the light off, reverse_mode 1 as rotation on, and day_night_mode 2 as
        // night vision off.
        CameraV2.setReported(UID, "close_light", 1);
        CameraV2.setReported(UID, "reverse_mode", 1);
        CameraV2.setReported(UID, "day_night_mode", 2);
        // With 32000 total and 8000 free, used is (32000 - 8000) / 32000 = 75%, the figure checked
        // on the SD card screen.
        CameraV2.setReported(UID, "total", 32000);
        CameraV2.setReported(UID, "free", 8000);
        // ipcParam is passed as a JSON string, not a nested object; cam_video 1 is what the live
        // switch must show as on.
        AppHost host = openSettings("settings@example.com", AppHost.camera(UID, "Garden").put("abilities", abilities())
                .put("settings", new ApiServer.Json().put("cam_video", 1))
                .put("ipcParam", new ApiServer.Json().put("ssid", "HomeNet").put("ip", "192.0.2.7")
                        .put("mac", "02:00:00:00:00:07").put("rssi", -50).toString()));
        assertTrue(host.runUntil(() -> host.visibleTexts().contains("Garden") && host.visibleTexts().contains(UID), 15000));
        // Kept in a local so the polled lambda keeps checking this screen even if another opens.
        Activity settings = host.current();
        assertTrue(host.runUntil(() -> switchOn(settings, R.id.llLive), 15000));

        host.current().findViewById(R.id.llCameraSetting).performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof CameraSettingBaseActivity, 15000));
        Activity base = host.current();
        assertTrue(host.runUntil(() -> host.visibleTexts().toString().contains("2.1.0_202612010000"), 15000));
        assertFalse(switchOn(base, R.id.llLight));
        assertTrue(switchOn(base, R.id.llReverse));
        assertFalse(switchOn(base, R.id.llNightVisionH18));

        // Returns from the base settings screen to the settings screen, whose rows open the other
        // screens.
        host.back();
        host.current().findViewById(R.id.llNetworkMonitor).performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof CameraNetWorkSettingActivity, 15000));
        host.current().findViewById(R.id.llCameraNetwork).performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof CameraNetworkInfoActivity, 15000));
        // An rssi of -50 is expected to show as the medium network strength text.
        assertTrue(host.visibleTexts().containsAll(java.util.Arrays.asList("HomeNet", "192.0.2.7",
                "02:00:00:00:00:07", host.current().getString(R.string.network_medium))));

        // The first back leaves the network info screen and the second leaves the network settings
        // screen.
        host.back();
        host.back();
        host.current().findViewById(R.id.llSdcardRecord).performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof CameraSdcardRecordWayActivity, 15000));
        assertTrue(host.visibleTexts().containsAll(java.util.Arrays.asList(host.current().getString(R.string.sdcard_normal),
                host.current().getString(R.string.yiiot_SDCardUsed) + " 75%")));
    }

    /**
     * The name is changed on the server (an empty one gets the app's hint); status light, rotation
     * and night vision on the camera: each shows so after the screen is opened again.
     */
    @Test
    public void cameraNameIsChangedFromTheSettingsScreen() {
        ApiServer.Json camera = AppHost.camera("TNPUSAQ-333333-ABCDE", "Garden").put("abilities", abilities())
                .put("settings", new ApiServer.Json().put("cam_video", 1));
        AppHost host = openSettings("rename@example.com", camera);
        FragmentActivity settings = (FragmentActivity) host.current();

        settings.findViewById(R.id.mIVEditCameraName).performClick();
        // Runs the app one step so the name dialog fragment, tagged "TAG", exists before
        // requireView is called.
        host.step();
        View dialog = settings.getSupportFragmentManager().findFragmentByTag("TAG").requireView();
        EditText name = dialog.findViewById(R.id.etName);
        name.setText("  ");
        dialog.findViewById(R.id.tvOK).performClick();
        TextView hint = dialog.findViewById(R.id.tvHint);
        assertEquals(settings.getString(R.string.cameraSetting_name_hint_empty), hint.getText().toString());
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals("Garden", camera.get("name"));

        name.setText("Back yard");
        dialog.findViewById(R.id.tvOK).performClick();
        // camera is the Json the server holds, so its name changing proves the rename reached the
        // server.
        assertTrue(host.runUntil(() -> "Back yard".equals(camera.get("name")), 15000));
        assertTrue(host.runUntil(() -> host.visibleTexts().contains("Back yard"), 15000));

        host.back();
        host.current().findViewById(R.id.tvCameraSetting).performClick();
        // The != settings check waits for a new instance, so the name is read again rather than
        // kept from the old screen.
        assertTrue(host.runUntil(() -> host.current() instanceof CameraSettingActivity && host.current() != settings, 15000));
        assertTrue(host.visibleTexts().contains("Back yard"));

        host.current().findViewById(R.id.llCameraSetting).performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof CameraSettingBaseActivity, 15000));
        Activity base = host.current();
        // Nothing is reported for this camera, so the expected start is light on, night vision on
        // and rotation off; the loop then flips each of the three.
        assertTrue(host.runUntil(() -> switchOn(base, R.id.llLight) && switchOn(base, R.id.llNightVisionH18), 15000));
        assertFalse(switchOn(base, R.id.llReverse));
        for (int row : new int[]{R.id.llLight, R.id.llReverse, R.id.llNightVisionH18}) {
            ((LabelLayout) base.findViewById(row)).getIndicatorView().performClick();
        }
        // The condition is never true: this only runs the app for 1000 ms so the three changes
        // reach the camera.
        host.runUntil(() -> false, 1000);
        host.back();
        host.current().findViewById(R.id.llCameraSetting).performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof CameraSettingBaseActivity && host.current() != base, 15000));
        host.step();
        assertFalse(switchOn(host.current(), R.id.llLight));
        assertTrue(switchOn(host.current(), R.id.llReverse));
        assertFalse(switchOn(host.current(), R.id.llNightVisionH18));
    }
}
