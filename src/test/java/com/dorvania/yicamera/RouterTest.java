package com.dorvania.yicamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dorvania.yicamera.activity.camera.MutiPlayerLandscapeActivity;
import com.dorvania.yicamera.activity.camera.connection.ChoiceModeActivity;
import com.dorvania.yicamera.activity.camera.setting.Camera4GTrafficNewActivity;
import com.dorvania.yicamera.activity.user.FeedbackActivity2;
import com.dorvania.yicamera.activity.user.ShopActivity;
import com.dorvania.yicamera.region.RegionConfig;
import com.syvolin.cloud.e911.activity.E911Activity;
import com.syvolin.cloud.newCloud.activity.ChinaPurchaseActivity;
import com.syvolin.yiplayer.ui.MutiPlayerActivity2;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import server.ApiServer;

/** ARouter under the running app: a route the app's code opens starts the activity of its group. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "h1200dp")
public class RouterTest {

    /** Each test starts signed out. */
    @Before
    public void signedOut() {
        AppHost.signedOut();
    }

    /** The camera list's banner pager, or null. */
    private static ViewPager bannerPager(View view) {
        if (view instanceof ViewPager && view.getParent() != null && ((View) view.getParent()).getId() == R.id.bannerView) {
            return (ViewPager) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ViewPager pager = bannerPager(((ViewGroup) view).getChildAt(i));
                if (pager != null) {
                    return pager;
                }
            }
        }
        return null;
    }

    /** Swipes the banner pager to the page and taps it (the pager puts the last banner first: page 1 is the first). */
    private static void tapBanner(AppHost host, int page) {
        ViewPager pager = bannerPager(host.current().getWindow().getDecorView());
        pager.setCurrentItem(page, false);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                pager.getChildAt(i).performClick();
            }
        }
    }

    /**
     * On the China server, banners that open pages by route. One opens the emergency response purchase: the tap asks
     * the server for the E911 state ("to buy") and the app navigates to the route "/e911/webview", which starts
     * E911Activity with the purchase page. The next links to a page of the store's mini program ("wx_xcx" with the
     * page's path in Base64): the route "/device/store" starts ShopActivity with the decoded page, which it hands to
     * the mini program, and closes.
     */
    @Test
    public void bannerTapsNavigateByRoute() {
        RegionConfig.selectCountry("CN");
        ApiServer server = AppTestRunner.server();
        server.addBanner("Emergency", server.putPicture("e911.png", 640, 186, 0xC62828), 3, "app_native://e911CloudBuyVC");
        String page = Base64.encodeToString("pages/goods/index".getBytes(), Base64.NO_WRAP);
        server.addBanner("Store", server.putPicture("store.png", 640, 186, 0x2E7D32), 6, "wx_xcx?path=" + page);

        AppHost host = AppHost.launchSignedIn("route@example.com", "Secret123", AppHost.camera("TNPUSAQ-343434-ABCDE", "Garage"));
        assertTrue(host.runUntil(() -> bannerPager(host.current().getWindow().getDecorView()) != null, 15000));
        tapBanner(host, 1);
        assertTrue(host.runUntil(() -> host.current() instanceof E911Activity, 15000));
        assertEquals("https://app.cloudvendor.example/#/toE911Buy?test=false", host.current().getIntent().getStringExtra("path"));

        host.back();
        tapBanner(host, 2);
        assertTrue(host.runUntil(() -> host.current() instanceof ShopActivity, 15000));
        assertEquals("pages/goods/index", host.current().getIntent().getStringExtra("path"));
        assertTrue(host.current().isFinishing());
    }

    /**
     * A multi-view window's full-screen button navigates to the route "/muti/fullscreen": JumpFullscreenActivity opens
     * the player of that window's camera, which turns to landscape, full screen.
     */
    @Test
    public void multiViewWindowOpensFullScreenByRoute() {
        AppHost host = AppHost.launchSignedIn("full.route@example.com", "Secret123", AppHost.camera("TNPUSAQ-363636-ABCDE", "Hall"));
        assertTrue(host.runUntil(() -> host.visibleTexts().contains("Hall"), 15000));
        host.current().findViewById(R.id.ivMultiplayer).performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof MutiPlayerActivity2
                && host.current().findViewById(R.id.ivFullscreen).isShown(), 20000));

        host.current().findViewById(R.id.ivFullscreen).performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof MutiPlayerLandscapeActivity, 15000));
        assertEquals("TNPUSAQ-363636-ABCDE", host.current().getIntent().getStringExtra("uid"));
        host.turnAsRequested();
        assertTrue(host.current().findViewById(R.id.btnQuitFullScreen).isShown());
    }

    /**
     * A 4G camera (China server) whose SIM plan has run out: its charge button fetches the SIM and
     * opens the traffic screen; back on the list, its live view shows the expired plan instead of
     * video, and "extend use" navigates to the route "/camera/4gnew", a traffic screen for that camera.
     */
    @Test
    public void expiredSimLiveViewOpensTrafficByRoute() {
        RegionConfig.setCountryAndServer("CN", "CHN");
        String uid = "TNPCHNA-383838-ABCDE";
        ApiServer.Json camera = AppHost.camera(uid, "Field").put("model", 2).put("abilities", AppHost.abilities("4G"))
                .put("sim", new ApiServer.Json().put("originalCard", 1).put("endTime", System.currentTimeMillis() / 1000 - 3600));
        AppHost host = AppHost.launchSignedIn("sim.route@example.com", "Secret123", camera);
        assertTrue(host.runUntil(() -> host.current().findViewById(R.id.tvCharge) != null
                && host.current().findViewById(R.id.tvCharge).isShown(), 15000));
        host.current().findViewById(R.id.tvCharge).performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof Camera4GTrafficNewActivity, 15000));
        Activity first = host.current();
        host.back();

        host.current().findViewById(R.id.ivPlayLive).performClick();
        assertTrue(host.runUntil(() -> host.current().findViewById(R.id.tv4GExtendedUse) != null, 15000));
        host.current().findViewById(R.id.tv4GExtendedUse).performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof Camera4GTrafficNewActivity && host.current() != first, 15000));
        assertEquals(uid, host.current().getIntent().getStringExtra("uid"));
    }

    /**
     * Without cameras, the multi-view offers to add one: its button navigates to the route
     * "/camera/type_select", the choice of how to add a camera, and the multi-view closes.
     */
    @Test
    public void multiViewWithoutCamerasAddsOneByRoute() {
        RegionConfig.setCountryAndServer("US", "USA");
        AppHost host = AppHost.launchSignedIn("none.route@example.com", "Secret123");
        assertTrue(host.runUntil(() -> host.current().findViewById(R.id.ivMultiplayer) != null
                && host.current().findViewById(R.id.ivMultiplayer).isShown(), 15000));
        host.current().findViewById(R.id.ivMultiplayer).performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof MutiPlayerActivity2
                && host.current().findViewById(R.id.tvActivate).isShown(), 15000));
        Activity multiView = host.current();
        assertTrue(host.visibleTexts().contains(multiView.getString(R.string.camera_splitscreen_unbind_bottom)));
        multiView.findViewById(R.id.tvActivate).performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof ChoiceModeActivity, 15000));
        assertTrue(multiView.isFinishing());
    }

    /**
     * On the China server, the Me tab's cloud service exchange opens a purchase page whose script reports a problem:
     * the bridge's "feedbackProblems" navigates to the route "/app/feedback2", the feedback screen for question 10000.
     * A contact that is neither a phone number nor an e-mail is refused; with an e-mail the server keeps the feedback
     * and the screen closes.
     */
    @Test
    public void purchasePageOpensFeedbackByRoute() throws Exception {
        RegionConfig.selectCountry("CN");
        AppHost host = AppHost.launchSignedIn("feedback.route@example.com", "Secret123");
        host.current().findViewById(R.id.rbMyTab).performClick();
        assertTrue(host.runUntil(() -> host.current().findViewById(R.id.flCodeCharge).isShown(), 15000));
        host.current().findViewById(R.id.flCodeCharge).performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof ChinaPurchaseActivity, 15000));
        Object bridge = shadowOf((WebView) host.current().findViewById(R.id.dWebview)).getJavascriptInterface("_dsbridge");
        java.lang.reflect.Method call = bridge.getClass().getMethod("call", String.class, String.class);
        call.setAccessible(true);
        call.invoke(bridge, "feedbackProblems", "{\"data\":null}");
        assertTrue(host.runUntil(() -> host.current() instanceof FeedbackActivity2, 15000));

        Activity feedback = host.current();
        ((EditText) feedback.findViewById(R.id.edtContent)).setText("The plan is not shown");
        ((EditText) feedback.findViewById(R.id.edtUser)).setText("someone");
        feedback.findViewById(R.id.btnOk).performClick();
        assertTrue(feedback.findViewById(R.id.formatTip).isShown());
        long refused = SystemClock.elapsedRealtime();
        host.runUntil(() -> SystemClock.elapsedRealtime() - refused > 1000, 5000);
        assertTrue(AppTestRunner.server().feedback("feedback.route@example.com").isEmpty());

        ((EditText) feedback.findViewById(R.id.edtUser)).setText("feedback.route@example.com");
        feedback.findViewById(R.id.btnOk).performClick();
        assertTrue(host.runUntil(feedback::isFinishing, 15000));
        ApiServer.Json sent = AppTestRunner.server().feedback("feedback.route@example.com").get(0);
        assertEquals("The plan is not shown", sent.get("ask"));
        assertEquals("feedback.route@example.com", sent.get("contact"));
        assertEquals("10000", sent.get("qid"));
    }
}
