package com.dorvania.yicamera;

import static com.dorvania.yicamera.AppHost.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dorvania.yicamera.util.AppDateUtil;
import com.syvolin.base.BaseApplication;
import com.syvolin.base.http.ServerInfo;
import com.syvolin.cloud.newCloud.activity.CloudVideoDownloadActivity;
import com.syvolin.cloud.newCloud.bean.CloudRecordInfo;
import com.syvolin.cloud.newCloud.fragment.CloudVideoDeleteFragment;
import com.syvolin.cloud.newCloud.manager.CloudRecordDao;
import com.syvolin.cloud.newCloud.media.CloudVideoView;
import com.syvolin.cloud.newCloud.util.CloudVideoParser;
import com.syvolin.yiplayer.ui.MutiPlayerActivity2;
import com.syvolin.yiplayer.ui.TimingPlayFragment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowVideoView;

/**
 * Cloud video of a camera in a plan: a time picked in the multi-view's Timing plays the camera's
 * clips of that day from the server replacement's index in the cloud player; a range picked over a
 * clip is deleted from the server's index, and one downloaded into the download list as a file.
 */
@RunWith(AppTestRunner.class)
public class CloudVideoTest {
    private static final long DAY = 24L * 3600 * 1000;

    @Test
    public void aPickedTimePlaysTheDaysClipsFromTheServer() throws Exception {
        String uid = "TNPUSAQ-202020-ABCDE";
        long now = System.currentTimeMillis();
        AppTestRunner.server().cloudApi.setCameraPlan("video@example.com", uid, now - 10 * DAY, now + 20 * DAY);
        // A clip of yesterday, around the time of day the Timing picks, kept inside that day.
        Calendar picked = Calendar.getInstance();
        picked.add(Calendar.DAY_OF_MONTH, -1);
        long dayStart = AppDateUtil.getStartOfDay(picked.getTimeInMillis());
        long clip = Math.min(Math.max(picked.getTimeInMillis() - 5 * 60 * 1000, dayStart), AppDateUtil.getStartOfDay(now) - 20 * 60 * 1000);
        AppTestRunner.server().cloudApi.addCloudClip(uid, clip, 20 * 60);
        // Another clip of that day, left after the delete, to download: an hour earlier, or later
        // where the day has no room before.
        long other = clip - 55 * 60 * 1000 >= dayStart ? clip - 55 * 60 * 1000 : clip + 25 * 60 * 1000;
        AppTestRunner.server().cloudApi.addCloudClip(uid, other, 10 * 60);
        AppHost host = AppHost.launchSignedIn("video@example.com", "Secret123", AppHost.camera(uid, "Gate"));
        host.await(() -> host.visibleTexts().contains("Gate"), 15000);
        host.current().findViewById(R.id.ivMultiplayer).performClick();
        host.await(() -> host.current() instanceof MutiPlayerActivity2, 20000);

        host.await(() -> host.current().findViewById(R.id.tvTiming) != null && host.current().findViewById(R.id.tvTiming).isShown(), 20000);
        host.current().findViewById(R.id.tvTiming).performClick();
        host.step();
        Fragment timing = null;
        for (Fragment f : ((FragmentActivity) host.current()).getSupportFragmentManager().getFragments()) {
            if (f instanceof TimingPlayFragment) {
                timing = f;
            }
        }
        View dialog = timing.requireView();
        dialog.findViewById(R.id.llDate).performClick();
        AlertByCameraListTest.pickDay(dialog, dialog.findViewById(R.id.calendarView), picked.getTimeInMillis());
        dialog.findViewById(R.id.tvOk).performClick();

        String playlists = AppTestRunner.server().baseUrl() + "/cloudvideo/";
        host.await(() -> {
            CloudVideoView player = AppHost.find(host.current().getWindow().getDecorView(), CloudVideoView.class);
            return player != null && String.valueOf(shadowOf(player).getVideoPath()).startsWith(playlists);
        }, 20000);
        CloudVideoView player = AppHost.find(host.current().getWindow().getDecorView(), CloudVideoView.class);
        assertTrue(shadowOf(player).getVideoPath().contains("/" + uid + "/"));
        assertEquals(ShadowVideoView.START, shadowOf(player).getCurrentVideoState());
        // The playlist the player plays holds the day's clip, named by its start time (UTC).
        SimpleDateFormat name = new SimpleDateFormat("yyyy'Y'MM'M'dd'D'HH'H'mm'M'ss'S'");
        name.setTimeZone(TimeZone.getTimeZone("GMT+0"));
        try (InputStream in = new URL(shadowOf(player).getVideoPath()).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains(name.format(new Date(clip)) + ".ts"));
        }

        // Delete: the range picked around the playing time (over the clip, older than 1 h), one part.
        String before = shadowOf(player).getVideoPath();
        host.current().findViewById(R.id.ibCloudDelete2).performClick();
        host.current().findViewById(R.id.sureSelectText).performClick();
        host.await(() -> host.dialogView(R.id.tvSegmentVideo) != null, 5000);
        host.dialogView(R.id.tvSegmentVideo).performClick();
        host.await(() -> !AppTestRunner.server().cloud5Api.hasClip(uid, clip), 10000);
        // The player's day is loaded again, without the clip.
        host.await(() -> shadowOf(player).getVideoPath() != null && !shadowOf(player).getVideoPath().equals(before)
                && shadowOf(player).getCurrentVideoState() == ShadowVideoView.START, 20000);
        try (InputStream in = new URL(shadowOf(player).getVideoPath()).openStream()) {
            String playlist = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(playlist.contains(name.format(new Date(other)) + ".ts"));
            assertTrue(!playlist.contains(name.format(new Date(clip)) + ".ts"));
        }

        // Download: the phone has room; the range around the playing time, over the other clip.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
        host.current().findViewById(R.id.ibCloudRecord2).performClick();
        host.current().findViewById(R.id.sureSelectText).performClick();
        // Not on Wi-Fi, the download is asked for again.
        host.step();
        Dialog mobile = ShadowDialog.getLatestDialog();
        find(mobile.getWindow().getDecorView(), "Download").performClick();
        host.await(() -> host.current() instanceof CloudVideoDownloadActivity, 10000);
        host.await(() -> host.visibleTexts().stream().anyMatch(t -> t.startsWith("Video downloaded")), 20000);
        List<CloudRecordInfo> records = CloudRecordDao.getInstance().queryRecords(
                BaseApplication.getInstance().appComponent.getUserDataSource().getUserInfo().getUserAccountWithArea());
        assertEquals(1, records.size());
        assertEquals(0, records.get(0).status);
        assertTrue(new File(records.get(0).filePath).length() > 0);
    }

    @Test
    public void aDeleteDialogRecreatedByARotationIsNotLeftWithoutItsDateAndListener() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        CloudVideoDeleteFragment.newInstance("2026/12/16", true, mode -> { }, true).show(controller.get().getSupportFragmentManager());
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
            assertTrue(!(f instanceof CloudVideoDeleteFragment));
        }
    }

    @Test
    public void aClipWithoutABreakLoadsAtDoubleSpeed() throws Exception {
        // One clip in two segments, the first without a discontinuity before it.
        File playlist = File.createTempFile("playlist", ".m3u8");
        Files.write(playlist.toPath(), ("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:60\n"
                + "#EXTINF:10.0,\nhttp://cloud/2026Y12M16D10H00M00S.ts\n"
                + "#EXTINF:10.0,\nhttp://cloud/2026Y12M16D10H00M10S.ts\n#EXT-X-ENDLIST\n").getBytes(StandardCharsets.UTF_8));
        CloudVideoParser parser = new CloudVideoParser();
        parser.load(playlist.getPath(), false, true, 2, ServerInfo.ServerLocation.USA);
        assertEquals(1, parser.getSeekRanges().size());
    }
}
