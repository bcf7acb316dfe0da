package com.dorvania.yicamera;

import static com.dorvania.yicamera.AppHost.abilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.dorvania.yicamera.activity.ap.ApActivity;
import com.dorvania.yicamera.activity.ap.ApConnectActivity;
import com.dorvania.yicamera.activity.camera.CameraPlayerActivity;
import com.dorvania.yicamera.activity.camera.setting.Camera4GTrafficNewActivity;
import com.dorvania.yicamera.activity.camera.setting.CameraNetWorkSettingActivity;
import com.dorvania.yicamera.activity.camera.setting.CameraNetworkMonitoringActivity;
import com.dorvania.yicamera.activity.camera.setting.CameraPincodeSettingActivity;
import com.dorvania.yicamera.activity.camera.setting.CameraSettingActivity;
import com.dorvania.yicamera.region.RegionConfig;
import com.dorvania.yicamera.view.LabelLayout;
import com.dorvania.yicamera.view.zjSwitch;
import com.jungly.gridpasswordview.GridPasswordView;
import com.tutk.IOTC.CameraV2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import server.ApiServer;

/** A camera's network, 4G, PIN and hotspot (AP) settings, and the camera name's length rule. */
@RunWith(AppTestRunner.class)
public class NetworkSettingsTest {

    /** Each test starts signed out, whatever an earlier test of the class left in the app's statics. */
    @Before
    public void signedOut() {
        AppHost.signedOut();
    }


    /** Signs in outside China (the US server) and taps the camera list's settings button. */
    private static AppHost openSettings(String account, ApiServer.Json camera) {
        RegionConfig.setCountryAndServer("US", "USA");
        AppHost host = AppHost.launchSignedIn(account, "Secret123", camera);
        tapSettings(host);
        return host;
    }

    private static void tapSettings(AppHost host) {
        assertTrue(host.runUntil(() -> host.current().findViewById(R.id.tvCameraSetting) != null, 15000));
        host.current().findViewById(R.id.tvCameraSetting).performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof CameraSettingActivity, 15000));
    }

    private static boolean switchOn(Activity screen, int row) {
        return ((zjSwitch) ((LabelLayout) screen.findViewById(row)).getIndicatorView()).isChecked();
    }

    /** Clears the field and types the text into it, a key at a time. */
    private static void type(EditText field, String text) {
        field.setText("");
        for (char c : text.toCharArray()) {
            field.append(String.valueOf(c));
        }
    }

    private static void enterPin(Activity screen, String pin) {
        ((GridPasswordView) screen.findViewById(R.id.pswProtectionView)).setPassword(pin);
    }

    /**
     * A PIN is set (entered twice) on the server; the camera's settings then ask for it: a wrong PIN
     * gets the app's message, the right one opens the settings with the PIN switch on.
     */
    @Test
    public void pinIsSetThenAskedForBeforeTheSettingsOpen() {
        String uid = "TNPUSAQ-888888-ABCDE";
        ApiServer.Json camera = AppHost.camera(uid, "Gate").put("settings", new ApiServer.Json().put("cam_video", 1));
        AppHost host = openSettings("pin@example.com", camera);
        Activity settings = host.current();
        assertTrue(host.runUntil(() -> settings.findViewById(R.id.llPincodeLayout).getVisibility() == View.VISIBLE, 15000));
        host.runUntil(() -> false, 500);
        settings.findViewById(R.id.llPincode).performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof CameraPincodeSettingActivity, 15000));
        Activity pin = host.current();
        enterPin(pin, "135790");
        host.step();
        enterPin(pin, "135790");
        assertTrue(host.runUntil(() -> host.current() == settings, 15000));
        assertEquals("135790", camera.get("pincode"));
        assertTrue(switchOn(settings, R.id.llPincode));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.llPincodeSetting).getVisibility());
        host.back();

        tapSettings(host);
        assertTrue(host.runUntil(() -> host.current() instanceof CameraPincodeSettingActivity, 15000));
        Activity check = host.current();
        enterPin(check, "111111");
        TextView error = check.findViewById(R.id.pswProtectionError);
        assertTrue(host.runUntil(() -> error.getVisibility() == View.VISIBLE, 15000));
        assertTrue(host.current() == check);
        enterPin(check, "135790");
        assertTrue(host.runUntil(() -> host.current() instanceof CameraSettingActivity, 15000));
        Activity again = host.current();
        assertTrue(host.runUntil(() -> switchOn(again, R.id.llPincode), 15000));
    }

    /**
     * The network test shows the camera's check: its id, each segment's packets and a rating from
     * the share of packets received (85 of 100: good). A name longer than 20 characters is cut to
     * 20 with the app's limit hint, and the cut name is what the server keeps.
     */
    @Test
    public void networkCheckIsRatedAndLongNamesAreCut() {
        String uid = "TNPUSAQ-999999-ABCDE";
        CameraV2.setReported(uid, "network_check", "CHK01;10.0.3.4:80_45_50;10.0.3.5:80_40_50");
        ApiServer.Json camera = AppHost.camera(uid, "Barn").put("settings", new ApiServer.Json().put("cam_video", 1));
        AppHost host = openSettings("network@example.com", camera);
        FragmentActivity settings = (FragmentActivity) host.current();

        settings.findViewById(R.id.llNetworkMonitor).performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof CameraNetWorkSettingActivity, 15000));
        host.current().findViewById(R.id.llCameraNetworkTest).performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof CameraNetworkMonitoringActivity, 15000));
        Activity report = host.current();
        assertTrue(host.runUntil(() -> host.visibleTexts().contains("ID:CHK01"), 15000));
        assertEquals(report.getString(R.string.camera_setting_camera_network_monitoring_good),
                ((TextView) report.findViewById(R.id.networkState)).getText().toString());
        assertTrue(host.visibleTexts().contains("*.*.3.5:80"));
        host.back();
        host.back();

        settings.findViewById(R.id.mIVEditCameraName).performClick();
        host.step();
        View dialog = settings.getSupportFragmentManager().findFragmentByTag("TAG").requireView();
        EditText name = dialog.findViewById(R.id.etName);
        name.setText("Barn by the north field");
        assertEquals("Barn by the north fi", name.getText().toString());
        TextView hint = dialog.findViewById(R.id.tvHint);
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals(settings.getString(R.string.cameraSetting_devicename_setting_limit), hint.getText().toString());
        dialog.findViewById(R.id.tvOK).performClick();
        assertTrue(host.runUntil(() -> "Barn by the north fi".equals(camera.get("name")), 15000));
    }

    /**
     * A 4G camera (China server): while the server knows no SIM for it, its charge button opens the
     * traffic screen with the 4G hint, where the traffic alert is switched on. Once its SIM is
     * known and 95% of the data is used, the player shows the use and the low-data tip, which opens
     * the traffic screen with 5% left, the card number and the alert still on.
     */
    @Test
    public void simTrafficIsShownAndTheTrafficAlertKept() {
        RegionConfig.setCountryAndServer("CN", "CHN");
        String uid = "TNPCHNA-121212-ABCDE";
        ApiServer.Json camera = AppHost.camera(uid, "Farm").put("model", 2).put("abilities", abilities("4G"))
                .put("settings", new ApiServer.Json().put("cam_video", 1));
        AppHost host = AppHost.launchSignedIn("sim@example.com", "Secret123", camera);
        host.await(() -> host.current().findViewById(R.id.tvCharge) != null
                && host.current().findViewById(R.id.tvCharge).getVisibility() == View.VISIBLE, 15000);
        host.current().findViewById(R.id.tvCharge).performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof Camera4GTrafficNewActivity, 15000));
        Activity traffic = host.current();
        assertTrue(host.runUntil(() -> traffic.findViewById(R.id.tv4GTip).getVisibility() == View.VISIBLE, 15000));
        traffic.findViewById(R.id.traffic_alert).performClick();
        assertTrue(switchOn(traffic, R.id.traffic_alert));
        host.back();

        long now = System.currentTimeMillis() / 1000;
        camera.put("sim", new ApiServer.Json().put("iccid", "89860012345678901234").put("isSystemCard", 1)
                .put("payUrl", "https://pay.example/sim").put("paymentPage", 1).put("flowSize", 1048576)
                .put("usedFlowSize", 996148).put("endTime", now + 30 * 24 * 3600).put("cycleForDays", 30));
        View row = host.current().findViewById(R.id.tvCharge);
        while (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof CameraPlayerActivity
                && host.current().findViewById(R.id.llFlowTip).getVisibility() == View.VISIBLE, 15000));
        host.current().findViewById(R.id.llFlowTip).performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof Camera4GTrafficNewActivity && host.current() != traffic, 15000));
        Activity usage = host.current();
        assertTrue(host.runUntil(() -> ((TextView) usage.findViewById(R.id.tv_progress)).getText().length() > 0, 15000));
        assertEquals(View.VISIBLE, usage.findViewById(R.id.rl_pb).getVisibility());
        assertEquals("5%", ((TextView) usage.findViewById(R.id.tv_progress)).getText().toString());
        assertEquals(usage.getString(R.string.sim_card_number) + "89860012345678901234",
                ((TextView) usage.findViewById(R.id.sim_card_number)).getText().toString());
        assertTrue(switchOn(usage, R.id.traffic_alert));
    }

    /**
     * Hotspot (AP) mode: the screen shows the hotspot the camera reports, without the "yiiot_"
     * prefix; a name is cut to fit 16 bytes with the prefix; Save needs a password of 8 or more.
     * Saved, the camera holds the hotspot and switches to it; once the server lists the camera in AP
     * mode, the app goes on to connect to it.
     */
    @Test
    public void hotspotModeIsSetOnTheCamera() {
        String uid = "TNPUSAQ-131313-ABCDE";
        CameraV2.setReported(uid, "ap", java.util.Map.of("apEnable", 0, "apSsid", "yiiot_Cam1", "apPwd", "12345678"));
        ApiServer.Json camera = AppHost.camera(uid, "Attic").put("abilities", abilities("ap_mode"))
                .put("settings", new ApiServer.Json().put("cam_video", 1));
        AppHost host = openSettings("hotspot@example.com", camera);
        Activity settings = host.current();
        assertTrue(host.runUntil(() -> settings.findViewById(R.id.llApMode).getVisibility() == View.VISIBLE, 15000));
        settings.findViewById(R.id.llApMode).performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof ApActivity, 15000));
        Activity ap = host.current();
        EditText ssid = ap.findViewById(R.id.etSsid);
        EditText password = ap.findViewById(R.id.etPwd);
        assertTrue(host.runUntil(() -> "Cam1".equals(ssid.getText().toString()), 15000));
        assertEquals("12345678", password.getText().toString());

        type(ssid, "GardenCamera1");
        assertEquals("GardenCame", ssid.getText().toString());
        type(password, "short");
        assertEquals(false, ap.findViewById(R.id.btnSave).isEnabled());
        type(password, "longpass1");
        assertTrue(ap.findViewById(R.id.btnSave).isEnabled());
        ap.findViewById(R.id.btnSave).performClick();
        assertTrue(host.runUntil(() -> CameraV2.reported(uid, "ap").getAsJsonObject().get("apEnable").getAsInt() == 1, 15000));
        com.google.gson.JsonObject held = CameraV2.reported(uid, "ap").getAsJsonObject();
        assertEquals("yiiot_GardenCame", held.get("apSsid").getAsString());
        assertEquals("longpass1", held.get("apPwd").getAsString());

        // The camera, now a hotspot, tells the server so.
        camera.put("ipcParam", new ApiServer.Json().put("ap_mode", true).toString());
        assertTrue(host.runUntil(() -> host.current() instanceof ApConnectActivity, 15000));
        assertTrue(settings.isFinishing());
    }
}
