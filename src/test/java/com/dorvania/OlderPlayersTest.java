package com.dorvania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvania.base.BasicLinkedList;
import com.dorvania.widget.CompatMediaPlayer;
import com.dorvania.widget.ContinuePlayer;
import com.dorvania.widget.VideoSeekBar;
import com.dorvania.yicamera.AppHost;
import com.dorvania.yicamera.AppTestRunner;
import com.dorvania.yicamera.R;
import com.dorvania.yicamera.db.DevicesManager;
import com.syvolin.base.ui.BaseActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/**
 * The older version's players, from the signed-in app, started as Android starts them from their
 * manifest entries: the K3 playback player on the recordings the K3 camera keeps on the server
 * replacement, played by the host's media player (Robolectric's, told each file's length).
 */
@RunWith(AppTestRunner.class)
public class OlderPlayersTest {
    private static final String K3_UID = "TESTCAMERA0000000032";

    /** Each test signs in anew, whatever an earlier one in this JVM left. */
    @Before
    public void signedOut() {
        AppHost.signedOut();
    }

    @Test
    public void k3Playback() {
        long newest = System.currentTimeMillis() / 1000L * 1000L - 5 * 60 * 1000L;
        AppTestRunner.server().olderApi.addK3File(K3_UID, newest - 5 * 60 * 1000L, 60, new byte[]{1});
        AppTestRunner.server().olderApi.addK3File(K3_UID, newest, 60, new byte[]{2});
        AppHost host = AppHost.launchSignedIn("older-players@example.com", "Secret123", AppHost.camera(K3_UID, "Garden"));
        BaseActivity main = (BaseActivity) host.current();

        // the server's newest recording plays; a drag back onto the older one plays that
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        main.startActivity(new Intent(main, K3PlayBackPlayerActivity.class)
                .putExtra("deviceInfo", DevicesManager.getInstance().getDeviceByUid(K3_UID)));
        host.await(() -> host.current() instanceof K3PlayBackPlayerActivity, 15000);
        K3PlayBackPlayerActivity player = (K3PlayBackPlayerActivity) host.current();
        LinearLayout progressView = player.findViewById(R.id.progressView);
        host.await(() -> progressView.getChildCount() == 1 && progressView.getChildAt(0).isEnabled(), 15000);
        VideoSeekBar<?> bar = (VideoSeekBar<?>) progressView.getChildAt(0);
        assertEquals(View.GONE, player.findViewById(R.id.imageViewHolder).getVisibility());
        assertTrue(bar.getProgress() >= newest && bar.getProgress() <= newest + 60000);
        host.await(() -> bar.getWidth() > 0, 5000);
        // the week before the newest, which the player asks for after it, holds the older one
        host.await(() -> ((BasicLinkedList<?>) ReflectionHelpers.getField(player, "linkedPlayList")).size() == 2, 15000);
        // onto the middle of the older one, wherever the newest one's playing has moved the bar
        long back = bar.getProgress() - (newest - 5 * 60 * 1000L + 30 * 1000L);
        drag(bar, bar.getWidth() * 0.5f, bar.getWidth() * 0.5f + bar.getWidth() * (float) back / bar.getOneScreenTimeLength());
        long seek = bar.getProgress();
        assertTrue(seek > newest - 5 * 60 * 1000L && seek < newest - 4 * 60 * 1000L);
        assertTrue(!bar.isEnabled());
        host.await(bar::isEnabled, 15000);

        // the newer one, queued behind it, fails to load: the older one plays on and the bar stays on it
        ContinuePlayer continuePlayer = ReflectionHelpers.getField(player, "continuePlayer");
        host.await(() -> ((CompatMediaPlayer) ReflectionHelpers.getField(continuePlayer, "nextPlayer")).isPrepared(), 15000);
        CompatMediaPlayer next = ReflectionHelpers.getField(continuePlayer, "nextPlayer");
        shadowOf(next).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        assertTrue(bar.getProgress() < newest);
    }

    @Test
    public void k3ScaleButtonBeforeAnyRecording() {
        String uid = "TESTCAMERA0000000033";
        AppHost host = AppHost.launchSignedIn("older-players-empty@example.com", "Secret123", AppHost.camera(uid, "Shed"));
        BaseActivity main = (BaseActivity) host.current();
        main.startActivity(new Intent(main, K3PlayBackPlayerActivity.class)
                .putExtra("deviceInfo", DevicesManager.getInstance().getDeviceByUid(uid)));
        host.await(() -> host.current() instanceof K3PlayBackPlayerActivity, 15000);
        K3PlayBackPlayerActivity player = (K3PlayBackPlayerActivity) host.current();
        // the server keeps no recording of it: a tap on the picture shows the scale buttons, and one
        // of them leaves the screen as it is
        TextView text = player.findViewById(R.id.loading_progress);
        host.await(() -> player.getString(R.string.no_video).equals(text.getText().toString()), 15000);
        player.findViewById(R.id.surfaceView).performClick();
        assertEquals(View.VISIBLE, player.findViewById(R.id.CameraButtomLayout).getVisibility());
        player.findViewById(R.id.one_day).performClick();
        host.step();
        assertEquals(0, ((LinearLayout) player.findViewById(R.id.progressView)).getChildCount());
        assertEquals(player.getString(R.string.no_video), text.getText().toString());
    }

    private static void drag(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, toX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, y, 0));
    }
}
