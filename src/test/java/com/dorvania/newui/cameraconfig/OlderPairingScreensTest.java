package com.dorvania.newui.cameraconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvania.yicamera.AppHost;
import com.dorvania.yicamera.AppTestRunner;
import com.dorvania.yicamera.R;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.db.DevicesManager;
import com.syvolin.base.util.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.Arrays;

/**
 * The older pairing's screens that its QR code run (OlderPairingTest) doesn't reach, from the
 * signed-in app on the Wi-Fi "Home": the guide's "light is not flashing", once its countdown lets
 * it, leads to the wrong-state screen, whose OK goes back to the guide with its other text; the
 * Wi-Fi choice, started as Android starts it from its manifest entry, lists the 2.4 GHz networks
 * the phone sees (a lock on the secured ones) and hands back the one tapped; the success screen,
 * from its manifest entry, checks the camera's way to the internet on the server replacement and
 * opens a player on the camera.
 */
@RunWith(AppTestRunner.class)
public class OlderPairingScreensTest {
    private static final String UID = "TNPUSAQ-565657-ABCDE";

    @Test
    public void wrongStateWifiChoiceAndSuccess() {
        AppHost host = AppHost.launchSignedIn("older.pairing2@example.com", "Secret123", AppHost.camera(UID, "Porch"));
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("\"Home\"");
        shadowOf(wifiManager).setConnectionInfo(wifi);

        // the guide's "no" waits out its countdown, then leads to the wrong-state screen and back
        app.startActivity(new Intent(app, CameraConfigGuideActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        host.await(() -> host.current() instanceof CameraConfigGuideActivity, 15000);
        View no = host.current().findViewById(R.id.btnGuideNo);
        assertFalse(no.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        assertTrue(no.isEnabled());
        no.performClick();
        host.await(() -> host.current() instanceof CameraConfigStateIncorretActivity, 15000);
        host.current().findViewById(R.id.okBtn).performClick();
        host.await(() -> host.current() instanceof CameraConfigGuideActivity, 15000);
        assertEquals(app.getString(R.string.through_power_orange_light2),
                ((TextView) host.current().findViewById(R.id.waitText)).getText().toString());

        // the Wi-Fi choice: 2.4 GHz networks only, a lock on the secured one; the tapped one handed back
        shadowOf(wifiManager).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("Home", "00:11:22:33:44:55", "[WPA2-PSK-CCMP]", -40, 2412),
                ShadowScanResult.newInstance("Fast", "00:11:22:33:44:56", "[WPA2-PSK-CCMP]", -40, 5180),
                ShadowScanResult.newInstance("Cafe", "00:11:22:33:44:57", "[ESS]", -60, 2437)));
        app.startActivity(new Intent(app, CameraConfigWifiSelectActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        host.await(() -> host.current() instanceof CameraConfigWifiSelectActivity, 15000);
        ListView list = host.current().findViewById(R.id.listWifiSelect);
        host.await(() -> list.getChildCount() == 3, 5000); // the title and two networks
        assertEquals("Home", ((TextView) list.getChildAt(1).findViewById(R.id.wifiItemName)).getText().toString());
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.wifiItemLock).getVisibility());
        assertEquals("Cafe", ((TextView) list.getChildAt(2).findViewById(R.id.wifiItemName)).getText().toString());
        assertEquals(View.INVISIBLE, list.getChildAt(2).findViewById(R.id.wifiItemLock).getVisibility());
        Activity select = host.current();
        list.performItemClick(list.getChildAt(2), 2, 1);
        assertTrue(select.isFinishing());
        assertEquals(CameraConfigWifiActivity.ACTIVITY_RESULT, shadowOf(select).getResultCode());
        assertEquals("Cafe", shadowOf(select).getResultIntent().getStringExtra("wifiName"));

        // the success screen checks the camera's way to the internet, then opens a player on it
        DeviceInfo camera = DevicesManager.getInstance().getDeviceByUid(UID);
        PreferenceHelper.getInstance().putBoolean("NETCHECK_INTERNET_DEVICE_" + UID, false);
        app.startActivity(new Intent(app, CameraConfigSuccessAcitivity.class).putExtra("deviceInfo", camera)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        host.await(() -> host.current() instanceof CameraConfigSuccessAcitivity, 15000);
        host.await(() -> PreferenceHelper.getInstance().getBoolean("NETCHECK_INTERNET_DEVICE_" + UID, false), 15000);
        Activity success = host.current();
        success.findViewById(R.id.btnStartCamera).performClick();
        assertTrue(success.isFinishing());
        // the player it opens is given the camera (by uid, or whole, as the older player takes it)
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        DeviceInfo played = (DeviceInfo) play.getSerializableExtra("device");
        assertEquals(UID, played != null ? played.UID : play.getStringExtra("uid"));
    }
}
