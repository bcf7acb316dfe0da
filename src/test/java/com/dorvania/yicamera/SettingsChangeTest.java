/*
 * Drives the app through a camera's settings screens and checks that each changed value is stored
 * by the fake camera or the fake server and shown again when its screen reopens. Each test sets
 * the region, launches the app signed in with one camera described as JSON, and reaches the
 * settings screen from the player or from the list's settings button. The helpers open() and
 * description() move between screens and read row texts. Values sent to the camera are read back
 * through CameraV2.reported, and values kept by the server are read from the same camera JSON the
 * server was given. Every wait goes through host.runUntil with a time limit.
 */
package com.dorvania.yicamera;

import static com.dorvania.yicamera.AppHost.abilities;
import static com.dorvania.yicamera.AppHost.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvania.yicamera.activity.MainActivity;
import com.dorvania.yicamera.activity.camera.CameraPlayerActivity;
import com.dorvania.yicamera.activity.camera.setting.CameraLightSwitchActivity;
import com.dorvania.yicamera.activity.camera.setting.CameraRecordQualitySettingActivity;
import com.dorvania.yicamera.activity.camera.setting.CameraResolutionActivity;
import com.dorvania.yicamera.activity.camera.setting.CameraSettingActivity;
import com.dorvania.yicamera.activity.camera.setting.CameraSettingBaseActivity;
import com.dorvania.yicamera.activity.camera.setting.CameraSchedulePowerActivity;
import com.dorvania.yicamera.activity.camera.setting.CameraSdcardRecordWayActivity;
import com.dorvania.yicamera.activity.camera.setting.CameraTimerVideoCustomActivity;
import com.dorvania.yicamera.activity.camera.setting.CameraSettingWakeUpActivity;
import com.dorvania.yicamera.activity.camera.setting.CameraTimeZoneActivity;
import com.dorvania.yicamera.activity.camera.setting.CameraVolumeSettingActivity;
import com.dorvania.yicamera.activity.camera.setting.LightPlanActivity;
import com.dorvania.yicamera.activity.camera.setting.LightSettingActivity;
import com.dorvania.yicamera.region.RegionConfig;
import com.dorvania.yicamera.view.LabelLayout;
import com.dorvania.yicamera.view.zjSwitch;
import com.tutk.IOTC.CameraV2;

import kankan.wheel.widget.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import server.ApiServer;

/** Settings changed from a camera's settings screens are kept (by the camera or the server) and shown again. */
@RunWith(AppTestRunner.class)
public class SettingsChangeTest {

    /** Each test starts signed out, whatever an earlier test of the class left in the app's statics. */
    @Before
    public void signedOut() {
        // RegionConfig and the fake camera state are static, so the reset has to run before each
        // test sets its own region.
        AppHost.signedOut();
    }

    /** Taps the camera in the list, then the player's settings button. */
    private static void openSettingsFromPlayer(AppHost host, String name) {
        // The list loads in the background, so the test waits until the camera's name is on screen
        // before it searches for it.
        assertTrue(host.runUntil(() -> host.current() instanceof MainActivity && host.visibleTexts().contains(name), 15000));
        View row = find(host.current().getWindow().getDecorView(), name);
        // A click on the name's text view may not reach the row's listener, so the loop climbs to
        // the view directly under the RecyclerView. The wait above ensures find() found the text.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        // This tap opens the player, and the player's own button leads on to the settings screen.
        row.performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof CameraPlayerActivity, 15000));
        host.current().findViewById(R.id.ivCameraSetting).performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof CameraSettingActivity, 15000));
    }

    /**
     * The method taps the row with this id on the current screen and returns the new screen once
     * it is of the expected class. A failed wait reports the class's simple name.
     */
    private static Activity open(AppHost host, int row, Class<? extends Activity> screen) {
        Activity from = host.current();
        from.findViewById(row).performClick();
        // The check that the current screen is not the one tapped on keeps the wait from passing
        // at once when the target class is already showing.
        assertTrue(screen.getSimpleName(), host.runUntil(() -> screen.isInstance(host.current()) && host.current() != from, 15000));
        return host.current();
    }

    /**
     * Reads the description text of a LabelLayout row. A row id whose view is not a LabelLayout
     * throws a ClassCastException.
     */
    private static String description(Activity screen, int row) {
        return ((TextView) ((LabelLayout) screen.findViewById(row)).getDescriptionView()).getText().toString();
    }

    /**
     * On the China server, a model H21 camera: resolution, speaker volume and record quality are
     * sent to the camera, which keeps them; the screens show them when opened again.
     */
    @Test
    public void videoAndSoundSettingsAreKeptByTheCamera() {
        // The region must be set before launch so the app uses the China server for this test.
        RegionConfig.setCountryAndServer("CN", "CHN");
        String uid = "TNPCHNA-444444-ABCDE";
        // The model number, the sd_recording_quality ability and the settings block are what make
        // this camera's rows appear. The test does not read their meaning any further.
        AppHost host = AppHost.launchSignedIn("h21@example.com", "Secret123", AppHost.camera(uid, "Hall").put("model", 2)
                .put("abilities", abilities("sd_recording_quality")).put("settings", new ApiServer.Json().put("cam_video", 1)));
        openSettingsFromPlayer(host, "Hall");
        Activity base = open(host, R.id.llCameraSetting, CameraSettingBaseActivity.class);
        // open() taps the row directly, so the test waits for the resolution row to show before
        // tapping it.
        assertTrue(host.runUntil(() -> base.findViewById(R.id.llResolution).getVisibility() == View.VISIBLE, 15000));

        open(host, R.id.llResolution, CameraResolutionActivity.class);
        // Picking the choice and going back returns to the base screen. The row's description must
        // then read the super 1080 title.
        host.current().findViewById(R.id.llResolutionSuper1080P).performClick();
        host.current().onBackPressed();
        assertTrue(host.runUntil(() -> host.current() == base
                && description(base, R.id.llResolution).equals(base.getString(R.string.resolution_super1080_title)), 15000));

        Activity volume = open(host, R.id.llVolumeSetting, CameraVolumeSettingActivity.class);
        SeekBar bar = volume.findViewById(R.id.volumeSeekBar);
        // setProgress does not call onStopTrackingTouch, so the test makes that call itself on the
        // screen, which is the bar's listener. The value goes out only from there.
        bar.setProgress(35);
        ((SeekBar.OnSeekBarChangeListener) volume).onStopTrackingTouch(bar);
        // The reported value is null until the camera receives a value, so the null check comes
        // first and avoids a NullPointerException in getAsInt.
        assertTrue(host.runUntil(() -> CameraV2.reported(uid, "v2_speaker_volume") != null
                && CameraV2.reported(uid, "v2_speaker_volume").getAsInt() == 35, 15000));
        host.back();

        Activity quality = open(host, R.id.llCameraRecordQuality, CameraRecordQualitySettingActivity.class);
        // Tapping the high option is expected to send record_quality 1 to the camera.
        quality.findViewById(R.id.tvHigh).performClick();
        assertTrue(host.runUntil(() -> CameraV2.reported(uid, "record_quality") != null
                && CameraV2.reported(uid, "record_quality").getAsInt() == 1, 15000));
        host.back();
        host.back();
        // Two backs return to the settings screen. By then the super 1080 choice must have reached
        // the camera as v2_hd_resolution 3.
        assertEquals(3, CameraV2.reported(uid, "v2_hd_resolution").getAsInt());

        Activity again = open(host, R.id.llCameraSetting, CameraSettingBaseActivity.class);
        // A fresh base screen must get the resolution from the camera again, not from the earlier
        // instance.
        assertTrue(host.runUntil(() -> description(again, R.id.llResolution).equals(again.getString(R.string.resolution_super1080_title)), 15000));
        Activity volumeAgain = open(host, R.id.llVolumeSetting, CameraVolumeSettingActivity.class);
        assertTrue(host.runUntil(() -> ((SeekBar) volumeAgain.findViewById(R.id.volumeSeekBar)).getProgress() == 35, 15000));
        host.back();
        Activity qualityAgain = open(host, R.id.llCameraRecordQuality, CameraRecordQualitySettingActivity.class);
        // Index 2 of getCompoundDrawables is the right-hand drawable. Only the chosen option has
        // one, so high has it and normal does not.
        assertTrue(host.runUntil(() -> ((TextView) qualityAgain.findViewById(R.id.tvHigh)).getCompoundDrawables()[2] != null, 15000));
        assertEquals(null, ((TextView) qualityAgain.findViewById(R.id.tvNormal)).getCompoundDrawables()[2]);
    }

    /**
     * Outside China (the US server), with the camera list's settings button: the time zone and the
     * power schedule are kept by the server (its device info), the wake-up recording time by the
     * server's settings; each screen shows the new value when opened again.
     */
    @Test
    public void timeZonePowerScheduleAndWakeUpAreKeptByTheServer() {
        // This test uses the US server. The settings button on the camera list replaces the player
        // path used by the China test.
        RegionConfig.setCountryAndServer("US", "USA");
        String uid = "TNPUSAQ-555555-ABCDE";
        ApiServer.Json camera = AppHost.camera(uid, "Porch").put("abilities", abilities("time_poweron", "alarm_video_clip"))
                .put("settings", new ApiServer.Json().put("cam_video", 1).put("pir_record_duration_time", 15));
        AppHost host = AppHost.launchSignedIn("timezone@example.com", "Secret123", camera);
        assertTrue(host.runUntil(() -> host.current().findViewById(R.id.tvCameraSetting) != null, 15000));
        host.current().findViewById(R.id.tvCameraSetting).performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof CameraSettingActivity, 15000));
        Activity settings = host.current();

        Activity base = open(host, R.id.llCameraSetting, CameraSettingBaseActivity.class);
        assertTrue(host.runUntil(() -> base.findViewById(R.id.llTimeZone).getVisibility() == View.VISIBLE, 15000));
        Activity zones = open(host, R.id.llTimeZone, CameraTimeZoneActivity.class);
        // The id, offset and name arrays line up by index, so the index of "Asia/Tokyo" picks its
        // offset and name too.
        String[] ids = zones.getResources().getStringArray(R.array.timezone_id);
        int tokyo = java.util.Arrays.asList(ids).indexOf("Asia/Tokyo");
        android.widget.ListView list = zones.findViewById(R.id.timeZoneListView);
        list.performItemClick(null, tokyo, tokyo);
        // The expected subtitle is the offset, then a comma, then the name, taken from the same
        // index.
        String shown = zones.getResources().getStringArray(R.array.timezone_utc_offset)[tokyo] + ","
                + zones.getResources().getStringArray(R.array.timezone_name)[tokyo];
        // Picking a zone closes the list and returns to the base screen, which must already show
        // the new subtitle.
        assertTrue(host.runUntil(() -> host.current() == base && shown.equals(((LabelLayout) base.findViewById(R.id.llTimeZone)).getSubtitleView().getText().toString()), 15000));
        host.back();

        Activity power = open(host, R.id.llCameraTimingPowerOnOff2, CameraSchedulePowerActivity.class);
        LabelLayout powerRow = power.findViewById(R.id.llCameraSchedulePower);
        // The switch must first show its loaded off state. Otherwise the tap could be overwritten
        // by the load.
        assertTrue(host.runUntil(() -> !((zjSwitch) powerRow.getIndicatorView()).isChecked(), 15000));
        // The condition never holds, so this call only runs the app for 500 ms before the tap. Its
        // result is ignored.
        host.runUntil(() -> false, 500);
        // Tapping the row, not the switch, is what toggles the schedule on.
        powerRow.performClick();
        assertTrue(host.runUntil(() -> ((zjSwitch) powerRow.getIndicatorView()).isChecked(), 15000));
        host.back();

        Activity wakeUp = open(host, R.id.alertTime, CameraSettingWakeUpActivity.class);
        SeekBar bar = wakeUp.findViewById(R.id.frequencySeekBar);
        // Progress 70 is expected to be stored on the server as 45. Reopened, 45 shows as 66, so
        // these two numbers pin the screen's conversion in both directions.
        bar.setProgress(70);
        ((SeekBar.OnSeekBarChangeListener) wakeUp).onStopTrackingTouch(bar);
        // Going back is what sends the value. The server then writes 45 into the camera's
        // settings.
        wakeUp.onBackPressed();
        // String.valueOf allows the stored value to be a number or a string.
        assertTrue(host.runUntil(() -> "45".equals(String.valueOf(((ApiServer.Json) camera.get("settings")).get("pir_record_duration_time"))), 15000));

        Activity baseAgain = open(host, R.id.llCameraSetting, CameraSettingBaseActivity.class);
        assertTrue(host.runUntil(() -> shown.equals(((LabelLayout) baseAgain.findViewById(R.id.llTimeZone)).getSubtitleView().getText().toString()), 15000));
        host.back();
        Activity powerAgain = open(host, R.id.llCameraTimingPowerOnOff2, CameraSchedulePowerActivity.class);
        assertTrue(host.runUntil(() -> ((zjSwitch) ((LabelLayout) powerAgain.findViewById(R.id.llCameraSchedulePower)).getIndicatorView()).isChecked(), 15000));
        // With the schedule on, its sub-items row must be visible after the reload too.
        assertEquals(View.VISIBLE, powerAgain.findViewById(R.id.llSchedulePowerSubItems).getVisibility());
        host.back();
        Activity wakeUpAgain = open(host, R.id.alertTime, CameraSettingWakeUpActivity.class);
        assertEquals(66, ((SeekBar) wakeUpAgain.findViewById(R.id.frequencySeekBar)).getProgress());
    }

    /** Opens the camera list's settings button outside China (the US server). */
    private static AppHost openSettings(String account, ApiServer.Json camera) {
        // The helper sets the US region and opens the settings screen from the list's settings
        // button, the same path the time-zone test takes.
        RegionConfig.setCountryAndServer("US", "USA");
        AppHost host = AppHost.launchSignedIn(account, "Secret123", camera);
        assertTrue(host.runUntil(() -> host.current().findViewById(R.id.tvCameraSetting) != null, 15000));
        host.current().findViewById(R.id.tvCameraSetting).performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof CameraSettingActivity, 15000));
        return host;
    }

    /**
     * The light duration, a light plan period and the night light mode are sent to the camera;
     * motion tracking and the gimbal's return to position (PTZ) too, the reversed pan direction is
     * kept by the app; each shows so when its screen is opened again.
     */
    @Test
    public void lightAndPtzSettingsAreKeptByTheCamera() {
        String uid = "TNPUSAQ-666666-ABCDE";
        // The reported version is set before launch so it is already there when the app reads it.
        // The trancking_recovery ability carries its own version string and a support flag.
        CameraV2.setReported(uid, "version", "9.0.0_202612010000");
        ApiServer.Json version = new ApiServer.Json().put("support", "y").put("ver", "9.0.0_202001010000");
        ApiServer.Json camera = AppHost.camera(uid, "Yard").put("model", 10000).put("iot", true)
                .put("abilities", abilities("light_plan", "lighting_time", "light_switch", "motion_track", "move_control").put("trancking_recovery", version))
                .put("settings", new ApiServer.Json().put("cam_video", 1));
        AppHost host = openSettings("light@example.com", camera);

        Activity base = open(host, R.id.llCameraSetting, CameraSettingBaseActivity.class);
        assertTrue(host.runUntil(() -> base.findViewById(R.id.llLightSetting).getVisibility() == View.VISIBLE, 15000));
        Activity light = open(host, R.id.llLightSetting, LightSettingActivity.class);
        light.findViewById(R.id.llLightingDuration).performClick();
        // One step lets the duration dialog show before the test reaches into it.
        host.step();
        // The wheel has no id the test uses, so it is found by class under the dialog's root. Item
        // 10 must be sent to the camera as a duration of 25.
        find(host.dialogView(R.id.tvRight).getRootView(), WheelView.class).setCurrentItem(10);
        host.dialogView(R.id.tvRight).performClick();
        assertTrue(host.runUntil(() -> CameraV2.reported(uid, "lighting_duration") != null, 15000));
        assertEquals(25, CameraV2.reported(uid, "lighting_duration").getAsInt());

        Activity plan = open(host, R.id.llLightingPlan, LightPlanActivity.class);
        assertTrue(host.runUntil(() -> plan.findViewById(R.id.tvAddRecordPeriod).getVisibility() == View.VISIBLE, 15000));
        plan.findViewById(R.id.tvAddRecordPeriod).performClick();
        host.step();
        host.dialogView(R.id.tvRight).performClick();
        assertTrue(host.runUntil(() -> CameraV2.reported(uid, "light_plan") != null, 15000));
        // Two backs leave the plan and light screens and return to the base settings screen.
        host.back();
        host.back();

        open(host, R.id.llLightSwitch, CameraLightSwitchActivity.class).findViewById(R.id.llOn).performClick();
        host.current().onBackPressed();
        // Element 1 of the light switch array is the label that the on choice must show.
        String on = base.getResources().getStringArray(R.array.array_light_switch)[1];
        assertTrue(host.runUntil(() -> host.current() == base && on.equals(description(base, R.id.llLightSwitch))
                && CameraV2.reported(uid, "switch_light") != null, 15000));
        assertEquals(1, CameraV2.reported(uid, "switch_light").getAsInt());

        // The track row is waited for before the tap. Turning tracking on is expected to reveal
        // the return-to-position row.
        assertTrue(host.runUntil(() -> base.findViewById(R.id.llTrack).getVisibility() == View.VISIBLE, 15000));
        base.findViewById(R.id.llTrack).performClick();
        assertTrue(host.runUntil(() -> base.findViewById(R.id.llyuntai).getVisibility() == View.VISIBLE, 15000));
        ((LabelLayout) base.findViewById(R.id.llyuntai)).getIndicatorView().performClick();
        base.findViewById(R.id.llYunTaiLeftAndRight).performClick();
        // The wait runs the app for one second so the three changes are sent before the screen
        // closes.
        host.runUntil(() -> false, 1000);
        host.back();

        Activity again = open(host, R.id.llCameraSetting, CameraSettingBaseActivity.class);
        assertTrue(host.runUntil(() -> ((zjSwitch) ((LabelLayout) again.findViewById(R.id.llTrack)).getIndicatorView()).isChecked()
                && ((zjSwitch) ((LabelLayout) again.findViewById(R.id.llyuntai)).getIndicatorView()).isChecked(), 15000));
        assertEquals(on, description(again, R.id.llLightSwitch));
        // The left-right choice stays checked and top-bottom stays unchecked after the reopen.
        assertTrue(((zjSwitch) ((LabelLayout) again.findViewById(R.id.llYunTaiLeftAndRight)).getIndicatorView()).isChecked());
        assertTrue(!((zjSwitch) ((LabelLayout) again.findViewById(R.id.llYunTaiTopAndBottom)).getIndicatorView()).isChecked());
        Activity lightAgain = open(host, R.id.llLightSetting, LightSettingActivity.class);
        // The duration description is the number followed by the seconds text.
        assertTrue(host.runUntil(() -> description(lightAgain, R.id.llLightingDuration).equals("25" + lightAgain.getString(R.string.system_time_second)), 15000));
        Activity planAgain = open(host, R.id.llLightingPlan, LightPlanActivity.class);
        assertTrue(host.runUntil(() -> host.visibleTexts().contains("18:00~" + planAgain.getString(R.string.camera_lighting_plan) + "00:00"), 15000));
    }

    /**
     * Timer video: a period added on the custom plan screen (from the SD card recording screen) is
     * sent to the camera as its record plan; the recording screen shows it when opened again.
     */
    @Test
    public void timerVideoPlanIsKeptByTheCamera() {
        String uid = "TNPUSAQ-777777-ABCDE";
        AppHost host = openSettings("timer@example.com", AppHost.camera(uid, "Shed").put("abilities", abilities("timed_recording"))
                .put("settings", new ApiServer.Json().put("cam_video", 1)));
        // This one-second run lets the settings screen finish loading before the SD card row is
        // tapped.
        host.runUntil(() -> false, 1000);
        Activity way = open(host, R.id.llSdcardRecord, CameraSdcardRecordWayActivity.class);
        Activity custom = open(host, R.id.internationalCustomTime, CameraTimerVideoCustomActivity.class);
        custom.findViewById(R.id.addCustomizeAlarm).performClick();
        // The period editor is a PopupWindow, not a dialog, so it is reached through Robolectric's
        // latest popup window.
        android.widget.PopupWindow popup = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View pop = popup.getContentView();
        ((WheelView) pop.findViewById(R.id.wwStartTime)).setCurrentItem(9);
        ((WheelView) pop.findViewById(R.id.wwEndTime)).setCurrentItem(17);
        pop.findViewById(R.id.customizeSave).performClick();
        custom.onBackPressed();
        // Going back from the custom screen sends the record plan. The recording screen's row then
        // ends with the two formatted hours.
        assertTrue(host.runUntil(() -> host.current() == way && CameraV2.reported(uid, "record_plan") != null, 15000));
        String shown = description(way, R.id.internationalCustomTime);
        assertTrue(shown, shown.endsWith(com.dorvania.yicamera.util.AppDateUtil.formatHour(9) + "-" + com.dorvania.yicamera.util.AppDateUtil.formatHour(17)));
        host.back();
        host.back();

        // Two backs lead to the camera list, whose settings button opens a fresh settings screen.
        host.current().findViewById(R.id.tvCameraSetting).performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof CameraSettingActivity, 15000));
        host.runUntil(() -> false, 1000);
        Activity wayAgain = open(host, R.id.llSdcardRecord, CameraSdcardRecordWayActivity.class);
        // The reopened recording screen must show exactly the description read before.
        assertEquals(shown, description(wayAgain, R.id.internationalCustomTime));
    }

    /** Periods added on the custom plan screen up to the most it takes (three): the add button then hides. */
    @Test
    public void addButtonHidesOnceThreePeriodsAreAdded() {
        AppHost host = openSettings("timer3@example.com", AppHost.camera("TNPUSAQ-787878-ABCDE", "Barn")
                .put("abilities", abilities("timed_recording")).put("settings", new ApiServer.Json().put("cam_video", 1)));
        host.runUntil(() -> false, 1000);
        open(host, R.id.llSdcardRecord, CameraSdcardRecordWayActivity.class);
        Activity custom = open(host, R.id.internationalCustomTime, CameraTimerVideoCustomActivity.class);
        android.widget.ListView periods = custom.findViewById(R.id.customizeListView);
        // The loop stops after three taps or once the list holds three periods. Each pass saves
        // the editor's default times.
        for (int i = 0; i < 3 && periods.getAdapter().getCount() < 3; i++) {
            custom.findViewById(R.id.addCustomizeAlarm).performClick();
            org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                    .getContentView().findViewById(R.id.customizeSave).performClick();
        }
        // Once the third period is in the list, the add button is gone, not just hidden.
        assertEquals(View.GONE, custom.findViewById(R.id.addCustomizeAlarm).getVisibility());
    }

    /** A light plan period within one day whose start minute is past its end minute shows without the next-day text. */
    @Test
    public void sameDayLightPeriodShowsWithoutTheNextDayText() {
        String uid = "TNPUSAQ-797979-ABCDE";
        CameraV2.setReported(uid, "version", "9.0.0_202612010000");
        // The plan is reported before launch. Start 8:30 with end 10 gives a start minute of 30
        // past an end minute of 0.
        com.tutk.IOTC.AVIOCTRLDEFs.LightPlan.RecordTime period = new com.tutk.IOTC.AVIOCTRLDEFs.LightPlan.RecordTime();
        period.starttime = 8;
        period.minuteStartTime = 30;
        period.endtime = 10;
        period.enable = true;
        com.tutk.IOTC.AVIOCTRLDEFs.LightPlan lightPlan = new com.tutk.IOTC.AVIOCTRLDEFs.LightPlan();
        lightPlan.recordTimeList.add(period);
        // Although 30 is past 0, the hours 8 and 10 keep the period within one day. The expected
        // text therefore has no next-day marker.
        CameraV2.setReported(uid, "light_plan", lightPlan);
        AppHost host = openSettings("lightday@example.com", AppHost.camera(uid, "Porch").put("model", 10000).put("iot", true)
                .put("abilities", abilities("light_plan")).put("settings", new ApiServer.Json().put("cam_video", 1)));
        Activity base = open(host, R.id.llCameraSetting, CameraSettingBaseActivity.class);
        assertTrue(host.runUntil(() -> base.findViewById(R.id.llLightSetting).getVisibility() == View.VISIBLE, 15000));
        open(host, R.id.llLightSetting, LightSettingActivity.class);
        open(host, R.id.llLightingPlan, LightPlanActivity.class);
        // The period shows as "08:30~10:00", with both hours zero-padded and no marker between
        // them.
        assertTrue(host.runUntil(() -> host.visibleTexts().contains("08:30~10:00"), 15000));
    }
}
