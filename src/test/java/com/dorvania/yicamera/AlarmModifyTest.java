/*
 * Drives CameraAlarmNotifyModifyActivity in a signed-in app host. The test seeds the fake server's
 * camera record and the camera's reported values, then starts the screen with a use passed in its
 * intent. It waits for the rows that load after start, flips switches and confirms. The screen is
 * expected to finish with result code 1 and an intent carrying the changed switches, so the checks
 * read the activity's result through Robolectric's shadow rather than any server state.
 */
package com.dorvania.yicamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.dorvania.yicamera.activity.camera.setting.alarm.CameraAlarmNotifyModifyActivity;
import com.dorvania.yicamera.bean.AlertSwitchInfo;
import com.dorvania.yicamera.bean.DeviceTagInfo;
import com.dorvania.yicamera.util.TimeUtils;
import com.dorvania.yicamera.view.LabelLayout;
import com.dorvania.yicamera.view.zjSwitch;
import com.tutk.IOTC.CameraV2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import server.ApiServer;

/**
 * The alarm settings of a camera's use (CameraAlarmNotifyModifyActivity, which nothing of this
 * version opens: started from its manifest entry once signed in, with the use handed to it).
 */
@RunWith(AppTestRunner.class)
public class AlarmModifyTest {

    /**
     * Each alarm row is a LabelLayout whose indicator view is the zjSwitch; a row that is not a
     * LabelLayout, or an indicator of another type, fails with ClassCastException.
     */
    private static zjSwitch switchOf(Activity screen, int row) {
        return (zjSwitch) ((LabelLayout) screen.findViewById(row)).getIndicatorView();
    }

    /**
     * The alarm hours come from the server, the region and the alarm ring from the camera, the
     * rest from the use; switched and confirmed, the changes are handed back to the caller.
     */
    @Test
    public void useSettingsAreShownAndTheChangesHandedBack() {
        String uid = "TNPUSAQ-929292-ABCDE";
        // The interVersion and the motion_area ability (support "y" with a ver_qi) are what this
        // test supplies for the region row it later waits on. The push record gives starttime 9
        // and endtime 17 for the alarm hours, and pushflagvideo "1", which is expected back as "0"
        // once motion detection is switched off.
        ApiServer.Json camera = AppHost.camera(uid, "Study").put("interVersion", "9.0.0_202601010000")
                .put("abilities", new ApiServer.Json().put("motion_area",
                        new ApiServer.Json().put("support", "y").put("ver_qi", "9.0.0_202501010000")))
                .put("push", new ApiServer.Json().put("pushflag", "2").put("starttime", "9").put("endtime", "17")
                        .put("pushflagvideo", "1").put("pushflagaudio", "0").put("uploadflag", "1"));
        // alarm_ring 2 and a motion_detect with open 1 are the camera-side values for which the
        // ring and region switches are expected to show on.
        CameraV2.setReported(uid, "alarm_ring", 2);
        CameraV2.setReported(uid, "motion_detect", Map.of("open", 1, "resolution", 5, "top_left_x", 10,
                "top_left_y", 20, "bottom_right_x", 300, "bottom_right_y", 200));
        AppHost host = AppHost.launchSignedIn("modify@example.com", "Secret123", camera);
        DeviceTagInfo.DeviceTagBean use = new DeviceTagInfo.DeviceTagBean();
        use.setTagName("看宝宝");
        use.setMoveFlag(1);
        use.setPushInterval(1);
        use.setPushType(2);
        use.setPushSensitivity(0);

        // The start comes from the application context, not from an Activity, so
        // FLAG_ACTIVITY_NEW_TASK is needed for Android to accept it.
        RuntimeEnvironment.getApplication().startActivity(new Intent(RuntimeEnvironment.getApplication(), CameraAlarmNotifyModifyActivity.class)
                .putExtra("uid", uid).putExtra("tagId", 7).putExtra("tagName", "看宝宝").putExtra("tagBean", use)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        host.await(() -> host.current() instanceof CameraAlarmNotifyModifyActivity, 5000);
        Activity modify = host.current();
        // starttime 9 and endtime 17 are expected as formatHour(9), a dash, then formatHour(17),
        // so the test builds the text the same way instead of writing it out.
        String hours = TimeUtils.formatHour(9) + "-" + TimeUtils.formatHour(17);
        // The hours, region and ring arrive after the screen opens, so the test polls for all
        // three; the use's own values below are checked without waiting.
        host.await(() -> hours.equals(((TextView) ((LabelLayout) modify.findViewById(R.id.llAlarmTime)).getDescriptionView()).getText().toString())
                && switchOf(modify, R.id.llAlarmRegion).isChecked() && switchOf(modify, R.id.llAlarmRing).isChecked(), 15000);
        assertTrue(switchOf(modify, R.id.llMovingDetect).isChecked());
        assertTrue(host.visibleTexts().contains("看宝宝"));
        assertTrue(host.visibleTexts().contains(modify.getString(R.string.middle)));
        assertTrue(host.visibleTexts().contains(modify.getString(R.string.high)));

        switchOf(modify, R.id.llMovingDetect).performClick();
        switchOf(modify, R.id.llAlarmRing).performClick();
        // A tap on the row, beside its switch, turns the switch over as well.
        modify.findViewById(R.id.llAlarmRegion).performClick();
        assertFalse(switchOf(modify, R.id.llAlarmRegion).isChecked());
        modify.findViewById(R.id.llAlarmRegion).performClick();
        assertTrue(switchOf(modify, R.id.llAlarmRegion).isChecked());
        modify.findViewById(R.id.tv_confirm).performClick();
        host.await(modify::isFinishing, 5000);
        // Ring turned off gives "0"; region tapped twice ends at "1"; the use's pushSensitivity 0
        // comes back as alarmSensitivity 0, with -1 as the default so an absent extra fails.
        assertEquals(1, shadowOf(modify).getResultCode());
        Intent result = shadowOf(modify).getResultIntent();
        AlertSwitchInfo handed = (AlertSwitchInfo) result.getSerializableExtra("alertSwitch");
        assertEquals("0", handed.pushFlagVideo);
        assertEquals("0", result.getStringExtra("swAlarmRingStatus"));
        assertEquals("1", result.getStringExtra("swRegion"));
        assertEquals(0, result.getIntExtra("alarmSensitivity", -1));
    }
}
