package com.dorvania.yicamera;

import static com.dorvania.yicamera.AppHost.find;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvania.yicamera.activity.MainActivity;
import com.dorvania.yicamera.activity.message.MessageAlertVideoPlayActivity;
import com.dorvania.yicamera.util.AppDateUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/** The main screen's message tab: the alerts of the user's cameras, newest first. */
@RunWith(AppTestRunner.class)
public class MessageTabTest {

    private static final String UID = "TNPUSAQ-555555-MSGAB";

    @Before
    public void signedOut() {
        AppHost.signedOut();
    }

    /**
     * A camera of the user sent a motion alert with its clip; the user taps the message tab: the
     * alert shows with its camera. Without a network a tap only says so and the alert stays unread;
     * with one, a tap downloads the clip and plays it, and back on the list the alert is drawn as read.
     */
    @Test
    public void theCamerasAlertsShowInTheMessageTabAndOneOpensItsClip() throws Exception {
        // Just now, kept inside today: the tab lists today's.
        long now = System.currentTimeMillis();
        long time = Math.max(now - 2000, AppDateUtil.getStartOfDay(now));
        byte[] clip = ("plain clip of " + UID).getBytes(StandardCharsets.UTF_8);
        AppTestRunner.server().addAlert(UID, time, clip);
        AppHost host = AppHost.launchSignedIn("messages@example.com", "Secret123", AppHost.camera(UID, "Porch"));
        MainActivity main = (MainActivity) host.current();
        String when = AppDateUtil.formatTimeAmPm(time);
        TextView row = openMessageTab(host, when);
        assertTrue(host.visibleTexts().contains("Porch"));
        assertTrue(host.visibleTexts().contains(main.getString(R.string.alert_detected_motion)));
        assertEquals(main.getColor(R.color.alert_time_unread), row.getCurrentTextColor());

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        tap(row);
        host.step();
        assertEquals(main.getString(R.string.camera_not_network), ShadowToast.getTextOfLatestToast());
        assertTrue(host.current() == main);
        assertEquals(main.getColor(R.color.alert_time_unread), row.getCurrentTextColor());
        shadowOf(cm).setActiveNetworkInfo(online);

        tap(row);
        assertTrue(host.runUntil(() -> host.current() instanceof MessageAlertVideoPlayActivity, 20000));
        VideoView video = host.current().findViewById(R.id.videoView);
        assertArrayEquals(clip, Files.readAllBytes(Paths.get(shadowOf(video).getVideoPath())));
        host.back();
        assertTrue(host.runUntil(() -> host.current() == main
                && find(main.getWindow().getDecorView(), when).getCurrentTextColor() == main.getColor(R.color.alert_time_read), 10000));
    }

    /** Taps the message tab and waits for the alert row whose time shows this text. */
    private static TextView openMessageTab(AppHost host, String when) {
        host.current().findViewById(R.id.rbMessageTab).performClick();
        assertTrue(host.runUntil(() -> find(host.current().getWindow().getDecorView(), when) != null, 20000));
        return find(host.current().getWindow().getDecorView(), when);
    }

    private static void tap(View inRow) {
        View row = inRow;
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
    }
}
