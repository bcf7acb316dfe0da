package com.dorvania.yicamera;

import static com.dorvania.yicamera.AppHost.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvania.yicamera.activity.MainActivity;
import com.dorvania.yicamera.activity.camera.CameraPlayerActivity;
import com.dorvania.yicamera.db.DevicesManager;
import com.dorvania.yicamera.util.CameraUtil;
import com.syvolin.base.util.AesCipher;
import com.tutk.IOTC.CameraV2;
import com.xiaomi.fastvideo.PhotoView2;

import org.junit.Test;
import org.junit.runner.RunWith;

import server.ApiServer;

/** Live view: a camera tapped in the list opens the player, which connects to the camera and shows its frames. */
@RunWith(AppTestRunner.class)
public class LiveViewTest {

    /** Scrolls the list to the camera's row and taps it, as the user does. */
    private static void tap(AppHost host, String name) {
        assertTrue(host.visibleTexts().toString(), host.runUntil(() -> {
            if (host.current() instanceof MainActivity && !host.visibleTexts().contains(name)) {
                RecyclerView list = find(host.current().getWindow().getDecorView(), RecyclerView.class);
                if (list != null && list.canScrollVertically(1)) {
                    list.scrollBy(0, 100);
                } else if (list != null) {
                    list.scrollToPosition(0);
                }
            }
            return host.current() instanceof MainActivity && host.visibleTexts().contains(name);
        }, 15000));
        View row = find(host.current().getWindow().getDecorView(), name);
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
    }

    /** Waits for the player's connect error and returns its text. */
    private static String connectError(AppHost host) {
        host.await(() -> host.current() instanceof CameraPlayerActivity
                && host.current().findViewById(R.id.rlRetry).getVisibility() == View.VISIBLE, 20000);
        return ((TextView) host.current().findViewById(R.id.tvConnectError)).getText().toString();
    }

    private static void showsFrames(AppHost host) {
        host.await(() -> host.current() instanceof CameraPlayerActivity
                && ((PhotoView2) host.current().findViewById(R.id.videoPlayer)).getPicture() != null, 20000);
    }

    /**
     * A camera that refuses the password the app holds (its password was changed, the server has
     * the new one) gets the new password from the server and connects; an online camera connects
     * and shows its frames, its loading overlay gone; an offline camera is reported offline; one
     * whose password the server doesn't have either ends in the app's connect error.
     */
    @Test
    public void tappedCameraShowsItsFramesOrTheAppsConnectError() throws Exception {
        CameraV2.setOffline("TNPUSAQ-444444-ABCDE", true);
        CameraV2.setDevicePassword("TNPUSAQ-555555-ABCDE", "another-password");
        CameraV2.setDevicePassword("TNPUSAQ-777777-ABCDE", "another-password");
        ApiServer.Json attic = AppHost.camera("TNPUSAQ-555555-ABCDE", "Attic");
        AppHost host = AppHost.launchSignedIn("live@example.com", "Secret123",
                AppHost.camera("TNPUSAQ-333333-ABCDE", "Hall"),
                AppHost.camera("TNPUSAQ-444444-ABCDE", "Porch"),
                attic,
                AppHost.camera("TNPUSAQ-777777-ABCDE", "Loft"));

        // Once the app has the list (and the camera has refused the app's connect), the camera's
        // password changes: the server gives it encrypted with the uid's first 16 characters.
        assertTrue(host.runUntil(() -> DevicesManager.getInstance().getDeviceByUid("TNPUSAQ-555555-ABCDE") != null, 15000));
        attic.put("password", CameraUtil.bytesToHex(new AesCipher("TNPUSAQ-555555-A".getBytes())
                .encrypt("another-password".getBytes())));
        tap(host, "Attic");
        showsFrames(host);
        host.back();

        tap(host, "Hall");
        showsFrames(host);
        assertEquals(CameraV2.FRAME_WIDTH, ((PhotoView2) host.current().findViewById(R.id.videoPlayer)).getPicture().getWidth());
        // Playing: the loading overlay is gone and no error shows.
        assertTrue(host.runUntil(() -> !host.current().findViewById(R.id.loading_progress).isShown(), 5000));
        assertEquals(View.GONE, host.current().findViewById(R.id.rlRetry).getVisibility());
        host.back();

        tap(host, "Porch");
        assertEquals(host.current().getString(R.string.camera_is_offline) + "(-3006)", connectError(host));
        host.back();

        // The server has no other password for this one: after the app's tries, its connect error.
        tap(host, "Loft");
        assertEquals(host.current().getString(R.string.phone_network_unreachable) + "(0)", connectError(host));
    }
}
