package com.dorvania.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.dorvania.bean.VideoUploadInfo;
import com.dorvania.db.SdCardDbManager;
import com.dorvania.service.UploadShareService;
import com.dorvania.yicamera.AppHost;
import com.dorvania.yicamera.AppTestRunner;
import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.album.VideoPlayActivity;
import com.dorvania.yicamera.base.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

import cn.sharesdk.onekeyshare.OnekeyShare;
import server.OlderApi;

/**
 * The older clip list (`VideoFragment`), which no screen of this version shows: hosted in the
 * signed-in main screen, it lists the clips saved under the camera's folder, newest first, gets the
 * video platform's token from the app's servlet, uploads a clip through `UploadShareService` and
 * shares the address the platform gave it.
 */
@RunWith(AppTestRunner.class)
public class OlderClipListTest {
    private static final String UID = "TNPUSAQ-700022-ABCDE";

    @Test
    public void listsSavedClipsUploadsOneSharesItAndDeletesAnother() throws IOException {
        AppHost host = AppHost.launchSignedIn("older-clips@example.com", "Secret123", AppHost.camera(UID, "Porch"));
        FragmentActivity main = (FragmentActivity) host.current();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // as on a phone
        UserManager.getInstance().getYoukuToken().setAccess_token(null);
        // two clips the older recorder saved for the camera, the second one newer
        File dir = new File(Environment.getExternalStorageDirectory(), ".ants/home/video/" + UID);
        File older = clip(dir, "older.mp4", 1, 1_700_000_000_000L);
        File newer = clip(dir, "newer.mp4", 2, 1_700_000_060_000L);

        VideoFragment fragment = new VideoFragment();
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ListView list = fragment.getView().findViewById(R.id.list);
        host.await(() -> list.getChildCount() == 2, 10000);
        host.await(() -> UserManager.getInstance().getYoukuToken().getAccess_token() != null, 10000);
        // newest first: the first row plays the newer clip in the app's player
        list.getChildAt(0).findViewById(R.id.cameraListItemThumbnail).performClick();
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(newer.getAbsolutePath(), play.getStringExtra("videoInfo"));

        // a clip not uploaded has no address to share
        list.getChildAt(0).findViewById(R.id.button_share).performClick();
        assertEquals(main.getString(R.string.hint_video_unpublish), ShadowToast.getTextOfLatestToast());

        // upload off Wi-Fi: confirmed, then a title is asked for and an empty one refused
        uploadDialog(host, list).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(main.getString(R.string.upload_title_cant_be_empty), ShadowToast.getTextOfLatestToast());
        AlertDialog titled = uploadDialog(host, list);
        ((EditText) titled.findViewById(R.id.edtUploadTitle)).setText("Porch");
        ((EditText) titled.findViewById(R.id.edtUploadDescription)).setText("The parcel came");
        titled.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Android starts the service the list asked for
        Intent upload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (!UploadShareService.class.getName().equals(upload.getComponent().getClassName())) {
            upload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        Robolectric.buildService(UploadShareService.class, upload).create().startCommand(0, 1);
        host.await(() -> !list.getChildAt(0).findViewById(R.id.button_upload).isEnabled(), 30000);
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.imageview_hasupload).getVisibility());
        VideoUploadInfo kept = new SdCardDbManager(main).getAllVideoInfo().get("video://" + newer.getAbsolutePath());
        assertEquals(100, kept.getProgress());
        String id = kept.getYoukuUrl().substring(kept.getYoukuUrl().lastIndexOf("id_") + 3, kept.getYoukuUrl().length() - 5);
        OlderApi.YoukuVideo video = AppTestRunner.server().olderApi.youkuVideos.get(id);
        assertEquals("Porch", video.title);
        assertArrayEquals(bytes(2), video.data);

        // the uploaded clip shares the address the platform watches it at
        list.getChildAt(0).findViewById(R.id.button_share).performClick();
        host.await(() -> OnekeyShare.lastShown() != null, 10000);
        assertEquals(kept.getYoukuUrl(), OnekeyShare.lastShown().getUrl());

        // deleting the older clip, confirmed, drops its file and its row
        list.getChildAt(1).findViewById(R.id.button_delete).performClick();
        host.step();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.await(() -> list.getChildCount() == 1, 10000);
        assertFalse(older.exists());
    }

    /** Taps upload on the first row, confirms the mobile-data question, and returns the title dialog. */
    private static AlertDialog uploadDialog(AppHost host, ListView list) {
        list.getChildAt(0).findViewById(R.id.button_upload).performClick();
        host.step();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.step();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static File clip(File dir, String name, int seed, long modified) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes(seed));
        }
        file.setLastModified(modified);
        return file;
    }

    private static byte[] bytes(int seed) {
        byte[] bytes = new byte[70000];
        new Random(seed).nextBytes(bytes);
        return bytes;
    }
}
