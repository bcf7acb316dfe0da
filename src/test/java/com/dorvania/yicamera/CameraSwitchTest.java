package com.dorvania.yicamera;

import static com.dorvania.yicamera.AppHost.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dorvania.yicamera.activity.camera.CameraSwitchActivity;
import com.tutk.IOTC.CameraV2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The home/away switch of all cameras (CameraSwitchActivity, which nothing in this version opens:
 * started from its manifest entry once signed in).
 */
@RunWith(AppTestRunner.class)
public class CameraSwitchTest {

    private static void open(AppHost host, boolean goHome) {
        RuntimeEnvironment.getApplication().startActivity(new Intent(RuntimeEnvironment.getApplication(), CameraSwitchActivity.class)
                .putExtra("is_go_home", goHome).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        host.await(() -> host.current() instanceof CameraSwitchActivity, 5000);
    }

    /** The state shown on the row of that camera. */
    private static String state(AppHost host, String name) {
        View row = find(host.current().findViewById(R.id.recyclerView), name);
        return row == null ? null : ((TextView) ((View) row.getParent()).findViewById(R.id.tvState)).getText().toString();
    }

    private static int closed(String uid) {
        return CameraV2.reported(uid, "close_camera").getAsInt();
    }

    /**
     * Away turns the video of each own camera on, skipping one shared with the user; a camera that
     * does not answer fails and is switched by the retry once it answers; home turns the video off.
     */
    @Test
    public void awayTurnsTheCamerasOnAndHomeOffSkippingSharedOnesAndRetryingOnesThatFailed() {
        String hall = "TNPUSAQ-818181-ABCDE", porch = "TNPUSAQ-828282-ABCDE", shed = "TNPUSAQ-838383-ABCDE";
        CameraV2.setReported(hall, "close_camera", 1);
        CameraV2.setOffline(shed, true);
        AppHost host = AppHost.launchSignedIn("switch@example.com", "Secret123",
                AppHost.camera(hall, "Hall"), AppHost.camera(porch, "Porch").put("category", 1), AppHost.camera(shed, "Shed"));

        open(host, false);
        String away = host.current().getString(R.string.change_go_out_sucess);
        host.await(() -> host.visibleTexts().contains(away), 30000);
        assertEquals(0, closed(hall));
        assertEquals(host.current().getString(R.string.switch_state_done), state(host, "Hall"));
        assertEquals(host.current().getString(R.string.switch_state_skipped), state(host, "Porch"));
        assertEquals(host.current().getString(R.string.switch_state_failed), state(host, "Shed"));
        View retry = host.current().findViewById(R.id.btn_retry);
        assertTrue(retry.isShown());

        CameraV2.setOffline(shed, false);
        retry.performClick();
        host.await(() -> !retry.isShown(), 30000);
        assertEquals(host.current().getString(R.string.switch_state_done), state(host, "Shed"));
        assertEquals(0, closed(shed));

        host.back();
        open(host, true);
        String home = host.current().getString(R.string.change_go_home_sucess);
        host.await(() -> host.visibleTexts().contains(home), 30000);
        assertEquals(1, closed(hall));
        assertEquals(1, closed(shed));
        assertFalse(host.current().findViewById(R.id.btn_retry).isShown());

        // the screen closed before the cameras answer: their answers come to it destroyed
        Robolectric.buildActivity(CameraSwitchActivity.class, new Intent()).create().destroy();
        host.await(() -> closed(hall) == 0, 10000);
        host.runUntil(() -> false, 1000);
    }
}
