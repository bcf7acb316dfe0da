package com.dorvania.yicamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvania.yicamera.activity.camera.setting.OldLightPlanActivity;
import com.google.gson.JsonArray;
import com.syvolin.base.ui.BaseActivity;
import com.tutk.IOTC.CameraV2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The light plan of older firmware (OldLightPlanActivity, which nothing in this version opens:
 * started from its manifest entry once signed in), kept by the camera as a record plan.
 */
@RunWith(AppTestRunner.class)
public class OldLightPlanTest {

    @Before
    public void signedOut() {
        AppHost.signedOut();
    }

    private static JsonArray periods(String uid) {
        return CameraV2.reported(uid, "alert_lighting_plan").getAsJsonObject().getAsJsonArray("recordTimeList");
    }

    /** The view showing that text in a dialog the screen shows, or null. */
    private static View inDialog(AppHost host, String text) {
        for (Fragment f : ((FragmentActivity) host.current()).getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null) {
                View found = AppHost.find(((DialogFragment) f).getDialog().getWindow().getDecorView(), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The camera's periods are listed; a period switched off is sent back to the camera with the
     * whole plan, and one deleted from its picker leaves the camera without it.
     */
    @Test
    public void periodsFromTheCameraAreSwitchedAndDeletedOnTheCamera() {
        String uid = "TNPUSAQ-868686-ABCDE";
        Map<String, Object> period = new HashMap<>();
        period.put("starttime", 18);
        period.put("endtime", 23);
        period.put("enable", true);
        period.put("repeatday", "2,3,4,5,6");
        Map<String, Object> plan = new HashMap<>();
        plan.put("recordTimeList", List.of(period));
        CameraV2.setReported(uid, "alert_lighting_plan", plan);
        AppHost host = AppHost.launchSignedIn("lightplan@example.com", "Secret123", AppHost.camera(uid, "Yard"));
        RuntimeEnvironment.getApplication().startActivity(new Intent(RuntimeEnvironment.getApplication(), OldLightPlanActivity.class)
                .putExtra("uid", uid).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        host.await(() -> host.current() instanceof OldLightPlanActivity && host.visibleTexts().contains("18:00-23:00"), 15000);
        assertTrue(host.current().findViewById(R.id.tvAddRecordPeriod).isShown());

        RecyclerView rows = host.current().findViewById(R.id.rvLightingPlan);
        rows.getChildAt(0).findViewById(R.id.zjSwitch).performClick();
        host.await(() -> !periods(uid).get(0).getAsJsonObject().get("enable").getAsBoolean(), 10000);
        assertEquals(18, periods(uid).get(0).getAsJsonObject().get("starttime").getAsInt());

        rows.getChildAt(0).performClick();
        String delete = host.current().getString(R.string.cameraSetting_alert_period_delete);
        host.await(() -> inDialog(host, delete) != null, 5000);
        inDialog(host, delete).performClick();
        host.await(() -> periods(uid).size() == 0, 10000);
        assertFalse(host.visibleTexts().contains("18:00-23:00"));
    }

    /** A camera that doesn't answer the plan read: the loading ends and the app says it can't reach the camera. */
    @Test
    public void aPlanTheCameraDoesNotAnswerEndsTheLoadingWithAMessage() {
        String uid = "TNPUSAQ-868687-ABCDE";
        CameraV2.setOffline(uid, true);
        AppHost host = AppHost.launchSignedIn("lightplan.off@example.com", "Secret123", AppHost.camera(uid, "Yard"));
        RuntimeEnvironment.getApplication().startActivity(new Intent(RuntimeEnvironment.getApplication(), OldLightPlanActivity.class)
                .putExtra("uid", uid).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        host.await(() -> host.current() instanceof OldLightPlanActivity, 15000);
        String message = host.current().getString(R.string.failed_to_connect_camera);
        host.await(() -> message.equals(ShadowToast.getTextOfLatestToast()) && !((BaseActivity) host.current()).isLoading(), 15000);
    }
}
