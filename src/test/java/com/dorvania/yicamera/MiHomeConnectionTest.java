/*
 * Turns Wi-Fi on, stubs the Mi OAuth answer with user id 4711, fills the sample application's
 * static context, token and Wi-Fi scan cache, then starts the screen by intent and waits on the
 * sample's smart-config record. The second test calls the account API directly with its own
 * callback and collects what it reports.
 */
package com.dorvania.yicamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.xiaomi.account.openauth.XiaomiOAuthorize;
import com.xiaomi.mihome.sdk.api.MiHomeCallback;
import com.xiaomi.mihome.sdk.api.model.MiAccountProfile;
import com.xiaomi.mihome.sdk.connect.DeviceConnectionNormal;
import com.xiaomi.mihome.sdk.connect.WifiScanService;
import com.xiaomi.mihome.sdk.internal.MiAccountApi;
import com.xiaomi.mihome.sdk.sample.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The MiHome SDK sample's Wi-Fi connection screen, which nothing in the app opens, started from its
 * manifest entry: with Wi-Fi on it asks the Mi account's profile and sends the chosen network to smart
 * config with the account's user id, and its status text follows the time since it started.
 */
@RunWith(AppTestRunner.class)
public class MiHomeConnectionTest {
    /**
     * Every network built here has the same WPA2-PSK capability string; only SSID and BSSID
     * differ.
     */
    private static ScanResult network(String ssid, String bssid) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = bssid;
        result.capabilities = "[WPA2-PSK-CCMP][ESS]";
        return result;
    }

    @Test
    public void connectsTheChosenNetworkForTheSignedInMiAccount() {
        AppHost host = AppHost.launch();
        Context app = host.current().getApplicationContext();
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        XiaomiOAuthorize.setAnswer("4711", "Mia");
        MyApplication.sContext = app;
        MyApplication.sAccessToken = "token-4711";
        // Two cached networks, in order: index 0 is "home", index 1 is "office".
        WifiScanService.mCacheResult.addAll(Arrays.asList(network("home", "aa:bb:cc:00:00:01"),
                network("office", "aa:bb:cc:00:00:02")));

        // Position 1 selects the second cached entry, "office", which is why the expected record
        // below begins with "office".
        host.current().startActivity(new Intent(host.current(), DeviceConnectionNormal.class)
                .putExtra("position", 1).putExtra("passwd", "secret"));
        host.await(() -> host.current() instanceof DeviceConnectionNormal, 15000);
        DeviceConnectionNormal screen = (DeviceConnectionNormal) host.current();

        assertTrue(host.visibleTexts().contains(screen.getString(R.string.kuailian_sub_main_title_3_1)));
        // The screen empties the shared scan cache once it has read the list.
        assertTrue(WifiScanService.mCacheResult.isEmpty());
        host.await(() -> !MyApplication.sSmartConfigs.isEmpty(), 15000);
        // A single record: the chosen SSID, then null, then the user id 4711 from the stubbed
        // OAuth answer.
        assertEquals(Collections.singletonList("office null 4711"), MyApplication.sSmartConfigs);
    }

    @Test
    public void anAccountReplyWithoutDataIsAFailure() {
        AppHost host = AppHost.launch();
        XiaomiOAuthorize.setAnswer("4711", "Mia");
        List<String> answers = new ArrayList<>();
        new MiAccountApi(host.current().getApplicationContext(), 0L, "token-0815", null, null)
                .getMiAccountProfile(new MiHomeCallback<MiAccountProfile>() {
                    @Override
                    public void onSuccess(MiAccountProfile profile) {
                        answers.add("profile " + profile.mUserId);
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        answers.add("failure " + code);
                    }
                });
        // The callback may arrive later, so the test waits until any answer is collected.
        host.await(() -> !answers.isEmpty(), 15000);
        // Exactly one answer, a failure with code -6, and no success.
        assertEquals(Collections.singletonList("failure -6"), answers);
    }
}
