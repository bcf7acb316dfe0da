package com.dorvania.yicamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dorvania.yicamera.activity.ai.FunctionDesActivity;
import com.dorvania.yicamera.activity.camera.CameraPlayerV2Activity;
import com.dorvania.yicamera.fragment.FunctionDesFragment;
import com.tutk.IOTC.CameraV2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;

import server.ApiServer;

/**
 * The AI functions' pages (FunctionDesActivity, which no screen of this version opens: started from
 * its manifest entry once signed in): each camera's state of a function, read from the camera or
 * the server.
 */
@RunWith(AppTestRunner.class)
public class FunctionDesTest {

    /** An online pan-tilt camera of the common model. */
    private static ApiServer.Json ptzCamera(String uid, String name) {
        return new ApiServer.Json().put("uid", uid).put("did", uid).put("name", name).put("model", 10000).put("iot", true)
                .put("online", true).put("abilities", AppHost.abilities("move_control"));
    }

    /** A camera's alert settings as the server keeps them, with this motion alert switch. */
    private static ApiServer.Json push(String flag) {
        return new ApiServer.Json().put("pushflag", flag).put("uploadflag", "1");
    }

    /** The row of that camera on the page of that function, or null while it is not shown. */
    private static View row(AppHost host, int function, String camera) {
        for (Fragment f : ((FragmentActivity) host.current()).getSupportFragmentManager().getFragments()) {
            if (f instanceof FunctionDesFragment && f.getArguments().getInt("function_des_id") == function && f.getView() != null) {
                RecyclerView rows = f.getView().findViewById(R.id.recyclerView);
                for (int i = 0; i < rows.getChildCount(); i++) {
                    View row = rows.getChildAt(i);
                    if (camera.equals(((TextView) row.findViewById(R.id.tvCameraName)).getText().toString())) {
                        return row;
                    }
                }
            }
        }
        return null;
    }

    private static String status(AppHost host, int function, String camera) {
        View row = row(host, function, camera);
        TextView status = row == null ? null : row.findViewById(R.id.tvStatus);
        return status == null || status.getVisibility() != View.VISIBLE ? null : status.getText().toString();
    }

    /**
     * The smart tour page lists the pan-tilt cameras with the cruise each reports; the motion
     * detection page reads each camera's motion alert switch from the server, a camera whose query
     * fails is offered a reload, which reads it again; a closed tour opens the camera's player on
     * its pan-tilt tab.
     */
    @Test
    public void eachCamerasStateOfAFunctionFromTheCameraAndTheServer() {
        String hall = "TNPUSAQ-919191-ABCDE", yard = "TNPUSAQ-929292-ABCDE";
        CameraV2.setReported(hall, "pizInfo", Map.of("curiseState", 1));
        CameraV2.setReported(yard, "pizInfo", Map.of("curiseState", 0));
        // The server keeps Yard's alert settings without the switch, which the app reads as a failed query.
        ApiServer.Json yardCamera = ptzCamera(yard, "Yard").put("push", new ApiServer.Json().put("uploadflag", "1"));
        AppHost host = AppHost.launchSignedIn("ai@example.com", "Secret123",
                ptzCamera(hall, "Hall").put("push", push("1")), yardCamera,
                AppHost.camera("TNPUSAQ-949494-ABCDE", "Desk").put("online", true).put("push", push("0")));
        RuntimeEnvironment.getApplication().startActivity(new Intent(RuntimeEnvironment.getApplication(), FunctionDesActivity.class)
                .putExtra("function_des_show_index", 6).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        String opened = host.current().getString(R.string.function_status_opened);
        String closed = host.current().getString(R.string.function_status_closed);
        host.await(() -> host.current() instanceof FunctionDesActivity && opened.equals(status(host, 6, "Hall"))
                && closed.equals(status(host, 6, "Yard")), 15000);
        assertTrue(row(host, 6, "Desk") == null);

        ViewPager pager = host.current().findViewById(R.id.viewPager);
        pager.setCurrentItem(5);
        String reload = host.current().getString(R.string.function_status_need_reload);
        host.await(() -> opened.equals(status(host, 5, "Hall")) && reload.equals(status(host, 5, "Yard"))
                && closed.equals(status(host, 5, "Desk")), 10000);
        yardCamera.put("push", push("1"));
        row(host, 5, "Yard").findViewById(R.id.tvStatus).performClick();
        host.await(() -> opened.equals(status(host, 5, "Yard")), 10000);

        pager.setCurrentItem(6);
        ShadowLooper.idleMainLooper();
        row(host, 6, "Yard").findViewById(R.id.tvStatus).performClick();
        host.await(() -> host.current() instanceof CameraPlayerV2Activity, 10000);
        assertEquals(yard, host.current().getIntent().getStringExtra("uid"));
        assertEquals(2, host.current().getIntent().getIntExtra("bottom_tab_show_index", -1));
    }
}
