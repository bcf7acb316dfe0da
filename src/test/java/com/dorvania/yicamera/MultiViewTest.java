package com.dorvania.yicamera;

import static com.dorvania.yicamera.AppHost.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import android.content.pm.ActivityInfo;

import com.dorvania.yicamera.activity.camera.MutiPlayerLandscapeV2Activity;
import com.syvolin.yiplayer.ui.MutiPlayerActivity2;
import com.syvolin.yiplayer.ui.SelectMutiPlayerActivity;
import com.syvolin.yiplayer.ui.TimingPlayFragment;
import com.syvolin.yiplayer.ui.UnlockFragment;
import com.xiaomi.fastvideo.PhotoView2;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import server.ApiServer;

/** The multi-view, opened from the camera list, and switching the camera it shows. */
@RunWith(AppTestRunner.class)
public class MultiViewTest {

    /** Each test starts signed out, whatever an earlier test of the class left in the app's statics. */
    @Before
    public void signedOut() {
        AppHost.signedOut();
    }

    /** Signs in with the cameras and opens the multi-view from the camera list; returns once a window plays. */
    private static AppHost openMultiView(String account, String... uidsAndNames) {
        ApiServer.Json[] cameras = new ApiServer.Json[uidsAndNames.length / 2];
        for (int i = 0; i < cameras.length; i++) {
            cameras[i] = AppHost.camera(uidsAndNames[2 * i], uidsAndNames[2 * i + 1]);
        }
        AppHost host = AppHost.launchSignedIn(account, "Secret123", cameras);
        assertTrue(host.runUntil(() -> host.visibleTexts().contains(uidsAndNames[1]), 15000));
        host.current().findViewById(R.id.ivMultiplayer).performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof MutiPlayerActivity2
                && picture(host.current().getWindow().getDecorView()) != null, 20000));
        return host;
    }

    /** The first picture shown in the view tree, or null. */
    private static PhotoView2 picture(View view) {
        if (view instanceof PhotoView2 && view.isShown() && ((PhotoView2) view).getPicture() != null) {
            return (PhotoView2) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            PhotoView2 found = picture(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The row of the list that holds the view. */
    private static View row(View view) {
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /**
     * Without a cloud plan the multi-view plays the account's first camera in its first window and
     * keeps the other three locked; picking the other camera for that window plays that one.
     */
    @Test
    public void multiViewPlaysOneCameraWithoutAPlanAndSwitchesToThePickedOne() {
        AppHost host = openMultiView("multi@example.com", "TNPUSAQ-777771-ABCDE", "Front", "TNPUSAQ-777772-ABCDE", "Back");
        String first = host.visibleTexts().contains("Front") ? "Front" : "Back";
        String other = first.equals("Front") ? "Back" : "Front";
        assertFalse(host.visibleTexts().contains(other));
        assertEquals(View.VISIBLE, host.current().findViewById(R.id.llUnlock).getVisibility());

        host.current().findViewById(R.id.tvSelect).performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof SelectMutiPlayerActivity
                && host.visibleTexts().contains(other), 15000));
        host.current().findViewById(R.id.ivCancel).performClick();
        host.step();
        row(find(host.current().findViewById(R.id.rvUnselected), other)).performClick();
        host.step();
        ((RecyclerView) host.current().findViewById(R.id.rvSelected)).getChildAt(0).performClick();
        host.back();
        assertTrue(host.runUntil(() -> host.current() instanceof MutiPlayerActivity2
                && host.visibleTexts().contains(other) && picture(host.current().getWindow().getDecorView()) != null, 20000));
        assertFalse(host.visibleTexts().contains(first));
        // The switch rebuilt the windows: still one lock on each of the three locked windows.
        int locks = 0;
        for (Fragment f : ((FragmentActivity) host.current()).getSupportFragmentManager().getFragments()) {
            for (Fragment child : f.getChildFragmentManager().getFragments()) {
                if (child instanceof UnlockFragment) {
                    locks++;
                }
            }
        }
        assertEquals(3, locks);
    }

    /**
     * Timing: a day picked on the calendar and OK turn the window to the camera's cloud video from
     * then; a camera outside any cloud plan gets the app's notice instead of video.
     */
    @Test
    public void timingPickedOnTheCalendarOpensTheCloudPlayerWhichNeedsAPlan() {
        AppHost host = openMultiView("timing@example.com", "TNPUSAQ-777773-ABCDE", "Gate");
        host.current().findViewById(R.id.tvTiming).performClick();
        host.step();
        Fragment timing = null;
        for (Fragment f : ((FragmentActivity) host.current()).getSupportFragmentManager().getFragments()) {
            if (f instanceof TimingPlayFragment) {
                timing = f;
            }
        }
        View dialog = timing.requireView();
        dialog.findViewById(R.id.llDate).performClick();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        AlertByCameraListTest.pickDay(dialog, dialog.findViewById(R.id.calendarView), yesterday.getTimeInMillis());
        dialog.findViewById(R.id.tvOk).performClick();
        assertTrue(host.runUntil(() -> host.visibleTexts().contains(host.current().getString(R.string.cloud_associate_remind)), 20000));
        assertTrue(picture(host.current().getWindow().getDecorView()) == null);
    }

    /**
     * The full screen of a window whose camera the V2 player plays (a pan-tilt camera of the
     * common model): the route's screen opens that player for the camera, in landscape.
     */
    @Test
    public void fullScreenOfAPanTiltCameraOpensTheV2PlayerInLandscape() {
        String uid = "TNPUSAQ-777774-PTZAA";
        ApiServer.Json yes = new ApiServer.Json().put("support", "y");
        AppHost host = AppHost.launchSignedIn("full.v2@example.com", "Secret123", new ApiServer.Json().put("uid", uid).put("did", uid)
                .put("name", "Stairs").put("model", 10000).put("iot", true).put("abilities", new ApiServer.Json().put("move_control", yes)));
        assertTrue(host.runUntil(() -> host.visibleTexts().contains("Stairs"), 15000));
        host.current().findViewById(R.id.ivMultiplayer).performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof MutiPlayerActivity2
                && host.current().findViewById(R.id.ivFullscreen).isShown(), 20000));
        host.current().findViewById(R.id.ivFullscreen).performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof MutiPlayerLandscapeV2Activity, 15000));
        assertEquals(uid, host.current().getIntent().getStringExtra("uid"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, host.current().getRequestedOrientation());
    }
}
