package com.dorvania.yicamera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.dorvania.yicamera.activity.AdActivity;
import com.dorvania.yicamera.activity.SplashActivity;
import com.dorvania.yicamera.activity.login.LoginPlatformActivity;
import com.dorvania.yicamera.region.ConfigStore;
import com.dorvania.yicamera.service.DownloadAdsAlertService;
import com.miui.zeus.mimo.sdk.InterstitialAd;
import com.netease.newsfeedshybrid.feeds.DetailActivity;
import com.netease.newsfeedshybrid.feeds.callback.HybridNewsInfo;
import com.netease.newsfeedshybrid.feeds.webview.HybridView;
import com.syvolin.base.util.PreferenceHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * The splash's own ad, which the splash shows from what an earlier run stored; and the ad and
 * news-feed screens that nothing in the app opens, started as Android starts them: the Xiaomi
 * interstitial screen, the MobAD landing page, the news feed's detail screen, and the service
 * that fetches the alert player's ad picture.
 */
@RunWith(AppTestRunner.class)
public class AdScreensTest {
    private static Activity awaitScreen(AppHost host, Class<? extends Activity> screen, Activity other) {
        host.await(() -> screen.isInstance(host.current()) && host.current() != other, 15000);
        return host.current();
    }

    private static HybridView pageOf(AppHost host) {
        host.await(() -> AppHost.find(host.current().getWindow().getDecorView(), HybridView.class) != null, 15000);
        return AppHost.find(host.current().getWindow().getDecorView(), HybridView.class);
    }

    private static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** The launcher screen, started as Android starts it, with the splash ad stored as shown from start to end (dates). */
    private static SplashActivity splashWithAd(String picture, String page, Date start, Date end) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        PreferenceHelper.getInstance().putString("ADS_PIC", picture);
        PreferenceHelper.getInstance().putString("ADS_JSON", "{\"rate\":100,\"adsUrl\":\"" + page + "\",\"startDate\":\""
                + format.format(start) + "\",\"expireDate\":\"" + format.format(end) + "\",\"url1080x1920\":\"" + picture + "\"}");
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
    }

    /**
     * The next screen the splash starts. A tap leaves only once its device list has loaded (in the
     * background), so the main looper is stepped in 100 ms while that load may still run.
     */
    private static Intent nextStarted(Activity splash) throws InterruptedException {
        Intent next = shadowOf(splash).getNextStartedActivity();
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            next = shadowOf(splash).getNextStartedActivity();
        }
        return next;
    }

    @Test
    public void adAndFeedScreens() throws Exception {
        String base = AppTestRunner.server().baseUrl();
        long now = System.currentTimeMillis();

        // The splash's ad, as an earlier run downloaded it: shown with its skip control; a tap
        // goes on to the next screen and opens the ad's page over it. Once expired it isn't shown.
        File adPicture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "ads_splash.png");
        Files.write(adPicture.toPath(), fetch(AppTestRunner.server().putPicture("ads_splash.png", 36, 64, 0x22AA66)));
        SplashActivity splash = splashWithAd(adPicture.getPath(), base + "/h5/ad/splash", new Date(now - 86400000L), new Date(now + 86400000L));
        assertEquals(View.VISIBLE, splash.findViewById(R.id.tvSplashSkip).getVisibility());
        splash.findViewById(R.id.llSplash).performClick();
        Map<String, Intent> started = new HashMap<>();
        for (Intent next = nextStarted(splash); next != null; next = shadowOf(splash).getNextStartedActivity()) {
            started.put(next.getComponent().getClassName(), next);
        }
        assertTrue(started.toString(), started.containsKey(LoginPlatformActivity.class.getName()));
        assertEquals(base + "/h5/ad/splash", started.get(com.dorvania.yicamera.activity.WebViewActivity.class.getName())
                .getStringExtra(com.dorvania.yicamera.activity.WebViewActivity.INTENT_KEY_URL));
        assertTrue(splash.isFinishing());
        // Untouched, the ad stays its 5 seconds (the splash alone stays 1), then the app goes on.
        SplashActivity untouched = splashWithAd(adPicture.getPath(), base + "/h5/ad/splash", new Date(now - 86400000L), new Date(now + 86400000L));
        long shownAt = SystemClock.uptimeMillis();
        Intent next = null;
        for (int i = 0; i < 1000 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
            next = shadowOf(untouched).getNextStartedActivity();
        }
        assertTrue(SystemClock.uptimeMillis() - shownAt >= 5000);
        assertEquals(LoginPlatformActivity.class.getName(), next.getComponent().getClassName());
        assertNull(shadowOf(untouched).getNextStartedActivity());
        SplashActivity expired = splashWithAd(adPicture.getPath(), base + "/h5/ad/splash", new Date(now - 2 * 86400000L), new Date(now - 86400000L));
        assertEquals(View.GONE, expired.findViewById(R.id.tvSplashSkip).getVisibility());
        // Its skip control goes straight on to the next screen, with no ad page.
        SplashActivity skipped = splashWithAd(adPicture.getPath(), base + "/h5/ad/splash", new Date(now - 86400000L), new Date(now + 86400000L));
        long skippedAt = SystemClock.uptimeMillis();
        skipped.findViewById(R.id.tvSplashSkip).performClick();
        assertEquals(LoginPlatformActivity.class.getName(), nextStarted(skipped).getComponent().getClassName());
        assertTrue(SystemClock.uptimeMillis() - skippedAt < 5000);
        assertNull(shadowOf(skipped).getNextStartedActivity());
        PreferenceHelper.getInstance().putString("ADS_PIC", "");

        AppHost host = AppHost.launch();

        // The Xiaomi interstitial: filled, shown and closed, after which its screen goes.
        InterstitialAd.setFill(true);
        host.current().startActivity(new Intent(host.current(), AdActivity.class));
        Activity interstitial = awaitScreen(host, AdActivity.class, null);
        host.await(interstitial::isFinishing, 15000);

        // The MobAD landing page loads the address it is given; its close button leaves it.
        host.current().startActivity(new Intent(host.current(), com.mob.adsdk.activity.WebViewActivity.class)
                .putExtra("urlIntent", base + "/h5/ad/landing"));
        Activity landing = awaitScreen(host, com.mob.adsdk.activity.WebViewActivity.class, null);
        assertEquals(base + "/h5/ad/landing", shadowOf((WebView) landing.findViewById(R.id.webView)).getLastLoadedUrl());
        landing.findViewById(R.id.iv_close).performClick();
        host.await(landing::isFinishing, 15000);

        // The feed's detail screen: an ad's page, then an article.
        DetailActivity.start(host.current(), base + "/h5/news/ad");
        Activity adPage = awaitScreen(host, DetailActivity.class, null);
        assertEquals(base + "/h5/news/ad", shadowOf(pageOf(host)).getLastLoadedUrl());
        HybridNewsInfo article = new HybridNewsInfo();
        article.url = base + "/h5/news/1";
        DetailActivity.start(host.current(), article);
        Activity detail = awaitScreen(host, DetailActivity.class, adPage);
        assertTrue(host.visibleTexts().contains(detail.getString(R.string.nfh_detail)));
        assertEquals(base + "/h5/news/1", shadowOf(pageOf(host)).getLastLoadedUrl());

        // The alert ads' service fetches the picture of the list's alert slot (position 4) from the
        // server and keeps it with the list; another slot's picture is not fetched.
        String slot1 = AppTestRunner.server().putPicture("ads_alert_1.png", 16, 16, 0xCC3333);
        String slot4 = AppTestRunner.server().putPicture("ads_alert_4.png", 16, 16, 0x3366CC);
        String list = new JSONObject().put("ads", new JSONArray()
                .put(new JSONObject().put("position", 1).put("id", 11).put("imgUrl", slot1))
                .put(new JSONObject().put("position", 4).put("id", 14).put("imgUrl", slot4).put("adsUrl", base + "/h5/ad/alert")))
                .toString();
        Robolectric.buildService(DownloadAdsAlertService.class, new Intent(host.current(), DownloadAdsAlertService.class)
                .putExtra("ADS_ALERT_NEED_DOWNLOAD", true).putExtra("ADS_ALERT_JSON_STRING", list)).create().startCommand(0, 1);
        host.await(() -> !TextUtils.isEmpty(ConfigStore.getAdsAlertPic()), 15000);
        File saved = new File(ConfigStore.getAdsAlertPic());
        assertEquals("ads_alert_ads_alert_4.png", saved.getName());
        assertArrayEquals(fetch(slot4), Files.readAllBytes(saved.toPath()));
        assertEquals(14, ConfigStore.loadAdsAlert().getItemByPosition(4).getId());
        assertFalse(new File(saved.getParentFile(), "ads_alert_ads_alert_1.png").exists());

        // Restarted by Android after its process was ended, the service gets no intent: it stops.
        DownloadAdsAlertService restarted = Robolectric.buildService(DownloadAdsAlertService.class).create().get();
        restarted.onStartCommand(null, 0, 2);
        assertTrue(shadowOf(restarted).isStoppedBySelf());
    }
}
