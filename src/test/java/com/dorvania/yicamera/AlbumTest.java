package com.dorvania.yicamera;

import static com.dorvania.yicamera.AppHost.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvania.yicamera.activity.MainActivity;
import com.dorvania.yicamera.activity.album.AlbumActivity;
import com.dorvania.yicamera.activity.album.PhotoViewerActivity;
import com.dorvania.yicamera.activity.album.VideoPlayActivity;
import com.dorvania.yicamera.activity.camera.CameraPlayerActivity;
import com.dorvania.yicamera.activity.message.MessageAlertVideoPlayActivity;
import com.dorvania.yicamera.util.AppDateUtil;
import com.xiaomi.fastvideo.PhotoView2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The album over the host's media store: what the app saved (live view snapshots, an alert clip), by day, opened, shared and deleted. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "h3000dp") // the live view's controls stack above its alert list: a tall screen leaves the list room
public class AlbumTest {

    private static final String UID = "TNPUSAQ-616161-ALBUM";

    /** The photos the media store holds (their files), as the album asks for them. */
    private static List<String> storedPhotos() {
        return stored(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    }

    /** The files of one kind of media that the media store holds. */
    private static List<String> stored(Uri kind) {
        List<String> paths = new ArrayList<>();
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(kind,
                new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            while (c.moveToNext()) {
                paths.add(c.getString(0));
            }
        }
        return paths;
    }

    /** The photo (or video) cells the album's grid shows. */
    private static int photoCells(AdapterView<?> grid) {
        int cells = 0;
        for (int i = 0; i < grid.getChildCount(); i++) {
            cells += grid.getChildAt(i).findViewById(R.id.ivImage) != null ? 1 : 0;
        }
        return cells;
    }

    /** Taps the n-th photo (or video) cell of the album's grid (header rows aside), as a finger does. */
    private static void tapPhoto(AdapterView<?> grid, int n) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            if (cell.findViewById(R.id.ivImage) != null && n-- == 0) {
                grid.performItemClick(cell, grid.getPositionForView(cell), 0);
                return;
            }
        }
        throw new AssertionError("no photo cell " + n);
    }

    /**
     * Two snapshots of the live view land in the media store and show on the album's photo page
     * under their day (today), a picture not named by its time does not; one opens in the photo
     * viewer; both picked go out in one share intent; with one picked, it is deleted from the album,
     * the store and the folder. An alert clip saved from the alert player shows on the video page
     * and opens in the video player.
     */
    @Test
    public void savedMediaShowInTheAlbumOpenAreSharedAndDeleted() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Ten minutes ago, kept inside today: the live view lists the day of the newest alert.
        long now = System.currentTimeMillis();
        long alertTime = Math.max(now - 10 * 60000L, AppDateUtil.getStartOfDay(now));
        byte[] clip = ("plain clip of " + UID).getBytes(java.nio.charset.StandardCharsets.UTF_8);
        AppTestRunner.server().addAlert(UID, alertTime, clip);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        AppHost host = AppHost.launchSignedIn("album@example.com", "Secret123", AppHost.camera(UID, "Attic"));
        host.await(() -> find(host.current().getWindow().getDecorView(), "Attic") != null, 15000);
        View row = find(host.current().getWindow().getDecorView(), "Attic");
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        host.await(() -> host.current() instanceof CameraPlayerActivity
                && ((PhotoView2) host.current().findViewById(R.id.videoPlayer)).getPicture() != null
                && host.current().findViewById(R.id.btnSnapshot).isEnabled(), 20000);
        host.current().findViewById(R.id.btnSnapshot).performClick();
        host.await(() -> storedPhotos().size() == 1, 10000);
        host.current().findViewById(R.id.btnSnapshot).performClick();
        host.await(() -> storedPhotos().size() == 2, 10000);
        String first = storedPhotos().get(0);
        assertTrue(first.contains("DCIM/YiCamera/"));
        // A picture in the album folder that the app did not name by its time is in the store but not in the album.
        File foreign = new File(new File(first).getParentFile(), "notes.jpg");
        try {
            new java.io.FileOutputStream(foreign).close();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(foreign)));
        host.await(() -> storedPhotos().size() == 3, 5000);

        // The alert clip, downloaded and saved from the alert player, goes to the album's videos.
        String when = AppDateUtil.formatTimeAmPm(alertTime);
        host.await(() -> find(host.current().getWindow().getDecorView(), when) != null, 20000);
        View alert = find(host.current().getWindow().getDecorView(), when);
        while (!(alert.getParent() instanceof ListView)) {
            alert = (View) alert.getParent();
        }
        ListView alerts = (ListView) alert.getParent();
        alerts.performItemClick(alert, alerts.getPositionForView(alert), alerts.getItemIdAtPosition(alerts.getPositionForView(alert)));
        host.await(() -> host.current() instanceof MessageAlertVideoPlayActivity
                && shadowOf((VideoView) host.current().findViewById(R.id.videoView)).getVideoPath() != null, 20000);
        host.current().findViewById(R.id.alertSave).performClick();
        host.await(() -> stored(MediaStore.Video.Media.EXTERNAL_CONTENT_URI).size() == 1, 10000);
        host.back();
        host.back();

        host.await(() -> host.current() instanceof MainActivity, 5000);
        ((MainActivity) host.current()).checkTab(R.id.rbMyTab);
        host.await(() -> host.current().findViewById(R.id.llPhotoSave2) != null
                && host.current().findViewById(R.id.llPhotoSave2).isShown(), 5000);
        host.current().findViewById(R.id.llPhotoSave2).performClick();
        host.await(() -> host.current() instanceof AlbumActivity
                && host.visibleTexts().contains(host.current().getString(R.string.album_today)), 10000);
        AdapterView<?> grid = host.current().findViewById(R.id.photoGridView);
        assertEquals(2, photoCells(grid));
        tapPhoto(grid, 0);
        host.await(() -> host.current() instanceof PhotoViewerActivity, 5000);
        host.back();
        host.await(() -> host.current() instanceof AlbumActivity, 5000);

        host.current().findViewById(R.id.imageEdit).performClick();
        AdapterView<?> photos = host.current().findViewById(R.id.photoGridView);
        tapPhoto(photos, 0);
        tapPhoto(photos, 1);
        host.step();
        host.current().findViewById(R.id.albumShare).performClick();
        Intent share = shadowOf(host.current()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        List<Uri> streams = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, streams.size());

        List<String> both = storedPhotos();
        tapPhoto(photos, 1);
        host.step();
        host.current().findViewById(R.id.albumDelete).performClick();
        host.await(() -> host.dialogView(R.id.btnDialogRight) != null, 5000);
        host.dialogView(R.id.btnDialogRight).performClick();
        host.await(() -> storedPhotos().size() == 2, 5000);
        both.removeAll(storedPhotos());
        assertEquals(1, both.size());
        assertFalse(new File(both.get(0)).exists());
        assertTrue(storedPhotos().contains(foreign.getAbsolutePath()));

        host.current().findViewById(R.id.albumVideo).performClick();
        host.await(() -> photoCells((AdapterView<?>) host.current().findViewById(R.id.videoGridView)) == 1, 10000);
        tapPhoto(host.current().findViewById(R.id.videoGridView), 0);
        host.await(() -> host.current() instanceof VideoPlayActivity, 5000);
    }
}
