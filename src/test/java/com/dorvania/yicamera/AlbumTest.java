package com.dorvania.yicamera;

import static com.dorvania.yicamera.AppHost.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvania.yicamera.activity.MainActivity;
import com.dorvania.yicamera.activity.album.AlbumActivity;
import com.dorvania.yicamera.activity.album.PhotoViewerActivity;
import com.dorvania.yicamera.activity.camera.CameraPlayerActivity;
import com.xiaomi.fastvideo.PhotoView2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The album over the host's media store: what the live view saved, by day, opened, shared and deleted. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "h1200dp")
public class AlbumTest {

    private static final String UID = "TNPUSAQ-616161-ALBUM";

    /** The photos the media store holds (their files), as the album asks for them. */
    private static List<String> storedPhotos() {
        List<String> paths = new ArrayList<>();
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            while (c.moveToNext()) {
                paths.add(c.getString(0));
            }
        }
        return paths;
    }

    /** The photo cells the album's grid shows. */
    private static int photoCells(AdapterView<?> grid) {
        int cells = 0;
        for (int i = 0; i < grid.getChildCount(); i++) {
            cells += grid.getChildAt(i).findViewById(R.id.ivImage) != null ? 1 : 0;
        }
        return cells;
    }

    /** Taps the n-th photo cell of the album's grid (header rows aside), as a finger does. */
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
     * Two snapshots of the live view land in the media store and show on the album's photo page under
     * their day (today), a picture not named by its time does not; one opens in the photo viewer; both picked go out in one share intent; with
     * one picked, it is deleted from the album, the store and the folder.
     */
    @Test
    public void snapshotsShowInTheAlbumOpenShareAndDelete() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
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
    }
}
