package com.dorvania.yicamera;

import static com.dorvania.yicamera.AppHost.find;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvania.yicamera.activity.camera.CameraPlayerActivity;
import com.dorvania.yicamera.activity.message.MessageAlertVideoPlayActivity;
import com.dorvania.yicamera.util.AppDateUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/** Alert clips: an alert the camera sent shows in the live view's alert list and its clip plays. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "h3000dp") // the player's controls stack above the alert list: a tall screen leaves the list room
public class AlertClipTest {

    private static final String UID = "TNPUSAQ-777777-ABCDE";

    /**
     * The camera sends a motion alert with its clip; the user opens the camera: the alert shows in
     * the list under the live view. Off Wi-Fi the app won't fetch the clip; on Wi-Fi it downloads
     * it from the server and the alert player plays the downloaded file.
     */
    @Test
    public void anAlertOfTheCameraShowsInTheListAndItsClipPlays() throws Exception {
        // Ten minutes ago, kept inside today: the live view lists the day of the newest alert.
        long now = System.currentTimeMillis();
        long time = Math.max(now - 10 * 60000L, AppDateUtil.getStartOfDay(now));
        byte[] clip = ("plain clip of " + UID).getBytes(StandardCharsets.UTF_8);
        AppTestRunner.server().addAlert(UID, time, clip);
        AppHost host = AppHost.launchSignedIn("alerts@example.com", "Secret123", AppHost.camera(UID, "Porch"));
        assertTrue(host.runUntil(() -> host.visibleTexts().contains("Porch"), 15000));
        View row = find(host.current().getWindow().getDecorView(), "Porch");
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        String when = AppDateUtil.formatTimeAmPm(time);
        assertTrue(host.runUntil(() -> host.current() instanceof CameraPlayerActivity
                && find(host.current().getWindow().getDecorView(), when) != null, 20000));
        CameraPlayerActivity live = (CameraPlayerActivity) host.current();
        assertTrue(host.visibleTexts().contains(live.getString(R.string.alert_detected_motion)));

        tapAlert(live, when);
        assertEquals(live.getString(R.string.camera_not_network), ShadowToast.getTextOfLatestToast());
        assertTrue(host.current() == live);

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        tapAlert(live, when);
        assertTrue(host.runUntil(() -> host.current() instanceof MessageAlertVideoPlayActivity, 20000));
        VideoView video = host.current().findViewById(R.id.videoView);
        String path = shadowOf(video).getVideoPath();
        assertArrayEquals(clip, Files.readAllBytes(Paths.get(path)));
        assertFalse(video.isPlaying());
        // The platform's player has read the file: the alert player starts it.
        shadowOf(video).getOnPreparedListener().onPrepared(new MediaPlayer());
        assertTrue(video.isPlaying());
    }

    /** Taps the row of the alert list under the live view that shows the text. */
    private static void tapAlert(CameraPlayerActivity live, String text) {
        View row = find(live.getWindow().getDecorView(), text);
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        ListView list = (ListView) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }
}
