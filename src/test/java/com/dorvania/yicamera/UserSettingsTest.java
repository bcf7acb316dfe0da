/*
 * Drives the signed-in app through AppHost against the test server, checking the settings and
 * feedback screens end to end. Watching a camera fills the shared TrafficManager counts, which the
 * settings screen then shows, deletes and confirms as gone. The same run checks the version
 * against what the server publishes, then signs out and relaunches to see where the app starts. A
 * second test switches the region to China before launching and reads the feedback the server
 * received. Every test first resets to signed out, so no account carries over.
 */
package com.dorvania.yicamera;

import static com.dorvania.yicamera.AppHost.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvania.yicamera.activity.MainActivity;
import com.dorvania.yicamera.activity.camera.CameraPlayerActivity;
import com.dorvania.yicamera.activity.login.LoginPlatformActivity;
import com.dorvania.yicamera.activity.login.LoginPlatformInternationalActivity;
import com.dorvania.yicamera.activity.user.OptimizOrSuggestActivity;
import com.dorvania.yicamera.activity.user.TrafficStatisticsActivity;
import com.dorvania.yicamera.activity.user.UserSettingActivity;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.db.TrafficManager;
import com.dorvania.yicamera.region.RegionConfig;
import com.dorvania.yicamera.util.AppDateUtil;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.xiaomi.fastvideo.PhotoView2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * The account settings screen (`UserSettingActivity`), as Android starts it from its manifest entry:
 * the traffic the live view counted, by day; the app version check against what the server
 * publishes; signing out, after which a restart starts at the sign-in screen.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "h1200dp")
public class UserSettingsTest {

    /**
     * The one camera the traffic test adds to the account.
     */
    private static final String UID = "TNPUSAQ-515151-ABCDE";

    /** Each test starts signed out. */
    @Before
    public void signedOut() {
        AppHost.signedOut();
    }

    /** Taps the camera in the list, watches its frames for a few seconds, and goes back to the list. */
    private static void watch(AppHost host, String name) {
        host.await(() -> host.current() instanceof MainActivity
                && find(host.current().getWindow().getDecorView(), name) != null, 15000);
        View row = find(host.current().getWindow().getDecorView(), name);
        // The match is the name text inside a row, so this climbs to the RecyclerView's direct
        // child, the row itself, before clicking.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        host.await(() -> host.current() instanceof CameraPlayerActivity
                && ((PhotoView2) host.current().findViewById(R.id.videoPlayer)).getPicture() != null, 20000);
        // A wall-clock deadline 3.5 s ahead; runUntil keeps the app running until it passes, with
        // 5000 ms as the limit, so the player keeps counting traffic.
        long until = System.currentTimeMillis() + 3500;
        host.runUntil(() -> System.currentTimeMillis() > until, 5000);
        host.back();
    }

    private static String text(AppHost host, int id) {
        return ((TextView) host.current().findViewById(id)).getText().toString();
    }

    private static boolean toasted(AppHost host, int stringId) {
        return host.current().getString(stringId).equals(ShadowToast.getTextOfLatestToast());
    }

    /**
     * Adds up every day's value; an empty list gives 0.
     */
    private static double sum(List<Double> days) {
        double all = 0;
        for (double day : days) {
            all += day;
        }
        return all;
    }

    @Test
    public void trafficByDayVersionCheckAndSignOutKeptAcrossARestart() {
        AppHost host = AppHost.launchSignedIn("settings@example.com", "Secret123", AppHost.camera(UID, "Porch"));
        watch(host, "Porch");
        List<Double> mobile = TrafficManager.getInstance().getDailyTrafficList(0);
        // List 0 is the one the statistics screen shows as mobile traffic; the watch just made
        // must all land in slot 14, so the whole list sums to that slot alone.
        assertTrue(mobile.get(14) > 0);
        assertEquals(mobile.get(14), sum(mobile), 0);

        host.current().startActivity(new Intent(host.current(), UserSettingActivity.class));
        host.await(() -> host.current() instanceof UserSettingActivity, 5000);
        host.current().findViewById(R.id.llTrafficStatistics).performClick();
        host.await(() -> host.current() instanceof TrafficStatisticsActivity, 5000);
        // One decimal place, for example 0.43 becomes "0.4MB"; the Wi-Fi line stays "0MB" since
        // nothing was counted there.
        assertEquals(String.format("%.1fMB", mobile.get(14)), text(host, R.id.tStatisticsNetFlow));
        assertEquals("0MB", text(host, R.id.tStatisticsWifiFlow));
        // The period label is built from the date 14 days back.
        assertEquals(host.current().getString(R.string.traffic_statistics_time, AppDateUtil.formatDateDaysAgo(14)),
                text(host, R.id.tStatisticsTime));

        ((SimpleBarRootActivity) host.current()).getMenu(R.id.delete).performClick();
        // Deleting asks first; the dialog's right button confirms.
        host.await(() -> host.dialogView(R.id.btnDialogRight) != null, 5000);
        host.dialogView(R.id.btnDialogRight).performClick();
        host.await(() -> "0MB".equals(text(host, R.id.tStatisticsNetFlow)), 5000);
        assertTrue(toasted(host, R.string.delete_success));
        // The stored counts are cleared as well, not only the numbers on screen.
        assertEquals(0, sum(TrafficManager.getInstance().getDailyTrafficList(0)), 0);
        host.back();

        // Nothing published: the check fails; the version this app is: none newer; a newer one: its notes.
        host.current().findViewById(R.id.llCheckVersion).performClick();
        host.await(() -> toasted(host, R.string.Upgrade_failed), 10000);
        AppTestRunner.server().userCenterApi.publishApp(1, 1, "First release");
        host.current().findViewById(R.id.llCheckVersion).performClick();
        host.await(() -> toasted(host, R.string.none_update), 10000);
        AppTestRunner.server().userCenterApi.publishApp(2, 1, "Faster live view");
        host.current().findViewById(R.id.llCheckVersion).performClick();
        // A newer version opens a dialog carrying its notes; cancelling it must close it.
        host.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), "Faster live view") != null, 10000);
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        update.findViewById(R.id.umeng_update_id_cancel).performClick();
        assertTrue(!update.isShowing());

        // Signing out also asks for confirmation and ends on the international sign-in screen,
        // since this test keeps the default region.
        host.current().findViewById(R.id.btnLogout).performClick();
        host.await(() -> host.dialogView(R.id.btnDialogRight) != null, 5000);
        host.dialogView(R.id.btnDialogRight).performClick();
        host.await(() -> host.current() instanceof LoginPlatformInternationalActivity, 10000);

        // Backing out until no activity remains closes the app; clearing the in-memory user leaves
        // only what was stored to decide the next start.
        while (host.current() != null) {
            host.back();
        }
        UserManager.getInstance().setUser(null);
        AppHost again = AppHost.launch();
        // The relaunch begins at the sign-in screen, so the sign-out was stored.
        assertTrue(again.current() instanceof LoginPlatformActivity);
    }

    /** On the China server, the Me tab's suggestion screen sends the feedback type the user picked (the third: 3). */
    @Test
    public void aSuggestionIsSentWithThePickedType() {
        // Chosen before launch so the app starts on the China server.
        RegionConfig.selectCountry("CN");
        AppHost host = AppHost.launchSignedIn("suggest@example.com", "Secret123");
        host.current().findViewById(R.id.rbMyTab).performClick();
        // The Me tab's rows appear only after the tab switch, so this waits until the row is
        // actually shown.
        host.await(() -> host.current().findViewById(R.id.llOptimizOrSuggest).isShown(), 15000);
        host.current().findViewById(R.id.llOptimizOrSuggest).performClick();
        host.await(() -> host.current() instanceof OptimizOrSuggestActivity, 5000);
        host.current().findViewById(R.id.tv_three).performClick();
        ((EditText) host.current().findViewById(R.id.edtContent)).setText("Show the battery level");
        host.current().findViewById(R.id.btnOk).performClick();
        // The server keeps feedback per account; this waits until the first message arrives.
        host.await(() -> !AppTestRunner.server().feedback("suggest@example.com").isEmpty(), 15000);
        assertEquals("Show the battery level", AppTestRunner.server().feedback("suggest@example.com").get(0).get("ask"));
        // The type arrives as text, the third choice being "3".
        assertEquals("3", AppTestRunner.server().feedback("suggest@example.com").get(0).get("askType"));
    }
}
