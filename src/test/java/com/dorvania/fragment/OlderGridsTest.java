package com.dorvania.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.dorvania.K3PlayBackPlayerActivity;
import com.dorvania.yicamera.AppHost;
import com.dorvania.yicamera.AppTestRunner;
import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.album.PhotoViewerActivity;
import com.dorvania.yicamera.bean.DeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The older grids that no screen of this version shows, hosted in the signed-in main screen: the
 * snapshots the older player kept under `.ants/home/snapshot/<uid>/`, newest first, one opened in the
 * album's viewer; and the public cameras the server lists, online ones first, one played (after the
 * question off Wi-Fi) in the K3 playback player on the public recordings the server keeps.
 */
@RunWith(AppTestRunner.class)
public class OlderGridsTest {
    private static final String UID = "TNPUSAQ-700031-ABCDE";

    @Test
    public void snapshotsNewestFirstAndPublicCamerasOnlineFirst() throws IOException {
        AppHost host = AppHost.launchSignedIn("older-grids@example.com", "Secret123", AppHost.camera(UID, "Porch"));
        FragmentActivity main = (FragmentActivity) host.current();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // as on a phone
        File snapshots = new File(Environment.getExternalStorageDirectory(), ".ants/home/snapshot");
        snapshot(new File(snapshots, UID), "a.jpg", 1_700_000_000_000L);
        File newest = snapshot(new File(snapshots, "TNPUSAQ-700032-OTHER"), "b.jpg", 1_700_000_120_000L);
        snapshot(new File(snapshots, UID), "c.jpg", 1_700_000_060_000L);
        snapshot(snapshots, "thumbs.db", 1_700_000_030_000L); // a plain file beside the cameras' folders

        PhotoGridFragment photos = new PhotoGridFragment();
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, photos).commitNow();
        GridView photoGrid = photos.getView().findViewById(R.id.grid);
        host.await(() -> photoGrid.getChildCount() == 3, 10000);
        assertEquals(View.GONE, photos.getView().findViewById(R.id.empty).getVisibility());
        assertEquals(main.getString(R.string.menu_photo), ((TextView) photos.getView().findViewById(R.id.tvTitle)).getText().toString());
        // the newest of all the cameras' folders comes first and opens in the album's viewer
        photoGrid.performItemClick(photoGrid.getChildAt(0), 0, 0);
        host.await(() -> host.current() instanceof PhotoViewerActivity, 10000);
        assertEquals("file://" + newest.getAbsolutePath(), host.current().getIntent().getStringExtra("uri"));
        assertEquals("1/1", ((TextView) host.current().findViewById(R.id.tvTitle)).getText().toString());
        host.back();

        AppTestRunner.server().older2Api.addPublicCamera("TNPUSAQ-700033-BEACH", "Beach", "Coast", false);
        AppTestRunner.server().older2Api.addPublicCamera("TNPUSAQ-700034-HARBR", "Harbour", "Port", true);
        AppTestRunner.server().older2Api.addPublicCamera("TNPUSAQ-700035-SQUAR", "Square", "Town", true);
        PublicCameraFragment cameras = new PublicCameraFragment();
        main.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, cameras).commitNow();
        GridView cameraGrid = cameras.getView().findViewById(R.id.grid);
        host.await(() -> cameraGrid.getChildCount() == 3, 10000);
        // online first, in the server's order; the offline one last
        String[] order = {"Harbour", "Square", "Beach"};
        for (int i = 0; i < order.length; i++) {
            DeviceInfo camera = (DeviceInfo) cameraGrid.getAdapter().getItem(i);
            assertEquals(order[i], camera.nickName);
            assertTrue(camera.isPublic && !camera.isPrivate);
            assertEquals(order[i], ((TextView) cameraGrid.getChildAt(i).findViewById(R.id.tvCameraTitle)).getText().toString());
        }
        long recorded = System.currentTimeMillis() / 1000L * 1000L - 5 * 60 * 1000L;
        AppTestRunner.server().olderApi.addK3File("TNPUSAQ-700034-HARBR", recorded, 60, new byte[]{3});
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // off Wi-Fi (the phone is on mobile data here) the player waits for the user's yes
        cameraGrid.performItemClick(cameraGrid.getChildAt(0), 0, 0);
        host.step();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.await(() -> host.current() instanceof K3PlayBackPlayerActivity, 10000);
        assertTrue(host.current().getIntent().getBooleanExtra("onlyShowPublic", false));
        assertEquals("TNPUSAQ-700034-HARBR", ((DeviceInfo) host.current().getIntent().getSerializableExtra("deviceInfo")).UID);
        // the public camera's recording plays
        LinearLayout progressView = host.current().findViewById(R.id.progressView);
        host.await(() -> progressView.getChildCount() == 1 && progressView.getChildAt(0).isEnabled(), 15000);
        assertEquals(View.GONE, host.current().findViewById(R.id.imageViewHolder).getVisibility());
    }

    private static File snapshot(File dir, String name, long modified) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        }
        file.setLastModified(modified);
        return file;
    }
}
