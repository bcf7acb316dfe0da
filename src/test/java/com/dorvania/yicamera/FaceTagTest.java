package com.dorvania.yicamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvania.yicamera.activity.camera.setting.CameraSettingActivity;
import com.dorvania.yicamera.activity.camera.setting.alarm.CameraAlarmNotifyActivity2;
import com.dorvania.yicamera.activity.camera.setting.alarm.CameraSceneSettingActivity;
import com.dorvania.yicamera.region.RegionConfig;
import com.tutk.IOTC.CameraV2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Collections;

import server.ApiServer;

/** The scenes of a motion-sensor camera, opened from its alarm settings. */
@RunWith(AppTestRunner.class)
public class FaceTagTest {

    private static final String UID = "TNPUSAQ-666666-ABCDE";

    @Before
    public void signedOut() {
        AppHost.signedOut();
    }

    /** The scene row of that name (its text view), or null. */
    private static TextView sceneRow(View view, String name) {
        if (view instanceof TextView && view.getId() == R.id.tvSelect && name.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = sceneRow(((ViewGroup) view).getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the list row that holds the view, as a finger on the row does. */
    private static void tapRow(View view) {
        View row = view;
        while (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
    }

    private static void openScenes(AppHost host) {
        host.current().findViewById(R.id.tvCameraSetting).performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof CameraSettingActivity, 15000));
        host.current().findViewById(R.id.llAlarmSetting).performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof CameraAlarmNotifyActivity2, 15000));
        Activity alarm = host.current();
        assertTrue(host.runUntil(() -> alarm.findViewById(R.id.detectTimeplan).getVisibility() == View.VISIBLE, 15000));
        alarm.findViewById(R.id.detectTimeplan).performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof CameraSceneSettingActivity, 15000));
    }

    /**
     * The camera's scene shows selected; "Scheduled" without a schedule only asks for one; another
     * scene is kept by the camera and shows selected when the screen is opened again.
     */
    @Test
    public void sceneIsChosenAndKeptByTheCamera() {
        CameraV2.setReported(UID, "pir_mode", Collections.singletonMap("area", new boolean[]{true, true, true, true}));
        CameraV2.setReported(UID, "work_mode", 1);
        ApiServer.Json yes = new ApiServer.Json().put("support", "y");
        ApiServer.Json camera = AppHost.camera(UID, "Door").put("abilities", new ApiServer.Json().put("pir", yes));
        RegionConfig.selectCountry("US");
        AppHost host = AppHost.launchSignedIn("scene@example.com", "Secret123", camera);
        assertTrue(host.runUntil(() -> host.current().findViewById(R.id.tvCameraSetting) != null, 15000));
        openScenes(host);
        View root = host.current().getWindow().getDecorView();
        String[] names = host.current().getResources().getStringArray(R.array.array_scene_mode);
        assertTrue(host.runUntil(() -> sceneRow(root, names[1]) != null && sceneRow(root, names[1]).isSelected(), 15000));

        tapRow(sceneRow(root, names[0]));
        assertTrue(host.runUntil(() -> host.dialogView(R.id.tvDialogMessage) != null, 15000));
        assertEquals(host.current().getString(R.string.camera_w10_setPeriod),
                ((TextView) host.dialogView(R.id.tvDialogMessage)).getText().toString());
        host.dialogView(R.id.btnDialogLeft).performClick();
        assertTrue(sceneRow(root, names[1]).isSelected());

        tapRow(sceneRow(root, names[2]));
        assertTrue(host.runUntil(() -> sceneRow(root, names[2]).isSelected(), 15000));
        assertFalse(sceneRow(root, names[1]).isSelected());

        host.back();
        host.back();
        host.back();
        openScenes(host);
        View again = host.current().getWindow().getDecorView();
        assertTrue(host.runUntil(() -> sceneRow(again, names[2]) != null && sceneRow(again, names[2]).isSelected(), 15000));
        assertNotNull(sceneRow(again, names[1]));
        assertFalse(sceneRow(again, names[1]).isSelected());
    }
}
