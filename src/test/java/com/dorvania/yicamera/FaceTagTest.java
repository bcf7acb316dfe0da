/*
 * Drives the signed-in app through a motion-sensor camera's scene screen, the face detection
 * switch in its alarm settings, and the Faces pages under Me. Each test first seeds the camera's
 * reported state (CameraV2.setReported) and the server's data (AppTestRunner.server(),
 * ApiServer.Json camera entries), then launches a host. It moves between screens by clicking views
 * and polls with runUntil, asserting each wait succeeds within its timeout. The view-tree helpers
 * find rows by id and exact text, and signedOut runs before each test so every launch starts
 * without a user.
 */
package com.dorvania.yicamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvania.yicamera.activity.album.FaceManageActivity;
import com.dorvania.yicamera.activity.camera.setting.CameraSettingActivity;
import com.dorvania.yicamera.activity.camera.setting.alarm.CameraAlarmNotifyActivity2;
import com.dorvania.yicamera.activity.camera.setting.alarm.CameraSceneSettingActivity;
import com.dorvania.yicamera.region.RegionConfig;
import com.dorvania.yicamera.view.LabelLayout;
import com.dorvania.yicamera.view.zjSwitch;
import com.tutk.IOTC.CameraV2;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Collections;
import java.util.Date;

import server.ApiServer;

/** The scenes of a motion-sensor camera, opened from its alarm settings. */
@RunWith(AppTestRunner.class)
public class FaceTagTest {

    /**
     * Uid of the camera in the scene test, also used for the plain camera in
     * facesRowAndChoosingFollowTheRules.
     */
    private static final String UID = "TNPUSAQ-666666-ABCDE";

    @Before
    public void signedOut() {
        // facesRowAndChoosingFollowTheRules also calls this between its two launches, so the
        // second account starts from a signed-out app.
        AppHost.signedOut();
    }

    /** The scene row of that name (its text view), or null. */
    private static TextView sceneRow(View view, String name) {
        // Depth-first search, with the parent checked before its children: only a TextView with id
        // tvSelect and exactly this text matches; name must not be null.
        if (view instanceof TextView && view.getId() == R.id.tvSelect && name.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            // Children are searched in order, and the first match found anywhere below wins.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = sceneRow(((ViewGroup) view).getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        // Reached for a non-matching leaf and for a group with no match below it.
        return null;
    }

    /** Taps the list row that holds the view, as a finger on the row does. */
    private static void tapRow(View view) {
        View row = view;
        // Climbs until the direct parent is the RecyclerView, so the click lands on the item view
        // itself; the view must sit inside a RecyclerView.
        while (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
    }

    /**
     * Needs the current screen to show tvCameraSetting; it then goes to camera settings, alarm
     * settings and the scene screen, waiting up to 15 s for each screen.
     */
    private static void openScenes(AppHost host) {
        host.current().findViewById(R.id.tvCameraSetting).performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof CameraSettingActivity, 15000));
        host.current().findViewById(R.id.llAlarmSetting).performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof CameraAlarmNotifyActivity2, 15000));
        Activity alarm = host.current();
        // The scene entry may not be visible when the alarm screen first appears, so the click
        // waits until it is.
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
        // Seeds a pir_mode with all four areas on and work_mode 1; the test then expects the scene
        // at index 1 to show selected.
        CameraV2.setReported(UID, "pir_mode", Collections.singletonMap("area", new boolean[]{true, true, true, true}));
        CameraV2.setReported(UID, "work_mode", 1);
        ApiServer.Json yes = new ApiServer.Json().put("support", "y");
        // Marks the pir ability as supported in the server's camera entry.
        ApiServer.Json camera = AppHost.camera(UID, "Door").put("abilities", new ApiServer.Json().put("pir", yes));
        RegionConfig.selectCountry("US");
        AppHost host = AppHost.launchSignedIn("scene@example.com", "Secret123", camera);
        assertTrue(host.runUntil(() -> host.current().findViewById(R.id.tvCameraSetting) != null, 15000));
        openScenes(host);
        View root = host.current().getWindow().getDecorView();
        // Index 0 is the Scheduled scene, index 1 the camera's current one and index 2 another
        // scene.
        String[] names = host.current().getResources().getStringArray(R.array.array_scene_mode);
        // The null check comes first because the row may not exist yet when isSelected would be
        // read.
        assertTrue(host.runUntil(() -> sceneRow(root, names[1]) != null && sceneRow(root, names[1]).isSelected(), 15000));

        tapRow(sceneRow(root, names[0]));
        // With no schedule, tapping Scheduled only shows a dialog asking for a period.
        assertTrue(host.runUntil(() -> host.dialogView(R.id.tvDialogMessage) != null, 15000));
        assertEquals(host.current().getString(R.string.camera_w10_setPeriod),
                ((TextView) host.dialogView(R.id.tvDialogMessage)).getText().toString());
        // Declining the dialog leaves the selection on the camera's scene.
        host.dialogView(R.id.btnDialogLeft).performClick();
        assertTrue(sceneRow(root, names[1]).isSelected());

        tapRow(sceneRow(root, names[2]));
        // Waits for the camera's answer before the new scene shows selected; the old one must then
        // be deselected.
        assertTrue(host.runUntil(() -> sceneRow(root, names[2]).isSelected(), 15000));
        assertFalse(sceneRow(root, names[1]).isSelected());

        // Three backs leave the scene, alarm and settings screens, so openScenes finds
        // tvCameraSetting again on the main screen.
        host.back();
        host.back();
        host.back();
        openScenes(host);
        // The reopened screen has its own window, so the decor view is read again rather than
        // reusing root.
        View again = host.current().getWindow().getDecorView();
        assertTrue(host.runUntil(() -> sceneRow(again, names[2]) != null && sceneRow(again, names[2]).isSelected(), 15000));
        assertNotNull(sceneRow(again, names[1]));
        assertFalse(sceneRow(again, names[1]).isSelected());
    }

    /**
     * Uid of the face-detection camera shared by three face tests.
     */
    private static final String FACE_UID = "TNPUSAQ-777777-ABCDE";

    /** Opens the camera's alarm settings from the main screen; returns the face detection row. */
    private static LabelLayout faceRow(AppHost host) {
        // Same route as openScenes up to the alarm settings, where the face detection row must
        // already be visible.
        assertTrue(host.runUntil(() -> host.current().findViewById(R.id.tvCameraSetting) != null, 15000));
        host.current().findViewById(R.id.tvCameraSetting).performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof CameraSettingActivity, 15000));
        host.current().findViewById(R.id.llAlarmSetting).performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof CameraAlarmNotifyActivity2, 15000));
        LabelLayout row = host.current().findViewById(R.id.llFaceDetect);
        assertEquals(View.VISIBLE, row.getVisibility());
        // A condition that never holds just lets the host run for 500 ms; the false result is not
        // asserted.
        host.runUntil(() -> false, 500); // the server's answer of the face flag
        return row;
    }

    private static ApiServer.Json faceCamera(String uid) {
        // The country is chosen while the entry is built, so it is already set when the entry
        // reaches launchSignedIn.
        RegionConfig.selectCountry("US");
        return AppHost.camera(uid, "Hall").put("abilities", AppHost.abilities("face_detection"));
    }

    /**
     * With the face plan a test bought for the camera, face detection is switched on in its alarm
     * settings, kept by the server and shown on when the screen is opened again.
     */
    @Test
    public void facePlanLetsFaceDetectionBeSwitchedOn() {
        // The plan is stored for this account and uid before launch, so the app can find it when
        // it checks.
        AppTestRunner.server().setFacePlan("face@example.com", FACE_UID);
        AppHost host = AppHost.launchSignedIn("face@example.com", "Secret123", faceCamera(FACE_UID));
        LabelLayout row = faceRow(host);
        assertEquals(host.current().getString(R.string.cameraSetting_alert_Facedetection_hint8),
                row.getSubtitleView().getText().toString());
        // The switch starts off, and one click turns it on directly, with no dialog.
        assertFalse(((zjSwitch) row.getIndicatorView()).isChecked());
        row.performClick();
        assertTrue(((zjSwitch) row.getIndicatorView()).isChecked());
        assertNull(host.dialogView(R.id.tvDialogMessage));
        // Runs one second so the new flag is sent before the screens are left.
        host.runUntil(() -> false, 1000); // the flag reaches the server
        host.back();
        // Two backs return to the main screen, where faceRow starts its route again.
        host.back();
        LabelLayout again = faceRow(host);
        assertTrue(host.runUntil(() -> ((zjSwitch) again.getIndicatorView()).isChecked(), 15000));
    }

    /** Without a face plan (billing answers unpaid) the switch stays off and a plan is offered. */
    @Test
    public void withoutAPlanFaceDetectionOnlyOffersOne() {
        // No plan is set for this account.
        AppHost host = AppHost.launchSignedIn("noplan@example.com", "Secret123", faceCamera(FACE_UID));
        LabelLayout row = faceRow(host);
        // Checked with contains, since the subtitle may hold more than this text.
        assertTrue(row.getSubtitleView().getText().toString()
                .contains(host.current().getString(R.string.cameraSetting_alert_Facedetection_hint2)));
        row.performClick();
        assertTrue(host.runUntil(() -> host.dialogView(R.id.tvDialogMessage) != null, 15000));
        assertEquals(host.current().getString(R.string.cameraSetting_alert_Facedetection_hint3),
                ((TextView) host.dialogView(R.id.tvDialogMessage)).getText().toString());
        assertEquals(host.current().getString(R.string.cameraSetting_alert_Facedetection_hint4),
                ((TextView) host.dialogView(R.id.btnDialogRight)).getText().toString());
        // Declining the offer leaves the switch off.
        host.dialogView(R.id.btnDialogLeft).performClick();
        assertFalse(((zjSwitch) row.getIndicatorView()).isChecked());
    }

    /** The TextViews under the view showing that text. */
    private static int count(View view, String text) {
        // Counts this view when it is a TextView with exactly the text, then adds the counts of
        // all its descendants; for example, two face items showing the same time give 2.
        int n = view instanceof TextView && text.equals(((TextView) view).getText().toString()) ? 1 : 0;
        // The instanceof test is in the loop condition, so a view that is not a group skips the
        // loop.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            n += count(((ViewGroup) view).getChildAt(i), text);
        }
        return n;
    }

    /** Me, then Faces; returns the page of all cameras. */
    private static View openFaces(AppHost host) {
        host.current().findViewById(R.id.rbMyTab).performClick();
        assertTrue(host.runUntil(() -> host.current().findViewById(R.id.llFace) != null, 15000));
        host.current().findViewById(R.id.llFace).performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof FaceManageActivity, 15000));
        // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>", so this
        // finds the fragment at position 0 and returns its view.
        return ((FaceManageActivity) host.current()).getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.scrollableViewPager + ":0").getView();
    }

    /** Each face of the camera's face alert on the server is listed under Me, Faces, with its time. */
    @Test
    public void facesOfTheCamerasAlertsAreListed() {
        // The alert is ten minutes old (600000 ms) and holds two faces.
        long time = System.currentTimeMillis() - 600000L;
        AppTestRunner.server().addFaceAlert(FACE_UID, time, 2);
        AppHost host = AppHost.launchSignedIn("faces@example.com", "Secret123", faceCamera(FACE_UID));
        assertTrue(host.runUntil(() -> host.visibleTexts().contains("Hall"), 15000));
        View all = openFaces(host);
        // The time is formatted with the device's time format, as the list shows it; each of the
        // two faces must show it.
        String when = DateFormat.getTimeFormat(host.current()).format(new Date(time));
        assertTrue(host.runUntil(() -> count(all, when) == 2, 15000));
    }

    /**
     * Without a face-detection camera Me has no Faces row. Choosing faces counts them, and with all
     * chosen the select-all button offers to choose none.
     */
    @Test
    public void facesRowAndChoosingFollowTheRules() {
        // The first launch uses a camera without face detection: the Faces row exists but is GONE.
        RegionConfig.selectCountry("US");
        AppHost plain = AppHost.launchSignedIn("plain@example.com", "Secret123", AppHost.camera(UID, "Door"));
        assertTrue(plain.runUntil(() -> plain.visibleTexts().contains("Door"), 15000));
        plain.current().findViewById(R.id.rbMyTab).performClick();
        assertTrue(plain.runUntil(() -> plain.current().findViewById(R.id.llFace) != null, 15000));
        assertEquals(View.GONE, plain.current().findViewById(R.id.llFace).getVisibility());

        AppHost.signedOut();
        long time = System.currentTimeMillis() - 600000L;
        AppTestRunner.server().addFaceAlert("TNPUSAQ-888888-ABCDE", time, 2);
        // The second account gets a face-detection camera with its own uid and a two-face alert.
        AppHost host = AppHost.launchSignedIn("choose@example.com", "Secret123", faceCamera("TNPUSAQ-888888-ABCDE"));
        assertTrue(host.runUntil(() -> host.visibleTexts().contains("Hall"), 15000));
        View all = openFaces(host);
        String when = DateFormat.getTimeFormat(host.current()).format(new Date(time));
        assertTrue(host.runUntil(() -> count(all, when) == 2, 15000));
        Activity faces = host.current();
        // imageEdit switches the grid into choosing mode, and step lets the screen update before
        // the items are tapped.
        faces.findViewById(R.id.imageEdit).performClick();
        host.step();
        RecyclerView grid = all.findViewById(R.id.recyclerView);
        grid.getChildAt(0).performClick();
        host.step();
        TextView title = faces.findViewById(R.id.albumTitle);
        TextView allChoose = faces.findViewById(R.id.albumAllChoose);
        // With one of two faces chosen, the title counts 1 and the button still offers to choose
        // all.
        assertEquals(faces.getString(R.string.album_choose_photo_num, 1), title.getText().toString());
        assertEquals(faces.getString(R.string.alert_select_all), allChoose.getText().toString());
        grid.getChildAt(1).performClick();
        // With both faces chosen, the button offers to choose none.
        assertEquals(faces.getString(R.string.alert_select_none), allChoose.getText().toString());
        allChoose.performClick();
        // Tapping it clears the choice, and the title goes back to its plain text.
        assertEquals(faces.getString(R.string.album_choose), title.getText().toString());
    }
}
