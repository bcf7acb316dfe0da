package com.dorvania.yicamera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dorvania.yicamera.soundfile.VoiceActivity;
import com.dorvania.yicamera.soundfile.VoiceRecordingFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

import server.ApiServer;

/**
 * The user's recorded voices (route "/player/voice", the button of the doorbell's voice replies,
 * which no screen of this version shows: navigated to as that button does). The host's recorder
 * writes no file: the test plays the microphone, writing a clip where the app's recorder was told
 * to, with the length the host's media reader then gives.
 */
@RunWith(AppTestRunner.class)
public class VoiceTest {

    /** Each test starts signed out, whatever an earlier test of the class left in the app's statics. */
    @Before
    public void signedOut() {
        AppHost.signedOut();
    }

    private static VoiceRecordingFragment recording(AppHost host) {
        for (Fragment f : ((FragmentActivity) host.current()).getSupportFragmentManager().getFragments()) {
            if (f instanceof VoiceRecordingFragment) {
                return (VoiceRecordingFragment) f;
            }
        }
        return null;
    }

    /** What the microphone gave: a clip of the given length (ms) at the path the app's recorder was given. */
    private static byte[] speak(VoiceRecordingFragment fragment, int lengthMs) throws Exception {
        java.lang.reflect.Field field = VoiceRecordingFragment.class.getDeclaredField("recorder");
        field.setAccessible(true);
        String path = shadowOf((MediaRecorder) field.get(fragment)).getOutputPath();
        byte[] clip = new byte[4096];
        new java.util.Random(7).nextBytes(clip);
        Files.write(new File(path).toPath(), clip);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(lengthMs));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(lengthMs, 0));
        return clip;
    }

    /**
     * A voice recorded, played from the middle of its bar, named and saved is uploaded to the server
     * as recorded and listed with its name and whole seconds; renamed by a tap, the server and the
     * list have the new name.
     */
    @Test
    public void recordedVoiceIsUploadedListedAndRenamed() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        AppHost host = AppHost.launchSignedIn("voice@example.com", "Secret123", AppHost.camera("TNPUSAQ-848484-ABCDE", "Door"));
        ARouter.getInstance().build("/player/voice").navigation();
        host.await(() -> host.current() instanceof VoiceActivity, 5000);

        host.current().findViewById(R.id.tvRecord).performClick();
        host.await(() -> host.dialogView(R.id.recordStatus) != null, 5000);
        host.dialogView(R.id.recordStatus).performClick();
        byte[] clip = speak(recording(host), 3400);
        host.dialogView(R.id.recordStatus).performClick();
        host.step();
        host.await(() -> "00:03".contentEquals(((TextView) host.dialogView(R.id.totalProgress)).getText()), 5000);
        // A tap in the middle of the recorded voice's bar shows the time there.
        SeekBar bar = (SeekBar) host.dialogView(R.id.playProgress);
        float x = bar.getWidth() / 2f;
        float y = bar.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
        assertEquals("00:01", ((TextView) host.dialogView(R.id.currentProgress)).getText().toString());
        ((EditText) host.dialogView(R.id.recordName)).setText("Welcome");
        host.dialogView(R.id.saveRecord).performClick();
        host.await(() -> AppHost.voiceRow(host.current(), "Welcome") != null, 15000);
        ApiServer.Json saved = AppTestRunner.server().liveApi.voiceNamed("Welcome");
        assertEquals(3, saved.get("length"));
        assertArrayEquals(clip, AppTestRunner.server().liveApi.uploaded(saved));
        assertNull(recording(host));

        AppHost.voiceRow(host.current(), "Welcome").performClick();
        host.await(() -> host.dialogView(R.id.number) != null, 5000);
        assertEquals("7", ((android.widget.TextView) host.dialogView(R.id.number)).getText().toString());
        ((EditText) host.dialogView(R.id.recordName)).setText("Hello");
        host.dialogView(R.id.saveRecord).performClick();
        host.await(() -> AppHost.voiceRow(host.current(), "Hello") != null, 15000);
        assertNotNull(AppTestRunner.server().liveApi.voiceNamed("Hello"));
        assertNull(AppTestRunner.server().liveApi.voiceNamed("Welcome"));
    }

    /**
     * The first recording: the microphone is asked for, the user allows it in the system's dialog,
     * which pauses the screen, and the recording starts once the answer is back.
     */
    @Test
    public void firstRecordingAsksForTheMicrophoneAndRecords() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        AppHost host = AppHost.launchSignedIn("voicemic@example.com", "Secret123", AppHost.camera("TNPUSAQ-848486-ABCDE", "Door"));
        ARouter.getInstance().build("/player/voice").navigation();
        host.await(() -> host.current() instanceof VoiceActivity, 5000);

        host.current().findViewById(R.id.tvRecord).performClick();
        host.await(() -> host.dialogView(R.id.recordStatus) != null, 5000);
        host.dialogView(R.id.recordStatus).performClick();
        int request = shadowOf(host.current()).getLastRequestedPermission().requestCode;
        shadowOf(host.current()).getNextStartedActivity(); // the system's dialog, answered below
        host.covered(() -> {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
            host.current().onRequestPermissionsResult(request, new String[]{Manifest.permission.RECORD_AUDIO},
                    new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED});
        });
        host.await(() -> host.dialogView(R.id.recording).isShown(), 5000);
        speak(recording(host), 2000);
        host.dialogView(R.id.recordStatus).performClick();
        host.await(() -> "00:02".contentEquals(((TextView) host.dialogView(R.id.totalProgress)).getText()), 5000);
    }
}
