package com.dorvania.check;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.webkit.WebView;

import com.dorvania.yicamera.AppHost;
import com.dorvania.yicamera.AppTestRunner;
import com.dorvania.newui.setting.FAQActivity;
import com.dorvania.yicamera.R;
import com.dorvania.yicamera.constants.AppUrls;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.db.DevicesManager;
import com.syvolin.base.ui.BaseActivity;
import com.syvolin.base.util.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The older version's network check, from the signed-in app: the internet check asks the P2P
 * server (the server replacement) about the camera and keeps the result on it; the local check
 * reads the phone's connection first and fails on mobile data or no network.
 */
@RunWith(AppTestRunner.class)
public class NetCheckTest {
    private static final String UID = "TESTCAMERA0000000001";
    private static final String OFFLINE_UID = "TESTCAMERA0000000002";

    @Test
    public void internetAndLocalChecks() {
        AppHost host = AppHost.launchSignedIn("netcheck@example.com", "Secret123",
                AppHost.camera(UID, "Door"), AppHost.camera(OFFLINE_UID, "Yard").put("online", false));
        DeviceInfo camera = DevicesManager.getInstance().getDeviceByUid(UID);
        BaseActivity main = (BaseActivity) host.current();

        // reachable: the app keeps it on the camera and in its settings, and says so
        CheckNetCtrl.checkInternet(main, camera);
        host.await(() -> main.getString(R.string.checknet_ok).equals(ShadowToast.getTextOfLatestToast()), 15000);
        assertTrue(camera.isInternetConnectable);
        assertTrue(PreferenceHelper.getInstance().getBoolean("NETCHECK_INTERNET_DEVICE_" + UID, false));

        // a camera the P2P server can't reach
        DeviceInfo offline = DevicesManager.getInstance().getDeviceByUid(OFFLINE_UID);
        offline.isInternetConnectable = true;
        PreferenceHelper.getInstance().putBoolean("NETCHECK_INTERNET_DEVICE_" + OFFLINE_UID, true);
        CheckNetCtrl.checkInternet(main, offline);
        host.await(() -> !PreferenceHelper.getInstance().getBoolean("NETCHECK_INTERNET_DEVICE_" + OFFLINE_UID, true), 15000);
        assertFalse(offline.isInternetConnectable);

        // both checks: the local one fails on mobile data (the phone's network here), the internet one passes
        List<Boolean> ends = new CopyOnWriteArrayList<>();
        CheckNetCtrl.NetCheck(main, camera, ends::add);
        host.await(() -> ends.size() == 2, 15000);
        assertEquals(Boolean.FALSE, ends.get(0));
        assertEquals(Boolean.TRUE, ends.get(1));

        // with no network at all the local check ends at once
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        List<String> prompts = new CopyOnWriteArrayList<>();
        CheckNetCtrl.checkIntranet(main);
        CheckNetCtrl.get(main, (ok, prompt, terminated, internet, check) -> prompts.add(ok + " " + prompt));
        host.await(() -> !prompts.isEmpty(), 15000);
        assertEquals("false " + main.getString(R.string.checknet_error_connect_error), prompts.get(0));

        // the check's help page: the FAQ screen loads the server's page
        CheckNetCtrl.gotoIntranetFAQ(main);
        host.await(() -> host.current() instanceof FAQActivity, 15000);
        WebView page = host.current().findViewById(R.id.webviewFaq);
        assertEquals(AppUrls.getHost() + "/h5/faq", shadowOf(page).getLastLoadedUrl());
    }
}
