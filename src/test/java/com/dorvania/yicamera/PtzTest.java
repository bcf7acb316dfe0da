package com.dorvania.yicamera;

import static com.dorvania.yicamera.AppHost.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvania.yicamera.activity.camera.CameraPlayerV2Activity;
import com.dorvania.yicamera.view.DirectionCtrlView;
import com.dorvania.yicamera.view.zjSwitch;
import com.tutk.IOTC.CameraV2;
import com.xiaomi.fastvideo.PhotoView2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import server.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/** Pan and tilt on the V2 player, which the list opens for a pan-tilt camera of the common (platform) model. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "h3000dp") // the player's layout stacks its controls above the bottom panel: a tall screen leaves the panel room
public class PtzTest {

    /** Each test starts signed out, whatever an earlier test of the class left in the app's statics. */
    @Before
    public void signedOut() {
        AppHost.signedOut();
    }

    /** A pan-tilt camera of the common model (10000), with its model's abilities on the server. */
    private static ApiServer.Json ptzCamera(String uid, String name) {
        ApiServer.Json yes = new ApiServer.Json().put("support", "y");
        return new ApiServer.Json().put("uid", uid).put("did", uid).put("name", name).put("model", 10000).put("iot", true)
                .put("abilities", new ApiServer.Json().put("move_control", yes).put("preset", yes).put("preset_cruise", yes));
    }

    /** Signs in with the camera, taps it in the list and waits until the V2 player shows its frames. */
    private static AppHost openPlayer(String account, String uid) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        AppHost host = AppHost.launchSignedIn(account, "Secret123", ptzCamera(uid, "Hall"));
        assertTrue(host.runUntil(() -> find(host.current().getWindow().getDecorView(), "Hall") != null, 15000));
        View row = find(host.current().getWindow().getDecorView(), "Hall");
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        assertTrue(host.visibleTexts().toString(), host.runUntil(() -> host.current() instanceof CameraPlayerV2Activity
                && ((PhotoView2) host.current().findViewById(R.id.videoPlayer)).getPicture() != null, 20000));
        return host;
    }

    private static int reported(String uid, String name) {
        com.google.gson.JsonElement value = CameraV2.reported(uid, name);
        return value == null ? Integer.MIN_VALUE : value.getAsInt();
    }

    /** Holds a finger on the pad's side (0 left, 1 right, 2 up, 3 down) until the camera turns, then lifts it. */
    private static void turn(AppHost host, String uid, int side) {
        // The pad's page is laid out once the player knows the camera's abilities.
        host.await(() -> host.current().findViewById(R.id.mDirctionCtrlView) != null
                && host.current().findViewById(R.id.mDirctionCtrlView).isShown()
                && host.current().findViewById(R.id.mDirctionCtrlView).getWidth() > 0, 10000);
        DirectionCtrlView pad = host.current().findViewById(R.id.mDirctionCtrlView);
        // The pad is a square as wide as the view.
        float w = pad.getWidth(), h = w;
        float x = side == 0 ? w * 0.1f : side == 1 ? w * 0.9f : w / 2;
        float y = side == 2 ? h * 0.1f : side == 3 ? h * 0.9f : h / 2;
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        assertTrue(host.runUntil(() -> reported(uid, "ptz_moving") == 1, 5000));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
        assertTrue(host.runUntil(() -> reported(uid, "ptz_moving") == 0
                && !((CameraPlayerV2Activity) host.current()).getmLastAVFrame().panState.isPanMoving(), 5000));
    }

    /** The view of that id in a dialog that the player or one of its fragments shows, or null. */
    private static View inDialog(AppHost host, int id) {
        return inDialog(((androidx.fragment.app.FragmentActivity) host.current()).getSupportFragmentManager(), id);
    }

    private static View inDialog(androidx.fragment.app.FragmentManager manager, int id) {
        for (androidx.fragment.app.Fragment f : manager.getFragments()) {
            if (f instanceof androidx.fragment.app.DialogFragment && ((androidx.fragment.app.DialogFragment) f).getDialog() != null
                    && ((androidx.fragment.app.DialogFragment) f).getDialog().isShowing()
                    && ((androidx.fragment.app.DialogFragment) f).getDialog().findViewById(id) != null) {
                return ((androidx.fragment.app.DialogFragment) f).getDialog().findViewById(id);
            }
            View found = f.isAdded() ? inDialog(f.getChildFragmentManager(), id) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The direction pad turns the camera's head: left, then up. */
    @Test
    public void direction() {
        String uid = "TNPUSAQ-777777-PTZAA";
        AppHost host = openPlayer("ptz@example.com", uid);
        turn(host, uid, 0);
        turn(host, uid, 2);
        assertEquals(-10, reported(uid, "pan"));
        assertEquals(10, reported(uid, "tilt"));
    }

    /** A preset added where the head stands lists its picture; tapping it turns the head back there; deleting removes it. */
    @Test
    public void presets() {
        String uid = "TNPUSAQ-777777-PTZBB";
        AppHost host = openPlayer("preset@example.com", uid);
        turn(host, uid, 1);
        host.current().findViewById(R.id.addPresetImage).performClick();
        assertTrue(host.runUntil(() -> host.current().getString(R.string.preset_success)
                .equals(ShadowToast.getTextOfLatestToast()), 10000));
        turn(host, uid, 0);
        turn(host, uid, 0);
        assertEquals(-10, reported(uid, "pan"));
        assertTrue(host.current().findViewById(R.id.tab_2).isShown());
        host.current().findViewById(R.id.tab_2).performClick();
        RecyclerView grid = host.current().findViewById(R.id.presetRecyclerView);
        assertTrue(host.runUntil(() -> grid.getChildCount() == 1, 5000));
        grid.getChildAt(0).performClick();
        assertTrue(host.runUntil(() -> reported(uid, "pan") == 10, 5000));
        host.current().findViewById(R.id.image_edit).performClick();
        assertTrue(host.runUntil(() -> grid.getChildAt(0).findViewById(R.id.select).getVisibility() == View.VISIBLE, 5000));
        grid.getChildAt(0).performClick();
        host.current().findViewById(R.id.imageDelete).performClick();
        assertTrue(host.runUntil(() -> host.dialogView(R.id.btnDialogRight) != null, 5000));
        host.dialogView(R.id.btnDialogRight).performClick();
        assertTrue(host.runUntil(() -> host.current().findViewById(R.id.rlPresetEmpty).getVisibility() == View.VISIBLE, 5000));
        assertEquals(0, CameraV2.reported(uid, "presets").getAsJsonArray().size());
    }

    /**
     * Cruising between three presets: deleting two of them is warned about (fewer than two would be
     * left) and cancelled; deleting one of them then keeps cruise on.
     */
    @Test
    public void aCancelledPresetWarningLeavesCruiseOnAfterALaterDelete() {
        String uid = "TNPUSAQ-777777-PTZDD";
        AppHost host = openPlayer("preset.cruise@example.com", uid);
        for (int i = 0; i < 3; i++) {
            turn(host, uid, 1);
            int shown = ShadowToast.shownToastCount();
            host.current().findViewById(R.id.addPresetImage).performClick();
            assertTrue(host.runUntil(() -> ShadowToast.shownToastCount() > shown && host.current().getString(R.string.preset_success)
                    .equals(ShadowToast.getTextOfLatestToast()), 10000));
        }
        assertTrue(host.runUntil(() -> host.current().findViewById(R.id.tab_3).isShown(), 5000));
        host.current().findViewById(R.id.tab_3).performClick();
        host.current().findViewById(R.id.cruise_rl).performClick();
        TextView moveInfo = host.current().findViewById(R.id.tvPortraitMoveInfo);
        assertTrue(host.runUntil(() -> host.current().getString(R.string.device_cruising).contentEquals(moveInfo.getText()), 5000));

        host.current().findViewById(R.id.tab_2).performClick();
        RecyclerView grid = host.current().findViewById(R.id.presetRecyclerView);
        assertTrue(host.runUntil(() -> grid.getChildCount() == 3, 5000));
        host.current().findViewById(R.id.image_edit).performClick();
        assertTrue(host.runUntil(() -> grid.getChildAt(0).findViewById(R.id.select).getVisibility() == View.VISIBLE, 5000));
        grid.getChildAt(0).performClick();
        assertTrue(host.runUntil(() -> grid.getChildAt(0).findViewById(R.id.iv_yh_preset).isSelected(), 5000));
        grid.getChildAt(1).performClick();
        assertTrue(host.runUntil(() -> grid.getChildAt(1).findViewById(R.id.iv_yh_preset).isSelected(), 5000));
        host.current().findViewById(R.id.imageDelete).performClick();
        assertTrue(host.runUntil(() -> host.dialogView(R.id.btnDialogLeft) != null, 5000));
        assertTrue(find(host.dialogView(R.id.btnDialogLeft).getRootView(),
                String.format(host.current().getString(R.string.preset_less_two), 2)) != null);
        host.dialogView(R.id.btnDialogLeft).performClick();
        assertTrue(host.runUntil(() -> host.dialogView(R.id.btnDialogLeft) == null, 5000));

        grid.getChildAt(1).performClick();
        assertTrue(host.runUntil(() -> !grid.getChildAt(1).findViewById(R.id.iv_yh_preset).isSelected(), 5000));
        host.current().findViewById(R.id.imageDelete).performClick();
        assertTrue(host.runUntil(() -> host.dialogView(R.id.btnDialogRight) != null, 5000));
        host.dialogView(R.id.btnDialogRight).performClick();
        assertTrue(host.runUntil(() -> grid.getChildCount() == 2, 5000));
        assertTrue(((zjSwitch) host.current().findViewById(R.id.cruise_switch)).isChecked());
        assertEquals(1, CameraV2.reported(uid, "pizInfo").getAsJsonObject().get("curiseState").getAsInt());
    }

    /** Cruise on in the cruise tab: the camera cruises and the player says so; its mode set; off again. */
    @Test
    public void cruise() {
        String uid = "TNPUSAQ-777777-PTZCC";
        AppHost host = openPlayer("cruise@example.com", uid);
        assertTrue(host.runUntil(() -> host.current().findViewById(R.id.tab_3).isShown(), 5000));
        host.current().findViewById(R.id.tab_3).performClick();
        host.current().findViewById(R.id.cruise_rl).performClick();
        TextView moveInfo = host.current().findViewById(R.id.tvPortraitMoveInfo);
        assertTrue(host.runUntil(() -> host.current().getString(R.string.device_cruising).contentEquals(moveInfo.getText()), 5000));

        // The cruise mode: preset cruise needs two presets (there are none), so the dialog offers to
        // set them instead; full-view cruise is sent to the camera.
        host.current().findViewById(R.id.cruise_mode_ll).performClick();
        assertTrue(host.runUntil(() -> inDialog(host, R.id.preset_point_cruise_rl) != null, 5000));
        inDialog(host, R.id.preset_point_cruise_rl).performClick();
        inDialog(host, R.id.tv_ok).performClick();
        assertTrue(host.runUntil(() -> inDialog(host, R.id.btnDialogRight) != null, 5000));
        assertTrue(find(inDialog(host, R.id.btnDialogRight).getRootView(), host.current().getString(R.string.cruise_mode_dialog_hint)) != null);
        inDialog(host, R.id.btnDialogLeft).performClick();
        inDialog(host, R.id.fullview_cruise_rl).performClick();
        inDialog(host, R.id.tv_ok).performClick();
        assertTrue(host.runUntil(() -> CameraV2.reported(uid, "pizInfo").getAsJsonObject().has("cruiseMode")
                && CameraV2.reported(uid, "pizInfo").getAsJsonObject().get("cruiseMode").getAsInt() == 1, 5000));
        host.current().findViewById(R.id.cruise_rl).performClick();
        assertTrue(host.runUntil(() -> moveInfo.getText().length() == 0, 5000));
        assertEquals(0, CameraV2.reported(uid, "pizInfo").getAsJsonObject().get("curiseState").getAsInt());
    }
}
