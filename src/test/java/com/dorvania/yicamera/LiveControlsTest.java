package com.dorvania.yicamera;

import static com.dorvania.yicamera.AppHost.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorvania.yicamera.activity.MainActivity;
import com.dorvania.yicamera.activity.camera.CameraPlayerActivity;
import com.dorvania.yicamera.util.FileUtils2;
import com.google.gson.JsonElement;
import com.tutk.IOTC.CameraV2;
import com.xiaomi.fastvideo.PhotoView2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/** The live view's controls, each through the camera: snapshot, record, talk and mute, resolution, full screen. */
@RunWith(AppTestRunner.class)
public class LiveControlsTest {

    private static final String UID = "TNPUSAQ-666666-ABCDE";

    /** Each test starts signed out, whatever an earlier test of the class left in the app's statics. */
    @Before
    public void signedOut() {
        AppHost.signedOut();
    }

    /** Signs in with the camera, taps it in the list and waits until its frames show. */
    private static AppHost openLive(String account) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        AppHost host = AppHost.launchSignedIn(account, "Secret123", AppHost.camera(UID, "Den"));
        assertTrue(host.runUntil(() -> find(host.current().getWindow().getDecorView(), "Den") != null, 15000));
        View row = find(host.current().getWindow().getDecorView(), "Den");
        while (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof CameraPlayerActivity
                && ((PhotoView2) host.current().findViewById(R.id.videoPlayer)).getPicture() != null
                && host.current().findViewById(R.id.btnSnapshot).isEnabled(), 20000));
        return host;
    }

    private static Set<String> albumFiles(String extension) {
        Set<String> names = new HashSet<>();
        String[] list = new File(FileUtils2.getUserMediaDir()).list();
        for (String name : list == null ? new String[0] : list) {
            if (name.endsWith(extension)) {
                names.add(name);
            }
        }
        return names;
    }

    private static int reported(String name) {
        JsonElement value = CameraV2.reported(UID, name);
        return value == null ? -1 : value.getAsInt();
    }

    /** A snapshot of the shown picture lands in the album's folder as a JPEG. */
    @Test
    public void snapshotLandsInTheAlbumFolder() {
        AppHost host = openLive("snap@example.com");
        Set<String> before = albumFiles(".jpg");
        host.current().findViewById(R.id.btnSnapshot).performClick();
        assertTrue(host.runUntil(() -> {
            Set<String> added = albumFiles(".jpg");
            added.removeAll(before);
            return added.size() == 1 && new File(FileUtils2.getUserMediaDir(), added.iterator().next()).length() > 0;
        }, 10000));
    }

    /**
     * Recording asks the camera for its sound and shows the recording bar; a clip stopped before
     * two seconds is thrown away with the app's message.
     */
    @Test
    public void recordingStartsWithTheCameraSoundAndATooShortClipIsDropped() {
        AppHost host = openLive("rec@example.com");
        host.current().findViewById(R.id.btnRecord).performClick();
        assertTrue(host.runUntil(() -> reported("audio") == 1, 5000));
        assertEquals(View.VISIBLE, host.current().findViewById(R.id.recLayout).getVisibility());
        host.current().findViewById(R.id.btnRecord).performClick();
        assertTrue(host.runUntil(() -> host.current().getString(R.string.camera_record_too_short)
                .equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertTrue(host.runUntil(() -> reported("audio") == 0, 5000));
    }

    /** Talk turns the camera's speaker and sound on; mute turns the sound off; talk again ends it. */
    @Test
    public void talkAndMuteReachTheCamera() {
        AppHost host = openLive("talk@example.com");
        host.current().findViewById(R.id.btnTalk).performClick();
        assertTrue(host.runUntil(() -> reported("speaker") == 1 && reported("audio") == 1, 5000));
        host.current().findViewById(R.id.btnListen).performClick();
        assertTrue(host.runUntil(() -> reported("audio") == 0, 5000));
        host.current().findViewById(R.id.btnTalk).performClick();
        assertTrue(host.runUntil(() -> reported("speaker") == 0, 5000));
    }

    /** The resolution menu sets the camera's resolution and the control shows it. */
    @Test
    public void resolutionIsSetOnTheCamera() {
        AppHost host = openLive("res@example.com");
        host.current().findViewById(R.id.rlResolutionPortrait).performClick();
        host.step();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        menu.getContentView().findViewById(R.id.tvHigh).performClick();
        assertTrue(host.runUntil(() -> reported("resolution") == 1, 5000));
        assertEquals(host.current().getString(R.string.system_resolution_super),
                ((TextView) host.current().findViewById(R.id.rlResolutionPortrait)).getText().toString());
    }

    /** Full screen turns the screen to landscape with the landscape controls; back to portrait. */
    @Test
    public void fullScreenTurnsToLandscapeAndBack() {
        AppHost host = openLive("full@example.com");
        host.current().findViewById(R.id.btnFullScreen).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, host.current().getRequestedOrientation());
        host.turnAsRequested();
        assertTrue(host.current().findViewById(R.id.btnQuitFullScreen).isShown());
        assertFalse(host.current().findViewById(R.id.rlResolutionPortrait).isShown());
        host.current().findViewById(R.id.btnQuitFullScreen).performClick();
        host.turnAsRequested();
        assertTrue(host.current().findViewById(R.id.rlResolutionPortrait).isShown());
    }

    /** Back from the live view, the camera's card in the list shows the last picture seen (a grey) as its cover. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void lastPictureBecomesTheCardsCover() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // as on a phone
        AppHost host = openLive("cover@example.com");
        int grey = Color.red(((PhotoView2) host.current().findViewById(R.id.videoPlayer)).getPicture().getPixel(32, 18));
        host.back();
        assertTrue(host.runUntil(() -> {
            ImageView card = host.current() instanceof MainActivity ? host.current().findViewById(R.id.ivCameraPic) : null;
            if (card == null || !(card.getDrawable() instanceof BitmapDrawable)) {
                return false;
            }
            Bitmap cover = ((BitmapDrawable) card.getDrawable()).getBitmap();
            int c = cover.getPixel(cover.getWidth() / 2, cover.getHeight() / 2);
            return Color.red(c) == Color.green(c) && Color.green(c) == Color.blue(c) && Math.abs(Color.red(c) - grey) < 8;
        }, 10000));
    }
}
