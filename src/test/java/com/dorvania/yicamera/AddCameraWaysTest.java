/*
 * Drives the app through two ways of adding a camera, joining its hotspot and scanning the code
 * printed on it, with Robolectric shadows standing in for the phone's location, connectivity,
 * Wi-Fi and camera. phoneOnWifi sets up a phone on a named Wi-Fi network, and joinWifi later
 * changes only the reported network name, which is how the tests move the phone onto a camera's
 * hotspot and back. The host field is set by each test before tap is used, and the @After method
 * signs that account out so the next test starts signed out. toHotspotSearch returns a
 * PairingCamera that each hotspot test closes through try-with-resources.
 */
package com.dorvania.yicamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvania.yicamera.activity.MainActivity;
import com.dorvania.yicamera.activity.ap.HotSearchActivity;
import com.dorvania.yicamera.activity.camera.connection.ApDirectActivity;
import com.dorvania.yicamera.activity.camera.connection.ChoiceModeActivity;
import com.dorvania.yicamera.activity.camera.connection.ConfigWifiActivity;
import com.dorvania.yicamera.activity.camera.connection.ConnectionForBarcodeActivity;
import com.dorvania.yicamera.activity.camera.connection.DeviceBindedTipActivity;
import com.dorvania.yicamera.activity.camera.connection.DevicesBindResultActivity;
import com.dorvania.yicamera.activity.camera.connection.ScanCodeAddDevicesActivity;
import com.dorvania.yicamera.activity.camera.connection.WaitConnectionActivity;
import com.dorvania.yicamera.base.UserManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import me.dm7.barcodescanner.zxing.ZXingScannerView;
import server.PairingCamera;

/** Adding a camera by its hotspot and by scanning the code on it, from the main screen's add button. */
@RunWith(AppTestRunner.class)
public class AddCameraWaysTest {
    /**
     * The running app for the current test; it stays null if a test fails before launching, which
     * is why signOut checks it.
     */
    private AppHost host;

    @After
    public void signOut() {
        if (host != null) {
            UserManager.getInstance().logout2(host.current());
        }
    }

    /** The phone: location on and allowed, the camera allowed, on the Wi-Fi network of that name. */
    private static void phoneOnWifi(String ssid) {
        // Grants location and camera permissions, turns GPS on and reports an active, connected
        // Wi-Fi network whose capabilities include the Wi-Fi transport, so checks based on either
        // the old NetworkInfo or NetworkCapabilities see Wi-Fi.
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);
        joinWifi(ssid);
    }

    private static void joinWifi(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        // The SSID is wrapped in double quotes, the form in which Android reports it, so "Home" is
        // stored as "\"Home\""; askedToJoin compares against the same quoted form.
        shadowOf(info).setSSID("\"" + ssid + "\"");
        shadowOf(wifiManager()).setConnectionInfo(info);
    }

    private static WifiManager wifiManager() {
        return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Clicks a view on the current screen. With a class given, it waits up to 15 seconds for a
     * screen of that class and fails the test otherwise; with null it only clicks.
     */
    private void tap(int id, Class<?> next) {
        host.current().findViewById(id).performClick();
        if (next != null) {
            assertTrue(host.runUntil(() -> next.isInstance(host.current()), 15000));
        }
    }

    /** The app asked the phone to join that network. */
    private static boolean askedToJoin(String ssid) {
        // A configuration for the network showing up in the shadow WifiManager's list is what
        // counts as the app asking to join it.
        for (WifiConfiguration config : wifiManager().getConfiguredNetworks()) {
            if (("\"" + ssid + "\"").equals(config.SSID)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Signs in on the home Wi-Fi with a camera in hotspot mode, and goes through hotspot binding with
     * no Wi-Fi password until the hotspot search listens for scans.
     */
    private PairingCamera toHotspotSearch(String account, String uid) throws Exception {
        host = AppHost.launchSignedIn(account, "Secret123");
        phoneOnWifi("Home");
        // A sticky broadcast is kept after it is sent, so receivers that register later still
        // receive the enabled Wi-Fi state.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        // The camera is placed in hotspot mode on the server replacement before any screen is
        // opened.
        PairingCamera camera = PairingCamera.inApMode(AppTestRunner.server(), AppHost.camera(uid, "AP camera"));
        tap(R.id.ivAddCamera, ChoiceModeActivity.class);
        tap(R.id.hotspot_binding, WaitConnectionActivity.class);
        tap(R.id.tvVoice, null);
        tap(R.id.btnResetSuccess, ConfigWifiActivity.class);
        ((EditText) host.current().findViewById(R.id.edtWifiPassword)).setText("");
        tap(R.id.btnConfigWifi, null);
        assertTrue(host.runUntil(() -> host.dialogView(R.id.btnDialogRight) != null, 15000));
        host.dialogView(R.id.btnDialogRight).performClick();
        // The wait ends only once the hotspot search has registered its Wi-Fi receiver, and both
        // hotspot tests set scan results only after this point.
        assertTrue(host.runUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .anyMatch(r -> r.broadcastReceiver instanceof HotSearchActivity.WifiListenerReceiver), 15000));
        return camera;
    }

    /**
     * Hotspot binding: the app gets a bind key, finds the camera's hotspot, has the phone join it
     * and hands the camera the Wi-Fi and the key; the camera binds itself and the app shows it bound.
     */
    @Test
    public void addCameraByItsHotspot() throws Exception {
        String hotspot = "CAM_5A6B7C8D";
        try (PairingCamera camera = toHotspotSearch("ap.camera@example.com", "TNPUSAQ-666666-ABCDE")) {
            // The hotspot shows in the scan only after ten seconds: the search waits for it.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            host.step();
            assertTrue(host.current() instanceof HotSearchActivity);
            // One scan result for the hotspot: name, hardware address, capabilities, a signal of
            // -40 dBm and a frequency of 2437 MHz.
            shadowOf(wifiManager()).setScanResults(Collections.singletonList(
                    ShadowScanResult.newInstance(hotspot, "02:00:00:00:01:02", "[ESS]", -40, 2437)));
            assertTrue(host.runUntil(() -> host.current() instanceof HotSearchActivity && askedToJoin(hotspot), 15000));
            // The phone now reports the hotspot as its network, which lets the search go on to the
            // connection screen.
            joinWifi(hotspot);
            assertTrue(host.runUntil(() -> host.current() instanceof ConnectionForBarcodeActivity, 20000));
            assertTrue(host.runUntil(camera::bound, 5000));
            // The camera must have been given the phone's earlier network, "Home", not the
            // hotspot.
            assertEquals("Home", camera.joinedWifi());
            // The phone returns to the home network before the test waits for the success
            // headline.
            joinWifi("Home");
            String maybe = host.current().getString(R.string.pairing_may_successful_headline_1);
            // Each pass moves the main looper clock on by a second, so the app's timed steps run
            // while runUntil waits.
            assertTrue(host.runUntil(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                return host.visibleTexts().contains(maybe);
            }, 20000));
            ((EditText) host.current().findViewById(R.id.etCameraName)).setText("Hall");
            tap(R.id.next, null);
            assertTrue(host.runUntil(() -> !(host.current() instanceof ConnectionForBarcodeActivity), 15000));
            // Steps back through however many screens the app left on top, until the camera list
            // shows.
            while (!(host.current() instanceof MainActivity)) {
                host.back();
            }
            AppHost.pullDown(host.current().findViewById(R.id.recyclerRefresh));
            assertTrue(host.runUntil(() -> host.visibleTexts().contains("Hall"), 15000));
        }
    }

    /**
     * Hotspot binding where the phone keeps going back to another camera's hotspot after the app
     * asks it to join this one: after 30 seconds the search gives up and opens the direct-connection
     * screen.
     */
    @Test
    public void hotspotSearchGivesUpWhenThePhoneStaysOnAnotherNetwork() throws Exception {
        String hotspot = "CAM_5A6B7C9E";
        try (PairingCamera camera = toHotspotSearch("ap.stuck@example.com", "TNPUSAQ-666667-ABCDE")) {
            shadowOf(wifiManager()).setScanResults(Collections.singletonList(
                    ShadowScanResult.newInstance(hotspot, "02:00:00:00:01:03", "[ESS]", -40, 2437)));
            assertTrue(host.runUntil(() -> host.current() instanceof HotSearchActivity && askedToJoin(hotspot), 15000));
            // Each pass puts the phone back on another camera's hotspot and advances the looper by
            // 500 ms, so the 30 seconds of app time are covered by about 60 passes.
            assertTrue(host.runUntil(() -> {
                joinWifi("CAM_00000000");
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                return host.current() instanceof ApDirectActivity;
            }, 15000));
            // The extra defaults to true here, so reading false shows the app put false there
            // itself.
            assertEquals(false, host.current().getIntent().getBooleanExtra("CONNECT_AP", true));
        }
    }

    /** A preview frame (NV21) of the phone's camera looking at a QR code holding the text. */
    private static byte[] frameShowing(String text, int width, int height) throws Exception {
        // The code is square, height by height, so a 320 by 240 frame gets a 240 by 240 code.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, height, height);
        // NV21 holds a full-size luma plane followed by interleaved chroma at half that size; for
        // 320 by 240 that is 76800 plus 38400, or 115200 bytes.
        byte[] frame = new byte[width * height * 3 / 2];
        // A value of 128 leaves the chroma neutral; the luma plane is overwritten in the loop
        // below.
        Arrays.fill(frame, (byte) 128);
        // The code is centred across the width; for 320 by 240 the left margin is (320 - 240) / 2
        // = 40 pixels.
        int left = (width - height) / 2;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                boolean dark = x >= left && x < left + height && code.get(x - left, y);
                // Only the luma plane is written: dark modules become 0 and everything else, the
                // margins included, 255.
                frame[y * width + x] = (byte) (dark ? 0 : 255);
            }
        }
        return frame;
    }

    private void scanCameraCode(String did) throws Exception {
        tap(R.id.ivAddCamera, ChoiceModeActivity.class);
        tap(R.id.connection_wifi, WaitConnectionActivity.class);
        tap(R.id.scan_code_add, ScanCodeAddDevicesActivity.class);
        ZXingScannerView scanner = host.current().findViewById(R.id.scannerView);
        // The preview size is set to 320 by 240 so that the camera passed with the frame reports
        // the same dimensions the frame was built with.
        Camera phoneCamera = Camera.open();
        Camera.Parameters parameters = phoneCamera.getParameters();
        parameters.setPreviewSize(320, 240);
        phoneCamera.setParameters(parameters);
        // The frame goes straight into the scanner's preview callback, standing in for what the
        // phone's camera would deliver.
        scanner.onPreviewFrame(frameShowing(did, 320, 240), phoneCamera);
        phoneCamera.release();
    }

    /**
     * Scanning the code on the camera: the server gives a bind key for that camera and the app goes
     * on to the Wi-Fi screen, then to its binding screen; a camera already on another account's list
     * gets the app's "already bound" screen.
     */
    @Test
    public void addCameraByScanningItsCode() throws Exception {
        // Another account already holds the camera with the 121212 code, which sets up the
        // "already bound" case at the end.
        AppTestRunner.server().addAccount("owner@example.com", "x");
        AppTestRunner.server().addDevice("owner@example.com", AppHost.camera("TNPUSAQ-121212-ABCDE", "Theirs"));
        host = AppHost.launchSignedIn("scan.camera@example.com", "Secret123");
        phoneOnWifi("Home");
        // This camera is on no account's list, so the server hands out a bind key for it.
        scanCameraCode("TNPUSAQ-777777-ABCDE");
        assertTrue(host.runUntil(() -> host.current() instanceof ConfigWifiActivity, 15000));
        assertEquals("Home", ((TextView) host.current().findViewById(R.id.edtWifiName)).getText().toString());
        tap(R.id.btnConfigWifi, DevicesBindResultActivity.class);
        assertTrue(host.visibleTexts().contains(host.current().getString(R.string.pairting_step_bindingResults)));

        // Returns to the camera list so the second scan starts from the add button again.
        while (!(host.current() instanceof MainActivity)) {
            host.back();
        }
        scanCameraCode("TNPUSAQ-121212-ABCDE");
        assertTrue(host.runUntil(() -> host.current() instanceof DeviceBindedTipActivity, 15000));
    }
}
