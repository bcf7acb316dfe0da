package com.dorvania.yicamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.dorvania.yicamera.activity.MainActivity;
import com.dorvania.yicamera.activity.camera.setting.alarm.CameraAlarmNotifyGuideActivity;
import com.dorvania.yicamera.bean.DeviceTagInfo;
import com.dorvania.yicamera.db.DevicesManager;
import com.dorvania.yicamera.view.LabelLayout;
import com.dorvania.yicamera.view.zjSwitch;
import com.tutk.IOTC.CameraV2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import server.ApiServer;

/**
 * The alarm guide of a camera's chosen use (CameraAlarmNotifyGuideActivity, which only the kept-out
 * binding result screens reach: started from its manifest entry once signed in, with the use that
 * the binding screen keeps for the camera).
 */
@RunWith(AppTestRunner.class)
public class AlarmGuideTest {

    private static zjSwitch switchOf(AppHost host, int row) {
        return (zjSwitch) ((LabelLayout) host.current().findViewById(row)).getIndicatorView();
    }

    /**
     * The use's alarm settings are shown; changed and confirmed, the alert switches go to the
     * server and the detection settings to the camera, and the app returns to its main screen.
     */
    @Test
    public void useSettingsChangedAreKeptByTheServerAndTheCamera() {
        String uid = "TNPUSAQ-919191-ABCDE";
        ApiServer.Json camera = AppHost.camera(uid, "Nursery");
        AppHost host = AppHost.launchSignedIn("guide@example.com", "Secret123", camera);
        DeviceTagInfo.DeviceTagBean use = new DeviceTagInfo.DeviceTagBean();
        use.setTagName("Home");
        use.setMoveFlag(1);
        use.setHumanFlag(0);
        use.setAudioFlag(0);
        use.setAudioDecibel(60);
        use.setPushInterval(1);
        use.setPushType(1);
        use.setPushSensitivity(2);
        DevicesManager.getInstance().getTagMap().put(uid, use);

        RuntimeEnvironment.getApplication().startActivity(new Intent(RuntimeEnvironment.getApplication(), CameraAlarmNotifyGuideActivity.class)
                .putExtra("uid", uid).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        host.await(() -> host.current() instanceof CameraAlarmNotifyGuideActivity, 5000);
        host.current().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        host.turnAsRequested();
        assertTrue(switchOf(host, R.id.llMovingDetect).isChecked());
        assertTrue(host.visibleTexts().contains(host.current().getString(R.string.full_time_alarm)));
        assertTrue(host.visibleTexts().contains(host.current().getString(R.string.low)));

        host.current().findViewById(R.id.llMovingDetect).performClick();
        switchOf(host, R.id.llAbnormalSound).performClick();
        switchOf(host, R.id.llAlarmPerson).performClick();
        host.current().findViewById(R.id.tv_confirm).performClick();
        host.await(() -> host.current() instanceof MainActivity && camera.get("push") != null
                && CameraV2.reported(uid, "alarm_sensitivity") != null, 15000);
        ApiServer.Json push = (ApiServer.Json) camera.get("push");
        assertEquals("1", push.get("pushflag"));
        assertEquals("0", push.get("pushflagvideo"));
        assertEquals("1", push.get("pushflagaudio"));
        assertEquals("1", push.get("pushinterval"));
        assertEquals(1, CameraV2.reported(uid, "v2_alarm_mode").getAsInt());
        assertEquals(60, CameraV2.reported(uid, "v1_extend_abnormal_sound_sensitivity").getAsInt());
        assertEquals(2, CameraV2.reported(uid, "alarm_sensitivity").getAsInt());
    }
}
