package com.dorvania.yicamera;

import static com.dorvania.yicamera.AppHost.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dorvania.yicamera.activity.camera.CameraPlayerActivity;
import com.dorvania.yicamera.region.RegionConfig;
import com.dorvania.yicamera.util.FileUtils2;
import com.syvolin.babycam.BabyDiaryInfoActivity;
import com.syvolin.babycam.BabyVideoPlayerActivity;
import com.syvolin.babycam.R;
import com.syvolin.babycam.diary.BabyDiary;
import com.syvolin.babycam.diary.BabyDiaryActivity;
import com.syvolin.babycam.report.HowitWorksActivity;
import com.syvolin.babycam.view.BabyHumidityChartView;
import com.syvolin.babycam.view.BabyTemperatureChartView;
import com.syvolin.babycam.view.MotionLogView;
import com.syvolin.cloud.newCloud.activity.ChinaPurchaseActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.BabyApi;

/**
 * The baby's diary and report, from the baby controller of the camera's live view, as the server
 * holds what the camera sent.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "h1200dp")
public class BabyDiaryReportTest {
    private static final String ACCOUNT = "diary@example.com";
    private static final String UID = "TNPCHNA-515151-ABCDE";
    private static final long HOUR = 3600000L;

    /**
     * The diary lists the camera's pictures newest first, under a tip that the service has run out
     * (the account has a baby camera and no service), which opens the renewal page; an entry opens
     * with its text. The report shows the day
     * with data: the time the baby went to bed, the room's temperature and humidity in the
     * five minutes of each reading, and the night's sleep video, which plays and is deleted; "how
     * it works" takes feedback that the server keeps.
     */
    @Test
    public void diaryAndReportShowWhatTheCameraSent() throws Exception {
        RegionConfig.setCountryAndServer("CN", "CHN");
        AppHost host = AppHost.launchSignedIn(ACCOUNT, "Secret123", BabyControllerTest.babyCamera(UID, "Crib"));
        BabyApi baby = AppTestRunner.server().babyApi;
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        long today = day.getTimeInMillis();
        long lea = baby.addBaby(ACCOUNT, "Lea", today - 200 * 24 * HOUR, UID);
        baby.addDiary(lea, today - 14 * HOUR, "Bath time");
        // Today, and not ahead of now: the camera page counts the diary up to now.
        baby.addDiary(lea, Math.min(today + HOUR / 2, System.currentTimeMillis()), "First smile");
        baby.addReading(lea, today + 2 * HOUR, 22, 48);
        baby.addReading(lea, today + 5 * HOUR + 10 * 60000, 24, 52);
        baby.addSpell(lea, "crys", today + 2 * HOUR, 600, 0);
        baby.addSpell(lea, "actives", today + 3 * HOUR, 300, 25);
        baby.setInBed(lea, today, 20 * 60 + 30);
        baby.addSleepVideo(lea, today + HOUR, today + HOUR + 10 * 60000, "plain sleep video".getBytes(StandardCharsets.UTF_8));
        baby.addSleepVideo(lea, today + 3 * HOUR, today + 3 * HOUR + 10 * 60000,
                "\0\0\0\20ftypisom\0\0\0\0 mp4 sleep video".getBytes(StandardCharsets.ISO_8859_1));

        BabyControllerTest.openCamera(host, "Crib");
        // The diary's count and the time in bed come in answers of their own.
        host.await(() -> "Lea".equals(BabyControllerTest.text(host, R.id.babyNickname))
                && "2".equals(BabyControllerTest.text(host, R.id.newDiaryCount))
                && !BabyControllerTest.text(host, R.id.bedHour).isEmpty(), 20000);
        assertEquals("20", BabyControllerTest.text(host, R.id.bedHour));
        assertEquals("30", BabyControllerTest.text(host, R.id.bedMinute));

        // The diary: the tip, then today's picture and yesterday's.
        host.current().findViewById(R.id.diaryPanel).performClick();
        host.await(() -> host.current() instanceof BabyDiaryActivity && host.visibleTexts().contains("First smile"), 15000);
        assertTrue(host.visibleTexts().contains("Bath time"));
        host.current().findViewById(R.id.tvRenew).performClick();
        host.await(() -> host.current() instanceof ChinaPurchaseActivity, 10000);
        host.back();
        GridView grid = host.current().findViewById(R.id.rvBabyDiary);
        android.view.View cell = find(grid, "First smile");
        while (cell.getParent() != grid) {
            cell = (android.view.View) cell.getParent();
        }
        grid.performItemClick(cell, grid.getPositionForView(cell), 0);
        host.await(() -> host.current() instanceof BabyDiaryInfoActivity, 10000);
        assertEquals("First smile", ((EditText) host.current().findViewById(R.id.etDescription)).getText().toString());
        host.back();
        // Shared with no copy of its picture on the phone (the entry's nonce is empty): the dialog
        // shows the entry with the picture from the server.
        cell = find(grid, "First smile");
        while (cell.getParent() != grid) {
            cell = (android.view.View) cell.getParent();
        }
        View set = cell.findViewById(R.id.ivSet);
        new File(((BabyDiary) set.getTag()).getThumbnailLocalPath(host.current())).delete();
        set.performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tvSetShare).performClick();
        host.step();
        android.app.Dialog share = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals("First smile", ((TextView) share.findViewById(R.id.tvContent)).getText().toString());
        share.findViewById(R.id.ivClose).performClick();
        host.step();
        host.back();

        // The report of today.
        host.await(() -> host.current() instanceof CameraPlayerActivity, 5000);
        host.current().findViewById(R.id.reportLayout).performClick();
        host.await(() -> host.current() instanceof BabyDiaryActivity
                && host.visibleTexts().contains("Went to bed at 20:30"), 15000);
        LinearLayout days = host.current().findViewById(R.id.reportDays);
        assertEquals(1, days.getChildCount());
        BabyTemperatureChartView temperature = host.current().findViewById(R.id.babyTemperatureChartView);
        BabyHumidityChartView humidity = host.current().findViewById(R.id.babyHumidityChartView);
        // One slot every five minutes: 2:00 is slot 24, 5:10 slot 62, 5:00 (no reading) slot 60.
        // The readings come in their own answer, which may follow the day's report.
        host.await(() -> !temperature.getLabels(24)[1].isEmpty(), 15000);
        assertEquals("22 °C", temperature.getLabels(24)[1]);
        assertEquals("24 °C", temperature.getLabels(62)[1]);
        assertEquals("", temperature.getLabels(60)[1]);
        assertEquals("52 %", humidity.getLabels(62)[1]);
        // The cursor's time at noon and at one in the afternoon, in the 12-hour form of the axis.
        assertEquals("12:00 PM", temperature.getLabels(144)[0]);
        assertEquals("1:00 PM", temperature.getLabels(156)[0]);

        // The night's motion comes in an answer of its own; its cursor dragged to the end of the day.
        MotionLogView motion = host.current().findViewById(R.id.reportMotion);
        java.lang.reflect.Field motionData = MotionLogView.class.getDeclaredField("mData");
        motionData.setAccessible(true);
        host.await(() -> {
            try {
                return motionData.get(motion) != null;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }, 15000);
        SeekBar cursor = find(motion, SeekBar.class);
        cursor.setProgress(cursor.getMax());
        motion.draw(new Canvas(Bitmap.createBitmap(Math.max(1, motion.getWidth()), Math.max(1, motion.getHeight()),
                Bitmap.Config.ARGB_8888)));

        // A sleep video downloaded once is found on the phone when opened again, and not fetched again.
        host.await(() -> find(host.current().getWindow().getDecorView(), "Sleep video 03:00 – 03:10") != null, 15000);
        File media = new File(FileUtils2.getUserMediaDir());
        int kept = mp4Count(media);
        find(host.current().getWindow().getDecorView(), "Sleep video 03:00 – 03:10").performClick();
        host.await(() -> host.current() instanceof BabyVideoPlayerActivity, 10000);
        host.current().findViewById(R.id.albumDownload).performClick();
        host.await(() -> mp4Count(media) == kept + 1, 10000);
        host.runUntil(() -> false, 1000);
        host.back();
        find(host.current().getWindow().getDecorView(), "Sleep video 03:00 – 03:10").performClick();
        host.await(() -> host.current() instanceof BabyVideoPlayerActivity, 10000);
        host.current().findViewById(R.id.albumDownload).performClick();
        host.runUntil(() -> false, 1000);
        assertEquals(kept + 1, mp4Count(media));
        host.back();

        // The sleep videos come in an answer of their own as well.
        host.await(() -> find(host.current().getWindow().getDecorView(), "Sleep video 01:00 – 01:10") != null, 15000);
        TextView video = find(host.current().getWindow().getDecorView(), "Sleep video 01:00 – 01:10");
        assertNotNull(host.visibleTexts().toString(), video);
        video.performClick();
        host.await(() -> host.current() instanceof BabyVideoPlayerActivity, 10000);
        host.current().findViewById(R.id.baby_delete).performClick();
        host.await(() -> host.dialogView(R.id.tv_confirm) != null, 5000);
        host.dialogView(R.id.tv_confirm).performClick();
        host.await(() -> host.current() instanceof BabyDiaryActivity
                && find(host.current().getWindow().getDecorView(), "Sleep video 01:00 – 01:10") == null, 15000);

        // Turned, the screen is made again and shows the day again.
        host.current().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        host.turnAsRequested();
        host.current().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        host.turnAsRequested();
        host.await(() -> host.current() instanceof BabyDiaryActivity
                && host.visibleTexts().contains("Went to bed at 20:30"), 15000);

        // How it works: two stars and a word, kept by the server.
        host.current().findViewById(R.id.reportHowItWorks).performClick();
        host.await(() -> host.current() instanceof HowitWorksActivity, 10000);
        host.current().findViewById(R.id.feedback).performClick();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.star2).performClick();
        ((EditText) dialog.findViewById(R.id.content)).setText("Clear enough");
        dialog.findViewById(R.id.submit).performClick();
        host.await(() -> !dialog.isShowing(), 15000);
        assertEquals("2", baby.feedback().get(0).get("rating"));
        assertEquals("Clear enough", baby.feedback().get(0).get("content"));
        assertTrue(host.current() instanceof HowitWorksActivity);
    }

    private static int mp4Count(File dir) {
        String[] names = dir.list((d, name) -> name.endsWith(".mp4"));
        return names == null ? 0 : names.length;
    }
}
