package com.dorvania.yicamera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.dorvania.yicamera.activity.SplashActivity;
import com.dorvania.yicamera.config.YiConfig;
import com.dorvania.yicamera.region.ConfigStore;
import com.syvolin.base.util.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The app config's ads from the app's start: the main screen fetches the config and keeps it; the
 * next start's splash hands its splash ad and alert ads to the download services; the start after
 * that shows the splash ad.
 */
@RunWith(AppTestRunner.class)
public class AppConfigAdsTest {
    private static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** Starts the launcher screen as Android does and runs the services it starts, as Android would. */
    private static SplashActivity start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // What an earlier start asked for has run then (before the config was kept).
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) {
        }
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launch).setup();
        for (Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(); service != null;
             service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) {
            Robolectric.buildService(Class.forName(service.getComponent().getClassName()).asSubclass(Service.class), service)
                    .create().startCommand(0, 1);
        }
        return splash.pause().stop().destroy().get();
    }

    @Test
    public void configAdsFromStart() throws Exception {
        String base = AppTestRunner.server().baseUrl();
        long now = System.currentTimeMillis();
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        String splashPicture = AppTestRunner.server().putPicture("config_splash.png", 36, 64, 0x22AA66);
        String alertPicture = AppTestRunner.server().putPicture("config_alert.png", 16, 16, 0x3366CC);
        AppTestRunner.server().ads.setSplashAd(100, splashPicture, base + "/h5/ad/splash",
                format.format(new Date(now - 86400000L)), format.format(new Date(now + 86400000L)));
        AppTestRunner.server().ads.addSlotAd(4, 24, alertPicture, base + "/h5/ad/alert");

        // The first start: the main screen fetches the config and keeps it.
        AppHost host = AppHost.launchSignedIn("config.ads@example.com", "Passw0rd!");
        host.await(() -> YiConfig.getConfig().adsJson.isValid, 15000);
        assertEquals(24, new com.dorvania.yicamera.region.AdAlertListConfig(ConfigStore.loadConfig().toString())
                .getItemByPosition(4).getId());
        assertEquals(base + "/h5/ad/splash", ConfigStore.loadConfig().adsConfig.adsUrl);

        // The next start: no ad yet; the splash's services download the ad's and the alert slot's pictures.
        assertEquals(View.GONE, start().findViewById(R.id.tvSplashSkip).getVisibility());
        host.await(() -> !TextUtils.isEmpty(YiConfig.getAdsPicPath()) && !TextUtils.isEmpty(ConfigStore.getAdsAlertPic()), 15000);
        assertArrayEquals(fetch(splashPicture), Files.readAllBytes(new File(YiConfig.getAdsPicPath()).toPath()));
        assertArrayEquals(fetch(alertPicture), Files.readAllBytes(new File(ConfigStore.getAdsAlertPic()).toPath()));
        assertEquals(24, ConfigStore.loadAdsAlert().getItemByPosition(4).getId());

        // The start after: the splash shows the new ad with its skip control.
        assertEquals(View.VISIBLE, start().findViewById(R.id.tvSplashSkip).getVisibility());
        assertEquals(false, PreferenceHelper.getInstance().getBoolean("ADS_FIRST_KEY", true));
    }
}
