package com.dorvania.yicamera;

import static com.dorvania.yicamera.AppHost.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvania.yicamera.activity.MainActivity;
import com.dorvania.yicamera.activity.album.AlbumActivity;
import com.dorvania.yicamera.activity.camera.CameraPlayerActivity;
import com.dorvania.yicamera.activity.message.DeviceLoginMessageActivity;
import com.dorvania.yicamera.activity.message.NotificationActivity;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.db.TrafficManager;
import com.xiaomi.fastvideo.PhotoView2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;

/** The app's stores across a restart (screens closed, memory gone): what the running app wrote, it reads back. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "h1200dp")
public class StoreTest {

    private static final String UID = "TNPUSAQ-424242-ABCDE";

    /** Each test starts signed out, whatever an earlier test of the class left in the app's statics. */
    @Before
    public void signedOut() {
        AppHost.signedOut();
    }

    /** Taps the camera in the list, watches its frames for a few seconds, and goes back to the list. */
    private static void watch(AppHost host, String name) {
        assertTrue(host.runUntil(() -> host.current() instanceof MainActivity
                && find(host.current().getWindow().getDecorView(), name) != null, 15000));
        View row = find(host.current().getWindow().getDecorView(), name);
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof CameraPlayerActivity
                && ((PhotoView2) host.current().findViewById(R.id.videoPlayer)).getPicture() != null, 20000));
        long until = System.currentTimeMillis() + 3500;
        host.runUntil(() -> System.currentTimeMillis() > until, 5000);
        host.back();
    }

    /** Closes every screen and forgets what the app held in memory, as a restart does. */
    private static void restart(AppHost host) {
        while (host.current() != null) {
            host.back();
        }
        UserManager.getInstance().setUser(null);
        AntsApplication.myDeviceList.clear();
    }

    /** Today's stored traffic (MB) of the signed-in account, on Wi-Fi (1) or mobile data (0). */
    private static double todaysTraffic(int wifi) {
        List<Double> days = TrafficManager.getInstance().getDailyTrafficList(wifi);
        return days.get(days.size() - 1);
    }

    /** Opens the Me tab's notices: the list shows what the stores hold once the server's notices are fetched into them. */
    private static void openNotices(AppHost host) {
        host.current().findViewById(R.id.rbMyTab).performClick();
        host.step();
        host.current().findViewById(R.id.llMessage2).performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof NotificationActivity, 5000));
    }

    /** The sign-in notice row of the notices list. */
    private static View signInNotice(AppHost host) {
        assertTrue(host.runUntil(() -> find(host.current().getWindow().getDecorView(),
                host.current().getString(R.string.notification_loginNotice)) != null, 10000));
        View row = find(host.current().getWindow().getDecorView(), host.current().getString(R.string.notification_loginNotice));
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        return row;
    }

    /** The colour of the sign-in notice's line: unread and read rows differ. */
    private static int signInNoticeColor(AppHost host) {
        return ((TextView) signInNotice(host).findViewById(R.id.tvSubTitle)).getCurrentTextColor();
    }

    /**
     * What the running app stored keeps across a restart: the data the live view used (the next
     * session adds to today's total) and the sign-in notice, read before the restart and still read
     * after it; the album opens from the Me tab.
     */
    @Test
    public void trafficAndNoticesOutliveARestart() {
        AppHost first = AppHost.launchSignedIn("stores@example.com", "Secret123", AppHost.camera(UID, "Garage"));
        watch(first, "Garage");
        double once = todaysTraffic(0);
        assertTrue(once > 0);
        openNotices(first);
        int unread = signInNoticeColor(first);
        signInNotice(first).performClick();
        assertTrue(first.runUntil(() -> first.current() instanceof DeviceLoginMessageActivity
                && first.visibleTexts().toString().contains("robolectric"), 10000));
        first.back();
        int read = signInNoticeColor(first);
        assertTrue(read != unread);
        restart(first);

        AppHost second = AppHost.launch();
        assertTrue(second.current() instanceof MainActivity);
        watch(second, "Garage");
        assertTrue(todaysTraffic(0) > 1.5 * once);
        openNotices(second);
        assertEquals(read, signInNoticeColor(second));
        second.back();
        second.current().findViewById(R.id.llPhotoSave2).performClick();
        assertTrue(second.runUntil(() -> second.current() instanceof AlbumActivity
                && second.visibleTexts().contains(second.current().getString(R.string.album_picture)), 5000));
    }

    /** Traffic on Wi-Fi and on mobile data is kept apart; another account's traffic is not counted as this one's. */
    @Test
    public void wifiAndMobileTrafficAndEachAccountsAreKeptApart() {
        AppHost host = AppHost.launchSignedIn("mobile@example.com", "Secret123", AppHost.camera(UID, "Garage"));
        watch(host, "Garage");
        double mobile = todaysTraffic(0);
        assertTrue(mobile > 0);
        assertEquals(0, todaysTraffic(1), 0);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        watch(host, "Garage");
        assertTrue(todaysTraffic(1) > 0);
        assertEquals(mobile, todaysTraffic(0), 0);
        restart(host);

        AppHost.signedOut();
        AppHost other = AppHost.launchSignedIn("other@example.com", "Secret123", AppHost.camera(UID, "Garage"));
        assertTrue(other.current() instanceof MainActivity);
        assertEquals(0, todaysTraffic(0) + todaysTraffic(1), 0);
    }
}
