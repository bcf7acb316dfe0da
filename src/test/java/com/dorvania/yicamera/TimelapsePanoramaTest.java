package com.dorvania.yicamera;

import static com.dorvania.yicamera.AppHost.find;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.Manifest;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dorvania.yicamera.activity.camera.CameraPlayerV2Activity;
import com.dorvania.yicamera.activity.message.PanoramaGuideActivity;
import com.dorvania.yicamera.activity.message.TimelapsedAlertVideoPlayActivity;
import com.dorvania.yicamera.activity.user.UserMessageActivity;
import com.dorvania.yicamera.bean.TimelapsedPhotography;
import com.dorvania.yicamera.db.TimelapsedDbManager;
import com.dorvania.yicamera.util.AppDateUtil;
import com.tutk.IOTC.CameraV2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;

/**
 * The time-lapse and panorama pages of the alert screen (opened by its route
 * `/system/album/timelapsed` from the player's time-lapse tab) for a camera that makes both.
 */
@RunWith(AppTestRunner.class)
public class TimelapsePanoramaTest {

    private static final String UID = "TNPUSAQ-555555-LAPSE";

    @Before
    public void signedOut() {
        AppHost.signedOut();
    }

    /**
     * The camera's time-lapse video is listed from the server and kept in the app's store; a tap
     * downloads it and plays it once it is in; played again, it is deleted after the app's
     * confirmation, from the server, the store and the list. The panorama page, with no panorama
     * yet, leads to the panorama guide, whose last page closes it. Then the player's pan-tilt page
     * has the camera take a panorama (the camera puts its pictures on the server as a panorama
     * alert), and the player's poll ends the capture as done.
     */
    @Test
    public void aTimelapseIsListedKeptPlayedAndDeletedAndAPanoramaIsTaken() throws Exception {
        long created = System.currentTimeMillis() / 1000 - 600;
        byte[] video = mp4("time-lapse of " + UID);
        String id = AppTestRunner.server().alertsApi.addTimelapse(UID, created, video);
        AppHost host = AppHost.launchSignedIn("lapse@example.com", "Secret123", AppHost.camera(UID, "Garden").put("model", 10000).put("iot", true)
                .put("abilities", AppHost.abilities("lapse_video", "panorama_photo")));
        Activity screen = openTimelapseAlbum(host, "Garden");
        String when = AppDateUtil.formatTimeAmPm(created * 1000);
        host.await(() -> row(screen, when) != null, 20000);
        List<TimelapsedPhotography> kept = TimelapsedDbManager.getInstance().queryPhotos(created - 1, created + 1, -1, -1,
                Collections.singletonList(UID));
        assertEquals(1, kept.size());
        assertEquals(created, kept.get(0).createTime);

        row(screen, when).performClick();
        host.await(() -> host.current() instanceof TimelapsedAlertVideoPlayActivity, 20000);
        VideoView player = host.current().findViewById(R.id.videoView);
        assertArrayEquals(video, Files.readAllBytes(Paths.get(shadowOf(player).getVideoPath())));
        host.back();
        assertTrue(find(screen.getWindow().getDecorView(), "0.00M") != null);
        row(screen, when).performClick();
        host.await(() -> host.current() instanceof TimelapsedAlertVideoPlayActivity, 10000);
        Activity again = host.current();
        again.findViewById(R.id.alertDelete).performClick();
        host.await(() -> host.dialogView(R.id.btnDialogRight) != null, 5000);
        host.dialogView(R.id.btnDialogRight).performClick();
        host.await(() -> again.isFinishing() && !AppTestRunner.server().alerts2Api.hasTimelapse(id), 20000);
        host.await(() -> host.current() == screen && row(screen, when) == null, 10000);
        assertTrue(TimelapsedDbManager.getInstance().queryPhotos(created - 1, created + 1, -1, -1,
                Collections.singletonList(UID)).isEmpty());

        screen.findViewById(R.id.alertPanoramic).performClick();
        host.await(() -> find(screen.getWindow().getDecorView(), screen.getString(R.string.alert_no_panorama)) != null, 20000);
        find(screen.getWindow().getDecorView(), screen.getString(R.string.alert_understand_feature)).performClick();
        host.await(() -> host.current() instanceof PanoramaGuideActivity, 10000);
        Activity guide = host.current();
        String[] titles = guide.getResources().getStringArray(R.array.panorama_guide_title);
        assertTrue(host.visibleTexts().contains(titles[0]));
        ViewPager pages = guide.findViewById(R.id.vpBackupTutorial);
        pages.setCurrentItem(titles.length - 1);
        host.step();
        find(guide.getWindow().getDecorView(), guide.getString(R.string.know)).performClick();
        host.await(() -> host.current() == screen, 5000);

        host.back();
        host.await(() -> host.current() instanceof CameraPlayerV2Activity, 10000);
        Activity live = host.current();
        live.findViewById(R.id.tab_1).performClick();
        host.await(() -> live.findViewById(R.id.startPanoramaCapture) != null
                && live.findViewById(R.id.startPanoramaCapture).isShown(), 10000);
        live.findViewById(R.id.startPanoramaCapture).performClick();
        host.await(() -> CameraV2.reported(UID, "panorama") != null
                && live.findViewById(R.id.panoramicRelative).getVisibility() != View.VISIBLE, 20000);
        assertEquals(2, CameraV2.reported(UID, "panorama").getAsJsonObject().get("state").getAsInt());
        assertFalse(live.getString(R.string.camera_panorama_capture_fail)
                .equals(((TextView) live.findViewById(R.id.panoramicText)).getText().toString()));
    }

    /**
     * Taps the camera in the list; its player opens on the time-lapse tab, whose album button opens
     * the alert screen by its route (`/system/album/timelapsed`) on the time-lapse page.
     */
    static Activity openTimelapseAlbum(AppHost host, String name) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        host.await(() -> find(host.current().getWindow().getDecorView(), name) != null, 15000);
        row(host.current(), name).performClick();
        host.await(() -> host.current() instanceof CameraPlayerV2Activity
                && host.current().findViewById(R.id.btnTimelapsedPhotos) != null, 20000);
        host.current().findViewById(R.id.btnTimelapsedPhotos).performClick();
        host.await(() -> host.current() instanceof UserMessageActivity, 10000);
        return host.current();
    }

    /** An MP4 file's bytes: its first box ("ftyp"), then the text. */
    private static byte[] mp4(String text) {
        byte[] body = text.getBytes();
        byte[] file = new byte[16 + body.length];
        byte[] head = {0, 0, 0, 16, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0};
        System.arraycopy(head, 0, file, 0, 16);
        System.arraycopy(body, 0, file, 16, body.length);
        return file;
    }

    /** The list row that shows this text, or null. */
    private static View row(Activity screen, String when) {
        View view = find(screen.getWindow().getDecorView(), when);
        while (view != null && !(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }
}
