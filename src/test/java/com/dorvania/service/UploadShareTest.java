package com.dorvania.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.dorvania.bean.VideoUploadInfo;
import com.dorvania.db.SdCardDbManager;
import com.dorvania.yicamera.AppHost;
import com.dorvania.yicamera.AppTestRunner;
import com.dorvania.yicamera.R;
import com.dorvania.yicamera.base.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

import server.OlderApi;

/**
 * The older clip upload, from the signed-in app: Android starts `UploadShareService` with a clip
 * and its row in the upload database, and the service uploads it slice by slice to the video
 * platform's replacement, keeping its progress and the address it can be watched at.
 */
@RunWith(AppTestRunner.class)
public class UploadShareTest {

    @Test
    public void uploadsAClipThenRefusesItAgainAndCancels() throws IOException {
        AppHost host = AppHost.launchSignedIn("older-upload@example.com", "Secret123");
        Activity main = host.current();
        OlderApi platform = AppTestRunner.server().olderApi;
        UserManager.getInstance().getYoukuToken().setAccess_token(platform.newYoukuToken());
        // a clip of two and a half slices, with its row, as the older clip list keeps them
        byte[] bytes = new byte[128000];
        new Random(7).nextBytes(bytes);
        File clip = new File(main.getFilesDir(), "garden.mp4");
        try (FileOutputStream out = new FileOutputStream(clip)) {
            out.write(bytes);
        }
        String uri = Uri.fromFile(clip).toString();
        SdCardDbManager db = new SdCardDbManager(main);

        VideoUploadInfo first = upload(main, db, clip, uri);
        host.await(() -> db.getAllVideoInfo().get(uri).isFinished(), 30000);
        VideoUploadInfo kept = db.getAllVideoInfo().get(uri);
        assertEquals(100, kept.getProgress());
        assertEquals("http://v.youku.com/v_show/id_X1.html", kept.getYoukuUrl());
        OlderApi.YoukuVideo video = platform.youkuVideos.get("X1");
        assertEquals("Garden", video.title);
        assertEquals("The cat at the door", video.description);
        assertArrayEquals(bytes, video.data);

        // the same clip again: the platform has it, and its row keeps why it failed
        db.deleteVideoUploadInfo(first.getVideoId());
        VideoUploadInfo again = upload(main, db, clip, uri);
        host.await(() -> db.getAllVideoInfo().get(uri).isError(), 30000);
        assertEquals(main.getString(R.string.video_exits), db.getAllVideoInfo().get(uri).getErrorMsg());
        assertEquals(1, platform.youkuVideos.size());

        // a cancel drops the upload's row
        Robolectric.buildService(UploadShareService.class, new Intent(main, UploadShareService.class)
                .putExtra("start", false).putExtra("videoUploadInfo", again)).create().startCommand(0, 2);
        assertFalse(db.getAllVideoInfo().containsKey(uri));
        assertTrue(clip.delete());
    }

    /** Starts the service as Android does for the older clip list's upload of clip. */
    private static VideoUploadInfo upload(Activity main, SdCardDbManager db, File clip, String uri) {
        VideoUploadInfo info = new VideoUploadInfo();
        info.setVideoId(db.addVideoInfo(uri, "Garden", "The cat at the door"));
        info.setTitle("Garden");
        info.setDescription("The cat at the door");
        info.setVideoPath(clip.getPath());
        info.setVideoUri(uri);
        Robolectric.buildService(UploadShareService.class, new Intent(main, UploadShareService.class)
                .putExtra("start", true).putExtra("videoUploadInfo", info)).create().startCommand(0, 1);
        return info;
    }
}
