/*
 * Exercises the camera alarm screens end to end against the fake server. Each test signs in, walks
 * from the main screen through the camera settings to an alarm or alert-message screen, and
 * changes a value by tapping or dragging. It then polls until the server's camera record or the
 * camera's reported values hold the new value. Most tests then go back and reopen the screen to
 * check that a fresh instance shows the kept value. Polling through runUntil with a 15 s limit is
 * needed because loads and saves finish later; wrapping it in assertTrue turns a timeout into a
 * failure.
 */
package com.dorvania.yicamera;

import static com.dorvania.yicamera.AppHost.abilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dorvania.yicamera.activity.camera.setting.CameraAlertMessageSettingActivity;
import com.dorvania.yicamera.activity.camera.setting.CameraSettingActivity;
import com.dorvania.yicamera.activity.camera.setting.alarm.CameraAlarmFrequencyActivity;
import com.dorvania.yicamera.activity.camera.setting.alarm.CameraAlarmInternationalTimeSettingActiivty;
import com.dorvania.yicamera.activity.camera.setting.alarm.CameraAlarmNotifyActivity2;
import com.dorvania.yicamera.activity.camera.setting.alarm.CameraAlarmSensitivityActivity;
import com.dorvania.yicamera.activity.camera.setting.alarm.CameraAlarmVoiceActivity;
import com.dorvania.yicamera.activity.camera.setting.alarm.CameraSoundSensitivityActivity;
import com.dorvania.yicamera.db.DevicesManager;
import com.dorvania.yicamera.region.RegionConfig;
import com.dorvania.yicamera.view.LabelLayout;
import com.dorvania.yicamera.view.zjSwitch;
import com.syvolin.base.bean.SettingInfo;
import com.tutk.IOTC.CameraV2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import server.ApiServer;

/** Motion and sound alert settings, opened from a camera's settings screen. */
@RunWith(AppTestRunner.class)
public class AlarmSettingsTest {

    /**
     * Camera uid used only by the motion alert test; the other tests give their own uids.
     */
    private static final String UID = "TNPUSAQ-444444-ABCDE";

    /**
     * Runs AppHost.signedOut before each test, so that launchSignedIn in each test starts from
     * that state rather than from the previous test's account.
     */
    @Before
    public void signedOut() {
        AppHost.signedOut();
    }


    /**
     * Selects the US country, signs in with the given account and camera, then taps through the
     * main screen, camera settings and alarm settings. It waits up to 15 s at each hop because
     * each screen's content arrives after it starts, and returns with the host on
     * CameraAlarmNotifyActivity2.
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

    private static boolean switchOn(Activity screen, int row) {
        return ((zjSwitch) ((LabelLayout) screen.findViewById(row)).getIndicatorView()).isChecked();
    }

    /** Drags the slider's thumb to its left end, as a finger does. */
    private static void dragToStart(SeekBar bar) {
        // The drag is pressed 2 px inside the right end, passes the middle and lifts at x 0, with
        // events 50 ms apart on one downTime, so the bar sees a press and a move rather than a
        // tap. For a 400 px bar the x values are 398, 200, 0, 0. The positions come from getWidth
        // and getHeight, so they only span the bar once it has been laid out.
        long t = SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() - 2, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, bar.getWidth() / 2f, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 0, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 0, y, 0));
    }

    /** Drags the slider's thumb to its right end, as a finger does. */
    private static void dragToEnd(SeekBar bar) {
        // Mirror of dragToStart: pressed 2 px from the left end and lifted at the full width, e.g.
        // 2, 200, 400, 400 for a 400 px bar.
        long t = SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, bar.getWidth() / 2f, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, bar.getWidth(), y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, bar.getWidth(), y, 0));
    }

    /**
     * Text of the row's description view, where these screens show the chosen level or mode.
     */
    private static String description(Activity screen, int row) {
        return ((TextView) ((LabelLayout) screen.findViewById(row)).getDescriptionView()).getText().toString();
    }

    /**
     * Motion alerts off, sensitivity and frequency down to low, alerts all day instead of at custom times: the server keeps each as the screen
     * sends it, and the alarm settings show them when opened again.
     */
    @Test
    public void motionAlertSettingsAreKeptByTheServer() {
        // Starting server values: in this test alarm_sensitivity 1 and push_interval 1 show as
        // middle, ei_push 3 with one period as custom alerts, and ei_push_video 1 as the motion
        // switch on.
        ApiServer.Json settings = new ApiServer.Json().put("ei_push_video", 1).put("alarm_sensitivity", 1)
                .put("push_interval", 1).put("ei_push", 3)
                .put("time_periods", "[{\"starttime\":8,\"endtime\":18,\"enable\":true,\"repeatday\":\"1,2,3,4,5,6,7\"}]");
        ApiServer.Json camera = AppHost.camera(UID, "Porch")
                .put("abilities", abilities("motion_detect", "motion_sensitivity"))
                .put("settings", settings);
        AppHost host = openAlarmSettings("alarm@example.com", camera);
        Activity alarm = host.current();
        // The switch is polled because it reflects the server settings only after they load; the
        // three descriptions are checked once it is on.
        assertTrue(host.runUntil(() -> switchOn(alarm, R.id.llMovingDetect), 15000));
        assertEquals(alarm.getString(R.string.middle), description(alarm, R.id.llAlarmSensitivity));
        assertEquals(alarm.getString(R.string.middle), description(alarm, R.id.llAlarmFrequency));
        assertEquals(alarm.getString(R.string.custom_alarm), description(alarm, R.id.llAlarmTime));

        alarm.findViewById(R.id.llAlarmSensitivity).performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof CameraAlarmSensitivityActivity, 15000));
        // Dragging the sensitivity slider to its left end and going back is expected to send
        // alarm_sensitivity 2, shown as low. String.valueOf lets the check pass whether the record
        // holds a number or a string.
        dragToStart(host.current().findViewById(R.id.senseSeekBar));
        host.current().onBackPressed();
        assertTrue(host.runUntil(() -> host.current() == alarm && "2".equals(String.valueOf(settings.get("alarm_sensitivity"))), 15000));
        assertTrue(host.runUntil(() -> alarm.getString(R.string.low).equals(description(alarm, R.id.llAlarmSensitivity)), 15000));

        alarm.findViewById(R.id.llAlarmFrequency).performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof CameraAlarmFrequencyActivity, 15000));
        // Frequency follows the same rule: the left end makes push_interval 2.
        dragToStart(host.current().findViewById(R.id.frequencySeekBar));
        host.current().onBackPressed();
        assertTrue(host.runUntil(() -> host.current() == alarm && "2".equals(String.valueOf(settings.get("push_interval"))), 15000));

        alarm.findViewById(R.id.llAlarmTime).performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof CameraAlarmInternationalTimeSettingActiivty, 15000));
        // Choosing all-day alerts is expected to set ei_push to 1, replacing the custom value 3.
        host.current().findViewById(R.id.internationalFullTime).performClick();
        host.current().onBackPressed();
        assertTrue(host.runUntil(() -> host.current() == alarm && "1".equals(String.valueOf(settings.get("ei_push"))), 15000));

        ((LabelLayout) alarm.findViewById(R.id.llMovingDetect)).getIndicatorView().performClick();
        // Tapping the indicator itself turns motion alerts off; the test waits for both the
        // server's ei_push_video and the device record held by DevicesManager to reach 0.
        assertTrue(host.runUntil(() -> "0".equals(String.valueOf(settings.get("ei_push_video")))
                && DevicesManager.getInstance().getDeviceByUid(UID).getIntSetting(SettingInfo.ei_push_video) == 0, 15000));

        // Going back and opening alarm settings again gives a new CameraAlarmNotifyActivity2; the
        // != alarm check keeps the wait from passing on the old instance.
        host.back();
        host.current().findViewById(R.id.llAlarmSetting).performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof CameraAlarmNotifyActivity2 && host.current() != alarm, 15000));
        Activity again = host.current();
        // The switch and the two levels are checked after a single host.step, while the all-day
        // text is polled for up to 15 s.
        host.step();
        assertFalse(switchOn(again, R.id.llMovingDetect));
        assertEquals(again.getString(R.string.low), description(again, R.id.llAlarmSensitivity));
        assertEquals(again.getString(R.string.low), description(again, R.id.llAlarmFrequency));
        assertTrue(host.runUntil(() -> again.getString(R.string.full_time_alarm).equals(description(again, R.id.llAlarmTime)), 15000));
    }

    /**
     * Abnormal-sound alerts switched on and their sensitivity raised from medium to high: the server
     * keeps each as the screen sends it, and the alarm settings show them when opened again.
     */
    @Test
    public void soundAlertSettingsAreKeptByTheServer() {
        // ei_push_audio 0 shows the abnormal-sound switch off, and alarm_abs_sensitivity 70 shows
        // as medium.
        ApiServer.Json settings = new ApiServer.Json().put("ei_push_audio", 0).put("alarm_abs_sensitivity", 70);
        ApiServer.Json camera = AppHost.camera("TNPUSAQ-484848-ABCDE", "Nursery")
                .put("abilities", abilities("abnormal_voice")).put("settings", settings);
        AppHost host = openAlarmSettings("sounds@example.com", camera);
        Activity alarm = host.current();
        String medium = alarm.getString(R.string.cameraSetting_alert_frequency_may_update_Medium_yiiot);
        assertTrue(host.runUntil(() -> medium.equals(description(alarm, R.id.llSoundSensitivity)), 15000));
        assertEquals(View.VISIBLE, alarm.findViewById(R.id.llAbnormalSound).getVisibility());
        assertFalse(switchOn(alarm, R.id.llAbnormalSound));

        // A tap on the row, not only on its switch, is expected to send ei_push_audio 1.
        alarm.findViewById(R.id.llAbnormalSound).performClick();
        assertTrue(host.runUntil(() -> "1".equals(String.valueOf(settings.get("ei_push_audio"))), 15000));
        assertTrue(switchOn(alarm, R.id.llAbnormalSound));
        alarm.findViewById(R.id.llSoundSensitivity).performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof CameraSoundSensitivityActivity, 15000));
        // Dragging the sound slider to its right end is expected to store 90, shown with the
        // system_high text, so 70 and 90 are the medium and high values in this test.
        dragToEnd(host.current().findViewById(R.id.soundSeekBar));
        host.current().onBackPressed();
        assertTrue(host.runUntil(() -> host.current() == alarm && "90".equals(String.valueOf(settings.get("alarm_abs_sensitivity"))), 15000));
        String high = alarm.getString(R.string.system_high);
        assertTrue(host.runUntil(() -> high.equals(description(alarm, R.id.llSoundSensitivity)), 15000));

        host.back();
        host.current().findViewById(R.id.llAlarmSetting).performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof CameraAlarmNotifyActivity2 && host.current() != alarm, 15000));
        Activity again = host.current();
        assertTrue(host.runUntil(() -> high.equals(description(again, R.id.llSoundSensitivity)), 15000));
        assertTrue(switchOn(again, R.id.llAbnormalSound));
    }

    /**
     * The app's notifications of the camera's alerts, and the video with them (after the app's
     * confirm), are turned off on the server and shown off after reopening.
     */
    @Test
    public void appNotificationsAreTurnedOff() {
        // This test opens the alert-message screen, so it signs in and navigates itself instead of
        // using openAlarmSettings.
        ApiServer.Json camera = AppHost.camera("TNPUSAQ-454545-ABCDE", "Yard");
        RegionConfig.selectCountry("US");
        AppHost host = AppHost.launchSignedIn("notify@example.com", "Secret123", camera);
        assertTrue(host.runUntil(() -> host.current().findViewById(R.id.tvCameraSetting) != null, 15000));
        host.current().findViewById(R.id.tvCameraSetting).performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof CameraSettingActivity, 15000));
        host.current().findViewById(R.id.llAlarmMessageSetting).performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof CameraAlertMessageSettingActivity, 15000));
        Activity messages = host.current();
        assertTrue(host.runUntil(() -> switchOn(messages, R.id.llAPPNotify), 15000));
        messages.findViewById(R.id.llAPPNotify).performClick();
        // Integer.valueOf(0).equals only matches a number 0, so the server is expected to store
        // app_push_flag as an integer, and the switch must also show off.
        assertTrue(host.runUntil(() -> Integer.valueOf(0).equals(camera.get("app_push_flag")) && !switchOn(messages, R.id.llAPPNotify), 15000));
        assertTrue(switchOn(messages, R.id.llAlarmVideo));
        // Turning the alarm video off asks for confirmation. Its right button is pressed, and the
        // test then waits for the push record with uploadflag "1".
        messages.findViewById(R.id.llAlarmVideo).performClick();
        assertTrue(host.runUntil(() -> host.dialogView(R.id.btnDialogRight) != null, 15000));
        host.dialogView(R.id.btnDialogRight).performClick();
        assertTrue(host.runUntil(() -> camera.get("push") != null && "1".equals(((ApiServer.Json) camera.get("push")).get("uploadflag")), 15000));

        host.back();
        host.current().findViewById(R.id.llAlarmMessageSetting).performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof CameraAlertMessageSettingActivity && host.current() != messages, 15000));
        Activity again = host.current();
        // On the reopened screen, both the app-notification and alarm-video switches are expected
        // off.
        assertTrue(host.runUntil(() -> !switchOn(again, R.id.llAPPNotify) && !switchOn(again, R.id.llAlarmVideo), 15000));
    }

    /** On the China server (settings from the player), the camera's offline notice is turned off on the server and shown off after reopening. */
    @Test
    public void offlineNoticeIsTurnedOff() {
        // Country CN with the CHN server, where camera settings are reached from the player: the
        // test opens the camera's list row and then ivCameraSetting.
        RegionConfig.setCountryAndServer("CN", "CHN");
        ApiServer.Json camera = AppHost.camera("TNPCHNA-474747-ABCDE", "Barn");
        AppHost host = AppHost.launchSignedIn("offline@example.com", "Secret123", camera);
        assertTrue(host.runUntil(() -> host.current().findViewById(R.id.tvCameraSetting) != null, 15000));
        View row = host.current().findViewById(R.id.tvCameraSetting);
        // Climbs from the settings text up to the view whose parent is the RecyclerView, which is
        // the camera's whole list row, and clicks that row.
        while (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        assertTrue(host.runUntil(() -> host.current().findViewById(R.id.ivCameraSetting) != null, 15000));
        host.current().findViewById(R.id.ivCameraSetting).performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof CameraSettingActivity, 15000));
        host.current().findViewById(R.id.llAlarmMessageSetting).performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof CameraAlertMessageSettingActivity, 15000));
        Activity messages = host.current();
        assertTrue(host.runUntil(() -> switchOn(messages, R.id.llDevOfflineNotify), 15000));
        messages.findViewById(R.id.llDevOfflineNotify).performClick();
        // As with app_push_flag, the server is expected to hold online_state_push_flag as the
        // integer 0.
        assertTrue(host.runUntil(() -> Integer.valueOf(0).equals(camera.get("online_state_push_flag")) && !switchOn(messages, R.id.llDevOfflineNotify), 15000));

        host.back();
        host.current().findViewById(R.id.llAlarmMessageSetting).performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof CameraAlertMessageSettingActivity && host.current() != messages, 15000));
        Activity again = host.current();
        // Runs the host for a fixed second whatever happens. The switch may show off before the
        // reopened screen has loaded, so waiting for off could pass too early.
        host.runUntil(() -> false, 1000);
        assertFalse(switchOn(again, R.id.llDevOfflineNotify));
    }

    /** The alarm sound is switched on; the camera keeps it and the screen shows it on when opened again. */
    @Test
    public void alarmSoundIsSwitchedOnTheCamera() {
        String uid = "TNPUSAQ-464646-ABCDE";
        // double_bip_playback 0 on the camera is the value for which the alarm sound switch shows
        // off and the llVoice rows are hidden.
        CameraV2.setReported(uid, "double_bip_playback", 0);
        // The interVersion and the alarm_bell ability (support "y" with a ver_qi) are what this
        // test supplies for the alarm sound row it waits to see visible.
        ApiServer.Json camera = AppHost.camera(uid, "Gate").put("interVersion", "9.0.0_202601010000")
                .put("abilities", new ApiServer.Json().put("alarm_bell",
                        new ApiServer.Json().put("support", "y").put("ver_qi", "9.0.0_202501010000")));
        AppHost host = openAlarmSettings("sound@example.com", camera);
        Activity alarm = host.current();
        assertTrue(host.runUntil(() -> alarm.findViewById(R.id.llAlarmVoice).getVisibility() == View.VISIBLE, 15000));
        alarm.findViewById(R.id.llAlarmVoice).performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof CameraAlarmVoiceActivity, 15000));
        Activity voice = host.current();
        host.runUntil(() -> false, 1000);
        assertFalse(switchOn(voice, R.id.llAlarmVoice));
        assertEquals(View.GONE, voice.findViewById(R.id.llVoice).getVisibility());
        ((LabelLayout) voice.findViewById(R.id.llAlarmVoice)).getIndicatorView().performClick();
        // Tapping the indicator shows llVoice at once; the following one-second run gives the
        // change time to reach the camera before going back.
        assertEquals(View.VISIBLE, voice.findViewById(R.id.llVoice).getVisibility());
        host.runUntil(() -> false, 1000);

        host.back();
        // alarm is still the alarm settings screen under the voice screen, so its row can be
        // tapped again after host.back.
        alarm.findViewById(R.id.llAlarmVoice).performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof CameraAlarmVoiceActivity && host.current() != voice, 15000));
        Activity again = host.current();
        // The reopened voice screen reads the camera's value again, so both the switch and the
        // llVoice rows are polled until on.
        assertTrue(host.runUntil(() -> switchOn(again, R.id.llAlarmVoice)
                && again.findViewById(R.id.llVoice).getVisibility() == View.VISIBLE, 15000));
    }
}
