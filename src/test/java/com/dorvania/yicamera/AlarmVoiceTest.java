/*
 * Covers two parts of a camera's alarm settings against the fake server and the fake camera. One
 * test chooses an alarm sound from the list on CameraAlarmVoiceActivity. The other sets the motion
 * region on CameraAlarmRegionActivity and then turns off its switch. Each test signs in through
 * openAlarmSettings, makes its change and checks what the camera reported or what the server
 * stored. It then goes back and reopens the screens to check that a new instance shows the kept
 * choice.
 */
package com.dorvania.yicamera;

import static com.dorvania.yicamera.AppHost.voiceRow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.dorvania.yicamera.activity.camera.setting.CameraSettingActivity;
import com.dorvania.yicamera.activity.camera.setting.alarm.CameraAlarmNotifyActivity2;
import com.dorvania.yicamera.activity.camera.setting.alarm.CameraAlarmRegionActivity;
import com.dorvania.yicamera.activity.camera.setting.alarm.CameraAlarmVoiceActivity;
import com.dorvania.yicamera.region.RegionConfig;
import com.dorvania.yicamera.view.LabelLayout;
import com.dorvania.yicamera.view.zjSwitch;
import com.google.gson.JsonElement;
import com.syvolin.base.bean.SettingInfo;
import com.tutk.IOTC.CameraV2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import server.ApiServer;

/** The alarm sound a camera plays, chosen from a camera's alarm settings. */
@RunWith(AppTestRunner.class)
public class AlarmVoiceTest {

    /**
     * Signs out before each test, so the account each test signs in with does not carry over from
     * the last one.
     */
    @Before
    public void signedOut() {
        AppHost.signedOut();
    }

    /**
     * Same route as in the alarm settings tests: US country, sign-in, then main screen, camera
     * settings and alarm settings, each waited for up to 15 s.
     */
    private static AppHost openAlarmSettings(String account, ApiServer.Json camera) {
        RegionConfig.selectCountry("US");
        AppHost host = AppHost.launchSignedIn(account, "Secret123", camera);
        assertTrue(host.runUntil(() -> host.current().findViewById(R.id.tvCameraSetting) != null, 15000));
        host.current().findViewById(R.id.tvCameraSetting).performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof CameraSettingActivity, 15000));
        host.current().findViewById(R.id.llAlarmSetting).performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof CameraAlarmNotifyActivity2, 15000));
        return host;
    }

    /**
     * The sounds the server offers are listed by their titles beside the camera's own; the dog bark is
     * chosen: the camera fetches it and plays it on alarms, and the list ticks it when opened again.
     */
    @Test
    public void aChosenAlarmSoundIsKept() {
        String uid = "TNPUSAQ-474747-ABCDE";
        // double_bip_playback 1 is the camera value under which the sound list is expected to open
        // with Siren selected. The interVersion and the alarm_bell ability are supplied for the
        // alarm sound row to appear.
        CameraV2.setReported(uid, "double_bip_playback", 1);
        ApiServer.Json camera = AppHost.camera(uid, "Shed").put("interVersion", "9.0.0_202601010000")
                .put("abilities", new ApiServer.Json().put("alarm_bell",
                        new ApiServer.Json().put("support", "y").put("ver_qi", "9.0.0_202501010000")));
        AppHost host = openAlarmSettings("voice@example.com", camera);
        Activity alarm = host.current();
        assertTrue(host.runUntil(() -> alarm.findViewById(R.id.llAlarmVoice).getVisibility() == View.VISIBLE, 15000));
        alarm.findViewById(R.id.llAlarmVoice).performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof CameraAlarmVoiceActivity, 15000));
        Activity voice = host.current();
        // The list fills after the server's sounds arrive, so the test waits for the Dog bark row
        // by its title before reading any selection.
        assertTrue(host.runUntil(() -> voiceRow(voice, "Dog bark") != null, 15000));
        assertTrue(voiceRow(voice, "Siren").findViewById(R.id.ivSelect).isSelected());

        // Choosing Dog bark is expected to make the camera report alarm_voice with state 3 and
        // currentAlarmType 2, and a URL ending in alarm_2.wav, the same 2 as the type. The tick is
        // polled because it may not show at the tap.
        voiceRow(voice, "Dog bark").findViewById(R.id.ivSelect).performClick();
        assertTrue(host.runUntil(() -> voiceRow(voice, "Dog bark").findViewById(R.id.ivSelect).isSelected(), 15000));
        JsonElement onCamera = CameraV2.reported(uid, "alarm_voice");
        assertEquals(3, onCamera.getAsJsonObject().get("state").getAsInt());
        assertEquals(2, onCamera.getAsJsonObject().get("currentAlarmType").getAsInt());
        assertTrue(CameraV2.reported(uid, "alarm_voice_url").getAsString().endsWith("/voices/alarm_2.wav"));
        // The chosen sound, not played first, is kept with the camera on the server too.
        assertTrue(host.runUntil(() -> String.valueOf(camera.get("alarm_sound")).contains("Dog bark"), 15000));

        // Two backs leave the voice screen and the alarm settings, returning to camera settings,
        // where alarm settings are opened anew.
        host.back();
        host.back();
        host.current().findViewById(R.id.llAlarmSetting).performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof CameraAlarmNotifyActivity2, 15000));
        Activity again = host.current();
        assertTrue(host.runUntil(() -> again.findViewById(R.id.llAlarmVoice).getVisibility() == View.VISIBLE, 15000));
        again.findViewById(R.id.llAlarmVoice).performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof CameraAlarmVoiceActivity && host.current() != voice, 15000));
        Activity reopened = host.current();
        assertTrue(host.runUntil(() -> voiceRow(reopened, "Dog bark") != null
                && voiceRow(reopened, "Dog bark").findViewById(R.id.ivSelect).isSelected(), 15000));
        // Exactly one row is expected ticked: Dog bark on, Siren off.
        assertTrue(!voiceRow(reopened, "Siren").findViewById(R.id.ivSelect).isSelected());
    }

    /**
     * Motion alerts in a region only: the region the server holds for the camera is shown on; drawn
     * again on the camera's picture, it goes to the camera in its 1280x720 frame (y negated) as it
     * was; switched off, the server keeps the region closed and the switch shows it off.
     */
    @Test
    public void theDetectionRegionIsShownSetAndClosed() {
        String uid = "TNPUSAQ-484848-ABCDE";
        // The server holds an open region at x1 160, y1 90, x2 640, y2 360 with resolution 5. With
        // motion_area supported, the region switch shows on and its setting row is visible.
        ApiServer.Json settings = new ApiServer.Json()
                .put("alarm_region_motion", "{\"open\":1,\"resolution\":5,\"x1\":160,\"y1\":90,\"x2\":640,\"y2\":360}");
        ApiServer.Json camera = AppHost.camera(uid, "Drive").put("interVersion", "9.0.0_202601010000")
                .put("abilities", new ApiServer.Json().put("motion_area",
                        new ApiServer.Json().put("support", "y").put("ver_qi", "9.0.0_202501010000")))
                .put("settings", settings);
        AppHost host = openAlarmSettings("region@example.com", camera);
        Activity alarm = host.current();
        zjSwitch region = (zjSwitch) ((LabelLayout) alarm.findViewById(R.id.llAlarmRegion)).getIndicatorView();
        assertTrue(host.runUntil(() -> region.isChecked()
                && alarm.findViewById(R.id.llAlarmRegionSetting).getVisibility() == View.VISIBLE, 15000));

        alarm.findViewById(R.id.llAlarmRegionSetting).performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof CameraAlarmRegionActivity, 15000));
        // Pressing btnCrop without moving the frame sends the region to the camera as reported
        // motion_detect with open 1 by the time the dialog appears. The dialog's button is pressed
        // only after the checks.
        host.current().findViewById(R.id.btnCrop).performClick();
        assertTrue(host.runUntil(() -> host.dialogView(R.id.btnDialogRight) != null, 15000));
        JsonElement drawn = CameraV2.reported(uid, "motion_detect");
        assertEquals(1, drawn.getAsJsonObject().get("open").getAsInt());
        // Each corner is compared as a double with delta 2, so a difference of up to 2 from
        // mapping to the picture and back is allowed; e.g. top_left_y passes anywhere from -92 to
        // -88.
        int[] expected = {160, -90, 640, -360};
        String[] names = {"top_left_x", "top_left_y", "bottom_right_x", "bottom_right_y"};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], expected[i], drawn.getAsJsonObject().get(names[i]).getAsInt(), 2);
        }
        host.dialogView(R.id.btnDialogRight).performClick();
        assertTrue(host.runUntil(() -> host.current() == alarm, 15000));

        alarm.findViewById(R.id.llAlarmRegion).performClick();
        // The switch shows off at the tap; the app keeps the closed region once the server answers.
        assertTrue(host.runUntil(() -> String.valueOf(settings.get("alarm_region_motion")).contains("\"open\":0")
                && !region.isChecked() && AppHost.setting(uid, SettingInfo.alarm_region_motion).contains("\"open\":0"), 15000));
        host.back();
        host.current().findViewById(R.id.llAlarmSetting).performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof CameraAlarmNotifyActivity2 && host.current() != alarm, 15000));
        Activity again = host.current();
        // The reopened screen is waited on until its region switch shows off.
        host.await(() -> !((zjSwitch) ((LabelLayout) again.findViewById(R.id.llAlarmRegion)).getIndicatorView()).isChecked(), 15000);
    }
}
