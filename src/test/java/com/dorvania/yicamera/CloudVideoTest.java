package com.dorvania.yicamera;

import static com.dorvania.yicamera.AppHost.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.syvolin.cloud.newCloud.media.CloudVideoView;
import com.syvolin.yiplayer.ui.MutiPlayerActivity2;
import com.syvolin.yiplayer.ui.TimingPlayFragment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowVideoView;

/**
 * Cloud video of a camera in a plan: a time picked in the multi-view's Timing plays the camera's
 * clips of that day from the server replacement's index in the cloud player.
 */
@RunWith(AppTestRunner.class)
public class CloudVideoTest {
    private static final long DAY = 24L * 3600 * 1000;

    @Test
    public void aPickedTimePlaysTheDaysClipsFromTheServer() throws Exception {
        String uid = "TNPUSAQ-202020-ABCDE";
        long now = System.currentTimeMillis();
        AppTestRunner.server().cloudApi.setCameraPlan("video@example.com", uid, now - 10 * DAY, now + 20 * DAY);
        // A clip of yesterday, around the time of day the Timing picks.
        long clip = now - DAY - 5 * 60 * 1000;
        AppTestRunner.server().cloudApi.addCloudClip(uid, clip, 20 * 60);
        AppHost host = AppHost.launchSignedIn("video@example.com", "Secret123", AppHost.camera(uid, "Gate"));
        host.await(() -> host.visibleTexts().contains("Gate"), 15000);
        host.current().findViewById(R.id.ivMultiplayer).performClick();
        host.await(() -> host.current() instanceof MutiPlayerActivity2, 20000);

        host.await(() -> host.current().findViewById(R.id.tvTiming) != null && host.current().findViewById(R.id.tvTiming).isShown(), 20000);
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
        int yesterday = Calendar.getInstance().get(Calendar.DAY_OF_MONTH) - 1;
        find(dialog.findViewById(R.id.calendarView), String.valueOf(Math.max(yesterday, 1))).performClick();
        dialog.findViewById(R.id.tvOk).performClick();

        String playlists = AppTestRunner.server().baseUrl() + "/cloudvideo/";
        host.await(() -> {
            CloudVideoView player = AppHost.find(host.current().getWindow().getDecorView(), CloudVideoView.class);
            return player != null && String.valueOf(shadowOf(player).getVideoPath()).startsWith(playlists);
        }, 20000);
        CloudVideoView player = AppHost.find(host.current().getWindow().getDecorView(), CloudVideoView.class);
        assertTrue(shadowOf(player).getVideoPath().contains("/" + uid + "/"));
        assertEquals(ShadowVideoView.START, shadowOf(player).getCurrentVideoState());
        // The playlist the player plays holds the day's clip, named by its start time (UTC).
        SimpleDateFormat name = new SimpleDateFormat("yyyy'Y'MM'M'dd'D'HH'H'mm'M'ss'S'");
        name.setTimeZone(TimeZone.getTimeZone("GMT+0"));
        try (InputStream in = new URL(shadowOf(player).getVideoPath()).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains(name.format(new Date(clip)) + ".ts"));
        }
    }
}
