package com.dorvania.yicamera;

import static com.dorvania.yicamera.AppHost.find;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dorvania.yicamera.activity.MainActivity;
import com.dorvania.yicamera.activity.camera.CameraPlayerV2Activity;
import com.dorvania.yicamera.activity.message.PanoramaGuideActivity;
import com.dorvania.yicamera.activity.message.PanoramicCaptureViewerActivity;
import com.dorvania.yicamera.activity.message.TimelapsedAlertVideoPlayActivity;
import com.dorvania.yicamera.activity.user.UserMessageActivity;
import com.dorvania.yicamera.alert.Alert;
import com.dorvania.yicamera.alert.AlertRepo;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.bean.TimelapsedPhotography;
import com.dorvania.yicamera.db.TimelapsedDbManager;
import com.dorvania.yicamera.util.AppDateUtil;
import com.dorvania.yicamera.view.DateTimePickerView;
import com.syvolin.yicamera.picture.process.PicEdit;
import com.syvolin.yicamera.picture.process.Ppam;
import com.tutk.IOTC.CameraV2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;

import kankan.wheel.widget.WheelView;

/**
 * The time-lapse and panorama pages of the alert screen (opened by its route
 * `/system/album/timelapsed` from the player's time-lapse tab) for a camera that makes both.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = TimelapsePanoramaTest.NativeStitcher.class)
public class TimelapsePanoramaTest {

    private static final String UID = "TNPUSAQ-555555-LAPSE";

    @Before
    public void signedOut() {
        AppHost.signedOut();
    }

    /**
     * The camera's time-lapse video is listed from the server and kept in the app's store; a tap
     * downloads it and plays it once it is in; played again, it is deleted after the app's
     * confirmation, from the server, the store and the list. The panorama page, with no panorama
     * yet, leads to the panorama guide, whose last page closes it. Then the player's pan-tilt page
     * has the camera take a panorama (the camera puts its pictures on the server as a panorama
     * alert), and the player's poll ends the capture as done. Back on the camera list, pulled down,
     * the app's alert store keeps the panorama as its sync does; the panorama page lists the panorama; a tap makes its picture from the
     * tar's six pictures, joined left to right, and opens it in the panorama viewer.
     */
    @Test
    public void aTimelapseIsListedKeptPlayedAndDeletedAndAPanoramaIsTaken() throws Exception {
        // Ten minutes ago, kept inside today: the page lists today's.
        long now = System.currentTimeMillis();
        long created = Math.max(now / 1000 - 600, AppDateUtil.getStartOfDay(now) / 1000);
        byte[] video = mp4("time-lapse of " + UID);
        String id = AppTestRunner.server().alertsApi.addTimelapse(UID, created, video);
        AppHost host = AppHost.launchSignedIn("lapse@example.com", "Secret123", AppHost.camera(UID, "Garden").put("model", 10000).put("iot", true)
                .put("abilities", AppHost.abilities("lapse_video", "panorama_photo")));
        Activity screen = openTimelapseAlbum(host, "Garden");
        String when = AppDateUtil.formatTimeAmPm(created * 1000);
        host.await(() -> row(screen, when) != null, 20000);
        List<TimelapsedPhotography> kept = TimelapsedDbManager.getInstance().queryPhotos(created - 1, created + 1, -1, -1,
                Collections.singletonList(UID));
        assertEquals(1, kept.size());
        assertEquals(created, kept.get(0).createTime);

        row(screen, when).performClick();
        host.await(() -> host.current() instanceof TimelapsedAlertVideoPlayActivity, 20000);
        VideoView player = host.current().findViewById(R.id.videoView);
        assertArrayEquals(video, Files.readAllBytes(Paths.get(shadowOf(player).getVideoPath())));
        host.back();
        assertTrue(find(screen.getWindow().getDecorView(), "0.00M") != null);
        row(screen, when).performClick();
        host.await(() -> host.current() instanceof TimelapsedAlertVideoPlayActivity, 10000);
        Activity again = host.current();
        again.findViewById(R.id.alertDelete).performClick();
        host.await(() -> host.dialogView(R.id.btnDialogRight) != null, 5000);
        host.dialogView(R.id.btnDialogRight).performClick();
        host.await(() -> again.isFinishing() && !AppTestRunner.server().alerts2Api.hasTimelapse(id), 20000);
        host.await(() -> host.current() == screen && row(screen, when) == null, 10000);
        assertTrue(TimelapsedDbManager.getInstance().queryPhotos(created - 1, created + 1, -1, -1,
                Collections.singletonList(UID)).isEmpty());

        screen.findViewById(R.id.alertPanoramic).performClick();
        host.await(() -> find(screen.getWindow().getDecorView(), screen.getString(R.string.alert_no_panorama)) != null, 20000);
        find(screen.getWindow().getDecorView(), screen.getString(R.string.alert_understand_feature)).performClick();
        host.await(() -> host.current() instanceof PanoramaGuideActivity, 10000);
        Activity guide = host.current();
        String[] titles = guide.getResources().getStringArray(R.array.panorama_guide_title);
        assertTrue(host.visibleTexts().contains(titles[0]));
        ViewPager pages = guide.findViewById(R.id.vpBackupTutorial);
        pages.setCurrentItem(titles.length - 1);
        host.step();
        find(guide.getWindow().getDecorView(), guide.getString(R.string.know)).performClick();
        host.await(() -> host.current() == screen, 5000);

        host.back();
        host.await(() -> host.current() instanceof CameraPlayerV2Activity, 10000);
        Activity live = host.current();
        live.findViewById(R.id.tab_1).performClick();
        host.await(() -> live.findViewById(R.id.startPanoramaCapture) != null
                && live.findViewById(R.id.startPanoramaCapture).isShown(), 10000);
        live.findViewById(R.id.startPanoramaCapture).performClick();
        host.await(() -> CameraV2.reported(UID, "panorama") != null
                && live.findViewById(R.id.panoramicRelative).getVisibility() != View.VISIBLE, 20000);
        assertEquals(2, CameraV2.reported(UID, "panorama").getAsJsonObject().get("state").getAsInt());
        assertFalse(live.getString(R.string.camera_panorama_capture_fail)
                .equals(((TextView) live.findViewById(R.id.panoramicText)).getText().toString()));

        host.back();
        host.await(() -> host.current() instanceof MainActivity, 10000);
        AppHost.pullDown(host.current().findViewById(R.id.recyclerRefresh));
        String account = UserManager.getInstance().getUser().getUserAccount();
        host.await(() -> !AlertRepo.Companion.getAlertDao().selectAllAlertByCategory(account, 0, Long.MAX_VALUE,
                new int[]{Alert.CATEGORY_PANORAMA_CAPTURE_IMAGE}, System.currentTimeMillis()).isEmpty(), 15000);
        Activity album = openTimelapseAlbum(host, "Garden");
        album.findViewById(R.id.alertPanoramic).performClick();
        host.await(() -> album.findViewById(R.id.panoramicTimeText) != null, 20000);
        String taken = ((TextView) album.findViewById(R.id.panoramicTimeText)).getText().toString();
        row(album, taken).performClick();
        host.await(() -> host.current() instanceof PanoramicCaptureViewerActivity
                || album.findViewById(R.id.panoramicCapturePrompt).getVisibility() != View.VISIBLE, 20000);
        // The viewer opens by itself once the picture of the row tapped is made; a list reloaded
        // meanwhile holds that alert anew, and then a tap on the made picture opens it.
        if (!(host.current() instanceof PanoramicCaptureViewerActivity)) {
            assertTrue(new java.io.File(AlertRepo.Companion.getAlertDao().selectAllAlertByCategory(account, 0, Long.MAX_VALUE,
                    new int[]{Alert.CATEGORY_PANORAMA_CAPTURE_IMAGE}, System.currentTimeMillis()).get(0).getPicturePath(album)).exists());
            row(album, taken).performClick();
        }
        host.await(() -> host.current() instanceof PanoramicCaptureViewerActivity, 10000);
        Alert panorama = host.current().getIntent().getParcelableExtra("alertInfo");
        byte[] made = Files.readAllBytes(Paths.get(panorama.getPicturePath(host.current())));
        Bitmap picture = BitmapFactory.decodeByteArray(made, 0, made.length);
        assertEquals(6 * CameraV2.FRAME_WIDTH, picture.getWidth());
        assertEquals(CameraV2.FRAME_HEIGHT, picture.getHeight());
        assertTrue(Color.red(picture.getPixel(0, 0)) + 100 < Color.red(picture.getPixel(picture.getWidth() - 1, 0)));
    }

    /**
     * The time-lapse tab's shoot length: with 3 minutes picked, scrolling the hours to 0 moves the
     * minutes up to the shortest shoot, 10 minutes, not past it.
     */
    @Test
    public void hoursScrolledToZeroTakeTheMinutesToTen() {
        AppHost host = AppHost.launchSignedIn("lapse.length@example.com", "Secret123", AppHost.camera("TNPUSAQ-555555-LAPSF", "Porch")
                .put("model", 10000).put("iot", true).put("abilities", AppHost.abilities("lapse_video")));
        host.await(() -> find(host.current().getWindow().getDecorView(), "Porch") != null, 15000);
        row(host.current(), "Porch").performClick();
        host.await(() -> host.current() instanceof CameraPlayerV2Activity
                && host.current().findViewById(R.id.llTimelapsedShootDuration) != null
                && host.current().findViewById(R.id.llTimelapsedShootDuration).isShown(), 20000);
        host.current().findViewById(R.id.llTimelapsedShootDuration).performClick();
        host.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), DateTimePickerView.class) != null, 5000);
        List<WheelView> wheels = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), DateTimePickerView.class).getWheelViews();
        wheels.get(2).setCurrentItem(3, true);
        host.await(() -> wheels.get(2).getCurrentItem() == 3, 5000);
        wheels.get(1).setCurrentItem(0, true);
        host.await(() -> wheels.get(1).getCurrentItem() == 0 && wheels.get(2).getCurrentItem() == 10, 5000);
    }

    /**
     * The time-lapse tab's video length, with none saved yet: its picker opens on the default,
     * 23 seconds (item 18 of 5 to 30).
     */
    @Test
    public void theVideoLengthPickerOpensOnTheDefault() {
        AppHost host = AppHost.launchSignedIn("lapse.video@example.com", "Secret123", AppHost.camera("TNPUSAQ-555555-LAPSG", "Shed")
                .put("model", 10000).put("iot", true).put("abilities", AppHost.abilities("lapse_video")));
        host.await(() -> find(host.current().getWindow().getDecorView(), "Shed") != null, 15000);
        row(host.current(), "Shed").performClick();
        host.await(() -> host.current() instanceof CameraPlayerV2Activity
                && host.current().findViewById(R.id.llTimelapsedVideoDuration) != null
                && host.current().findViewById(R.id.llTimelapsedVideoDuration).isShown(), 20000);
        host.current().findViewById(R.id.llTimelapsedVideoDuration).performClick();
        host.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), DateTimePickerView.class) != null, 5000);
        List<WheelView> wheels = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), DateTimePickerView.class).getWheelViews();
        assertEquals(18, wheels.get(0).getCurrentItem());
    }

    /** The host hands PicEdit's native stitcher ("ppam") to its stand-in, as Android loads the library. */
    @Implements(PicEdit.class)
    public static class NativeStitcher {
        @Implementation
        protected byte[] llppath(String pathStr, int[] extraParams, int bigWidth, int bigHeight) {
            return Ppam.llppath(pathStr, extraParams, bigWidth, bigHeight);
        }
    }

    /**
     * Taps the camera in the list; its player opens on the time-lapse tab, whose album button opens
     * the alert screen by its route (`/system/album/timelapsed`) on the time-lapse page.
     */
    static Activity openTimelapseAlbum(AppHost host, String name) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        host.await(() -> find(host.current().getWindow().getDecorView(), name) != null, 15000);
        row(host.current(), name).performClick();
        host.await(() -> host.current() instanceof CameraPlayerV2Activity
                && host.current().findViewById(R.id.btnTimelapsedPhotos) != null, 20000);
        host.current().findViewById(R.id.btnTimelapsedPhotos).performClick();
        host.await(() -> host.current() instanceof UserMessageActivity, 10000);
        return host.current();
    }

    /** An MP4 file's bytes: its first box ("ftyp"), then the text. */
    private static byte[] mp4(String text) {
        byte[] body = text.getBytes();
        byte[] file = new byte[16 + body.length];
        byte[] head = {0, 0, 0, 16, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0};
        System.arraycopy(head, 0, file, 0, 16);
        System.arraycopy(body, 0, file, 16, body.length);
        return file;
    }

    /** The list row that shows this text, or null. */
    private static View row(Activity screen, String when) {
        View view = find(screen.getWindow().getDecorView(), when);
        while (view != null && !(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }
}
