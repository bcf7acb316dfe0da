package com.dorvania.yicamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dorvania.yicamera.activity.camera.setting.VirtualRailSettingActivity;
import com.dorvania.yicamera.view.LabelLayout;
import com.dorvania.yicamera.view.zjSwitch;
import com.google.gson.JsonObject;
import com.tutk.IOTC.CameraV2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import server.BabyApi;

/**
 * A baby camera's virtual rail (VirtualRailSettingActivity, which nothing in this version opens:
 * started from its manifest entry once signed in).
 */
@RunWith(AppTestRunner.class)
public class VirtualRailTest {

    private static void open(AppHost host, String uid) {
        RuntimeEnvironment.getApplication().startActivity(new Intent(RuntimeEnvironment.getApplication(), VirtualRailSettingActivity.class)
                .putExtra("uid", uid).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        host.await(() -> host.current() instanceof VirtualRailSettingActivity && serverSwitches(host) != null, 15000);
    }

    /** The rail switches as the screen has them from the server (null until the server answered). */
    private static Object serverSwitches(AppHost host) {
        try {
            java.lang.reflect.Field field = VirtualRailSettingActivity.class.getDeclaredField("mBabyCamConfig");
            field.setAccessible(true);
            return field.get(host.current());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static zjSwitch switchOf(AppHost host, int row) {
        return (zjSwitch) ((LabelLayout) host.current().findViewById(row)).getIndicatorView();
    }

    /**
     * The rail's alarm switched on goes to the camera with the default area (the camera has none
     * yet); "show the rail" is the server's only; opened again, the screen shows both as the server
     * kept them.
     */
    @Test
    public void railAlarmGoesToTheCameraWithTheDefaultAreaAndBothSwitchesAreKept() {
        String uid = "TNPUSAQ-858585-ABCDE";
        AppHost host = AppHost.launchSignedIn("rail@example.com", "Secret123", AppHost.camera(uid, "Crib"));
        open(host, uid);
        assertFalse(switchOf(host, R.id.llVirtualRailoff).isChecked());
        assertFalse(switchOf(host, R.id.llVirtualRailShow).isChecked());

        switchOf(host, R.id.llVirtualRailoff).performClick();
        host.await(() -> CameraV2.reported(uid, "rail_detect") != null, 15000);
        JsonObject rail = CameraV2.reported(uid, "rail_detect").getAsJsonObject();
        assertEquals(1, rail.get("open").getAsInt());
        assertEquals(440, rail.get("top_left_x").getAsInt());
        assertEquals(-560, rail.get("bottom_right_y").getAsInt());
        BabyApi baby = AppTestRunner.server().babyApi;
        host.await(() -> Integer.valueOf(1).equals(baby.camConfig(uid).get("railSwitch")), 15000);
        switchOf(host, R.id.llVirtualRailShow).performClick();
        host.await(() -> Integer.valueOf(1).equals(baby.camConfig(uid).get("showRail")), 15000);

        host.back();
        open(host, uid);
        host.await(() -> switchOf(host, R.id.llVirtualRailoff).isChecked() && switchOf(host, R.id.llVirtualRailShow).isChecked(), 15000);
        assertEquals(1, CameraV2.reported(uid, "rail_detect").getAsJsonObject().get("open").getAsInt());
        assertTrue(host.visibleTexts().contains(host.current().getString(R.string.virtual_rail_area)));
    }
}
