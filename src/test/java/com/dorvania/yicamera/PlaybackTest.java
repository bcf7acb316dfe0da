package com.dorvania.yicamera;

import static com.dorvania.yicamera.AppHost.find;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvania.yicamera.activity.camera.CameraPlayerActivity;
import com.dorvania.yicamera.view.CameraHistorySeekBar;
import com.tutk.IOTC.CameraV2;

import org.junit.Test;
import org.junit.runner.RunWith;

/** SD-card playback from the live view: the timeline of the camera's recordings, seek, back to live. */
@RunWith(AppTestRunner.class)
public class PlaybackTest {

    private static final String UID = "TNPUSAQ-666666-ABCDE";
    private static final long HOUR = 3600000L;

    /** Drags the timeline so that its pointer moves back to the time given (a drag to the right goes back). */
    private static void dragTo(CameraHistorySeekBar bar, long time) {
        // The portrait timeline shows four half-hour marks across its width.
        float dx = (float) ((bar.getProgress() - time) / (4 * HOUR / 2.0 / bar.getWidth()));
        long t = SystemClock.uptimeMillis();
        float x = bar.getWidth() / 2f;
        float y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x + dx * i / 5, y, 0));
        }
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x + dx, y, 0));
    }

    /** A touch of one finger, or of two (ids 0 and 1), at these x on the timeline's middle line. */
    private static MotionEvent touch(CameraHistorySeekBar bar, long down, long at, int action, float... xs) {
        MotionEvent.PointerProperties[] fingers = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] places = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            fingers[i] = new MotionEvent.PointerProperties();
            fingers[i].id = i;
            fingers[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            places[i] = new MotionEvent.PointerCoords();
            places[i].x = xs[i];
            places[i].y = bar.getHeight() / 2f;
        }
        return MotionEvent.obtain(down, at, action, xs.length, fingers, places, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    /** Waits until the player shows the label and the timeline runs within a minute after the time. */
    private static boolean playsFrom(AppHost host, CameraHistorySeekBar bar, int label, long time) {
        return host.runUntil(() -> host.visibleTexts().contains(host.current().getString(label))
                && !host.current().findViewById(R.id.loading_progress).isShown()
                && bar.getProgress() >= time - 1000 && bar.getProgress() < time + 60000, 20000);
    }

    /**
     * The timeline holds the camera's recordings: dragged back into one, playback starts at the
     * picked time; dragged into the gap before a later one, it starts where that one starts;
     * dragged past now, the player goes back to live; a drag carried on by a second finger counts
     * whole.
     */
    @Test
    public void timelinePlaysTheRecordingsFromThePickedTimeAndGoesBackToLive() {
        long now = System.currentTimeMillis();
        CameraV2.setRecordings(UID, new long[]{now - 5 * HOUR, 3600}, new long[]{now - 2 * HOUR, 3600});
        AppHost host = AppHost.launchSignedIn("playback@example.com", "Secret123", AppHost.camera(UID, "Yard"));
        assertTrue(host.runUntil(() -> host.visibleTexts().contains("Yard"), 15000));
        View row = find(host.current().getWindow().getDecorView(), "Yard");
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof CameraPlayerActivity
                && !host.current().findViewById(R.id.loading_progress).isShown(), 20000));
        CameraHistorySeekBar bar = host.current().findViewById(R.id.horizontalVideoSeekBar);
        assertTrue(playsFrom(host, bar, R.string.live_video, now));

        dragTo(bar, now - 90 * 60000L);
        long picked = bar.getProgress();
        assertTrue(picked > now - 2 * HOUR && picked < now - HOUR);
        assertTrue(playsFrom(host, bar, R.string.history_video, picked));

        dragTo(bar, now - 3 * HOUR);
        assertTrue(playsFrom(host, bar, R.string.history_video, now - 2 * HOUR));

        dragTo(bar, System.currentTimeMillis() + HOUR);
        assertTrue(playsFrom(host, bar, R.string.live_video, System.currentTimeMillis() - 5000));

        // Dragged halfway back by one finger, then the rest of the way with a second finger down
        // beside it (both moving together, no pinch), the second lifted first: playback starts at
        // the time of the whole drag.
        float dx = (float) ((bar.getProgress() - (now - 90 * 60000L)) / (4 * HOUR / 2.0 / bar.getWidth()));
        float x = bar.getWidth() / 2f;
        float gap = bar.getWidth() / 8f;
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(touch(bar, t, t, MotionEvent.ACTION_DOWN, x));
        bar.dispatchTouchEvent(touch(bar, t, t + 20, MotionEvent.ACTION_MOVE, x + dx / 4));
        bar.dispatchTouchEvent(touch(bar, t, t + 40, MotionEvent.ACTION_MOVE, x + dx / 2));
        bar.dispatchTouchEvent(touch(bar, t, t + 60, MotionEvent.ACTION_POINTER_DOWN | second, x + dx / 2, x + dx / 2 + gap));
        bar.dispatchTouchEvent(touch(bar, t, t + 80, MotionEvent.ACTION_MOVE, x + dx * 3 / 4, x + dx * 3 / 4 + gap));
        bar.dispatchTouchEvent(touch(bar, t, t + 100, MotionEvent.ACTION_MOVE, x + dx, x + dx + gap));
        bar.dispatchTouchEvent(touch(bar, t, t + 120, MotionEvent.ACTION_POINTER_UP | second, x + dx, x + dx + gap));
        bar.dispatchTouchEvent(touch(bar, t, t + 140, MotionEvent.ACTION_UP, x + dx));
        picked = bar.getProgress();
        assertTrue(picked > now - 2 * HOUR && picked < now - HOUR);
        assertTrue(playsFrom(host, bar, R.string.history_video, picked));
    }
}
