/*
 * Checks the SD card, restart, firmware upgrade and record-way settings of one signed-in camera.
 * The tests drive the screens and read the results both from the UI and from the values the camera
 * side reports. Each test fixes the camera's reported values with CameraV2.setReported and builds
 * the server's camera entry before signing in, then opens the settings from the camera list with
 * openSettings. Dialog confirmations go through clickDialogButton, and recordWay reads the
 * record-way label that several tests compare against expected strings. Settings are opened a
 * second time to show that a value came back from the camera, not from the screen that set it.
 */
package com.dorvania.yicamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.dorvania.yicamera.activity.MainActivity;
import com.dorvania.yicamera.activity.camera.setting.CameraSdcardRecordWayActivity;
import com.dorvania.yicamera.activity.camera.setting.CameraSettingActivity;
import com.dorvania.yicamera.activity.camera.setting.CameraSettingBaseActivity;
import com.dorvania.yicamera.activity.camera.setting.CameraUpgradeActivity;
import com.dorvania.yicamera.region.RegionConfig;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.CameraV2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import server.ApiServer;

/** The SD card (status, format, record way), restart and firmware upgrade, from a camera's settings screen. */
@RunWith(AppTestRunner.class)
public class SdCardFirmwareTest {

    /**
     * Used only by formatAndFirmwareUpgrade; the other tests use their own uids, so values
     * reported for one camera aren't read by another test.
     */
    private static final String UID = "TNPUSAQ-555555-ABCDE";

    /**
     * Runs before each test so each signs in from AppHost's signed-out state.
     */
    @Before
    public void signedOut() {
        AppHost.signedOut();
    }

    private static AppHost signIn(String account, ApiServer.Json camera) {
        // The US country is selected before launch, so the app starts with that region.
        RegionConfig.selectCountry("US");
        return AppHost.launchSignedIn(account, "Secret123", camera);
    }

    private static void openSettings(AppHost host) {
        // Waits until MainActivity shows tvCameraSetting, so the click doesn't run before the
        // camera list offers the settings entry.
        assertTrue(host.runUntil(() -> host.current() instanceof MainActivity
                && host.current().findViewById(R.id.tvCameraSetting) != null, 15000));
        host.current().findViewById(R.id.tvCameraSetting).performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof CameraSettingActivity, 15000));
    }

    private static void clickDialogButton(AppHost host, int button) {
        // Waits up to 15000 ms for the dialog to show the button, then clicks it; an assertion
        // fails if it never shows.
        assertTrue(host.runUntil(() -> host.dialogView(button) != null, 15000));
        host.dialogView(button).performClick();
    }

    /**
     * The card shows 33% used; formatted after the app's confirm, it shows 0% when opened again. The
     * restart is sent and closes the settings page. The server offers newer firmware; the upgrade
     * runs on the camera, which downloads it, and the app asks to restart it to install it.
     */
    @Test
    public void formatAndFirmwareUpgrade() {
        // Set before sign-in, so the values are in place before the app reads them.
        CameraV2.setReported(UID, "version", "1.0.0_202601010000");
        // Used space is 30000 − 20000 = 10000, which is 33% of 30000, the text checked below.
        CameraV2.setReported(UID, "total", 30000);
        CameraV2.setReported(UID, "free", 20000);
        // The camera entry carries an interVersion, the restart_cam_do ability with its ver_qi,
        // and a firmware entry the server offers with a memo; the restart row and the upgrade
        // offer awaited later rely on this entry.
        ApiServer.Json camera = AppHost.camera(UID, "Hall").put("interVersion", "9.0.0_202601010000")
                .put("abilities", new ApiServer.Json().put("restart_cam_do",
                        new ApiServer.Json().put("support", "y").put("ver_qi", "9.0.0_202501010000")))
                .put("firmware", new ApiServer.Json().put("version", "2.0.0_202701010000").put("memo", "Faster start"));
        AppHost host = signIn("sdcard@example.com", camera);
        openSettings(host);
        host.current().findViewById(R.id.llSdcardRecord).performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof CameraSdcardRecordWayActivity, 15000));
        String used = host.current().getString(R.string.yiiot_SDCardUsed);
        // The label and the percentage are one text separated by a space.
        assertTrue(host.visibleTexts().contains(used + " 33%"));
        host.current().findViewById(R.id.llFormatSDcard2).performClick();
        // The format runs only after the right dialog button confirms it, and the app then goes
        // back to MainActivity.
        clickDialogButton(host, R.id.btnDialogRight);
        assertTrue(host.runUntil(() -> host.current() instanceof MainActivity, 15000));

        openSettings(host);
        host.current().findViewById(R.id.llSdcardRecord).performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof CameraSdcardRecordWayActivity, 15000));
        // Reopened, the screen must show 0% once the format has taken effect.
        assertTrue(host.runUntil(() -> host.visibleTexts().contains(used + " 0%"), 15000));
        host.back();

        host.current().findViewById(R.id.llCameraSetting).performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof CameraSettingBaseActivity, 15000));
        Activity base = host.current();
        // llRestart2 may not be visible right away, so the test waits until it is before clicking.
        assertTrue(host.runUntil(() -> base.findViewById(R.id.llRestart2).getVisibility() == View.VISIBLE, 15000));
        base.findViewById(R.id.llRestart2).performClick();
        // Sending the restart closes the base settings and returns to CameraSettingActivity.
        assertTrue(host.runUntil(() -> host.current() instanceof CameraSettingActivity, 15000));

        host.current().findViewById(R.id.llCameraSetting).performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof CameraSettingBaseActivity, 15000));
        // The visible texts are searched as one string, so the version may sit inside a longer
        // text.
        assertTrue(host.runUntil(() -> host.visibleTexts().toString().contains("1.0.0_202601010000"), 15000));
        host.current().findViewById(R.id.llVersion).performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof CameraUpgradeActivity, 15000));
        assertTrue(host.runUntil(() -> host.visibleTexts().contains("2.0.0_202701010000"), 15000));
        // The upgrade also needs the right dialog button before it starts.
        host.current().findViewById(R.id.btnUpgrade).performClick();
        clickDialogButton(host, R.id.btnDialogRight);
        // Up to 30000 ms is allowed because the camera downloads the firmware before the app asks,
        // with sure_to_reboot_upgrade_tf, to restart it; the dialog's message must equal that
        // string exactly.
        assertTrue(host.runUntil(() -> host.dialogView(R.id.tvDialogMessage) != null && host.current()
                .getString(R.string.sure_to_reboot_upgrade_tf).equals(((TextView) host.dialogView(R.id.tvDialogMessage)).getText().toString()), 30000));
        host.dialogView(R.id.btnDialogRight).performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof MainActivity, 15000));
        // Confirming the restart returns to MainActivity and leaves the
        // reboot_message_send_success toast.
        assertEquals(host.current().getString(R.string.reboot_message_send_success), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Record way: the camera records all the time; event recording is chosen, the camera keeps it and
     * the settings show it, also when opened again.
     */
    @Test
    public void recordWayIsKeptByTheCamera() {
        String uid = "TNPUSAQ-565656-ABCDE";
        AppHost host = signIn("recordway@example.com", AppHost.camera(uid, "Attic"));
        openSettings(host);
        Activity settings = host.current();
        // Both strings are resolved before the clicks, from the settings screen that later shows
        // them.
        String allTime = settings.getString(R.string.yiiot_cameraSetting_recording_alltime1);
        String events = settings.getString(R.string.storage_SDcard_record_event);
        // The camera starts out recording all the time, which the settings show before anything is
        // changed.
        assertTrue(host.runUntil(() -> allTime.equals(recordWay(settings)), 15000));
        settings.findViewById(R.id.llSdcardRecord).performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof CameraSdcardRecordWayActivity, 15000));
        host.current().findViewById(R.id.llEventRecord).performClick();
        // Choosing event recording must reach the camera as record_mode 0 within 15000 ms.
        assertTrue(host.runUntil(() -> CameraV2.reported(uid, "record_mode").getAsInt() == 0, 15000));
        // onBackPressed is called on the record-way screen itself, and the wait needs the same
        // settings instance back with the new label.
        host.current().onBackPressed();
        assertTrue(host.runUntil(() -> host.current() == settings && events.equals(recordWay(settings)), 15000));

        // Leaving and reopening the settings gives a new instance, so the label it shows has to
        // come from the camera.
        host.back();
        openSettings(host);
        Activity again = host.current();
        assertTrue(host.runUntil(() -> events.equals(recordWay(again)), 15000));
    }

    /**
     * Record way on a camera of the new record protocol, recording all the time: event recording, then
     * recording off, go to the camera as its record plan's mode (3, then 0); the settings show it off,
     * also when opened again.
     */
    @Test
    public void newRecordWayIsKeptByTheCamera() {
        String uid = "TNPUSAQ-575757-ABCDE";
        AVIOCTRLDEFs.RecordPlan allDay = new AVIOCTRLDEFs.RecordPlan();
        // An all-day value of 1 is the all-the-time state that the settings show first.
        allDay.isAllDayRecord = 1;
        CameraV2.setReported(uid, "record_plan", allDay);
        // With the sd_recording_new ability, the choices below are checked in the camera's
        // record_plan rather than record_mode.
        ApiServer.Json camera = AppHost.camera(uid, "Loft").put("interVersion", "9.0.0_202601010000")
                .put("abilities", new ApiServer.Json().put("sd_recording_new",
                        new ApiServer.Json().put("support", "y").put("ver_qi", "9.0.0_202501010000")));
        AppHost host = signIn("newrecordway@example.com", camera);
        openSettings(host);
        Activity settings = host.current();
        String allTime = settings.getString(R.string.yiiot_cameraSetting_recording_alltime1);
        assertTrue(host.runUntil(() -> allTime.equals(recordWay(settings)), 15000));
        settings.findViewById(R.id.llSdcardRecord).performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof CameraSdcardRecordWayActivity, 15000));
        Activity way = host.current();
        way.findViewById(R.id.llEventRecord).performClick();
        // Event recording is sent as an isAllDayRecord of 3 in the record plan.
        assertTrue(host.runUntil(() -> CameraV2.reported(uid, "record_plan").getAsJsonObject().get("isAllDayRecord").getAsInt() == 3, 15000));
        way.findViewById(R.id.llRecordSwitch).performClick();
        // Turning recording off sends 0 and hides the record-way choices checked next.
        assertTrue(host.runUntil(() -> CameraV2.reported(uid, "record_plan").getAsJsonObject().get("isAllDayRecord").getAsInt() == 0, 15000));
        assertEquals(View.GONE, way.findViewById(R.id.llRecordWay).getVisibility());
        way.onBackPressed();
        // With recording off, the settings label shows record_close.
        String closed = settings.getString(R.string.record_close);
        assertTrue(host.runUntil(() -> host.current() == settings && closed.equals(recordWay(settings)), 15000));

        host.back();
        openSettings(host);
        Activity again = host.current();
        assertTrue(host.runUntil(() -> closed.equals(recordWay(again)), 15000));
    }

    /**
     * Reads the description text of the LabelLayout on the settings row that opens the record-way
     * screen; the cast needs that id to be a LabelLayout.
     */
    private static String recordWay(Activity settings) {
        return ((TextView) ((com.dorvania.yicamera.view.LabelLayout) settings.findViewById(R.id.llSdcardRecord))
                .getDescriptionView()).getText().toString();
    }
}
