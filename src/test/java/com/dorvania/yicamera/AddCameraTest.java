package com.dorvania.yicamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;


import com.dorvania.yicamera.activity.MainActivity;
import com.dorvania.yicamera.activity.camera.connection.ChoiceModeActivity;
import com.dorvania.yicamera.activity.camera.connection.ConfigWifiActivity;
import com.dorvania.yicamera.activity.camera.connection.ConnectionForBarcodeActivity;
import com.dorvania.yicamera.activity.camera.connection.GenerateAndScanBarcodeActivity;
import com.dorvania.yicamera.activity.camera.connection.ResetCameraActivity;
import com.dorvania.yicamera.activity.camera.connection.WaitConnectionActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;

/** Adding a camera by QR code, from the main screen's add button, on the server replacement. */
@RunWith(AppTestRunner.class)
public class AddCameraTest {

    /** The phone: location on and allowed, on the Wi-Fi network of that name. */
    private static void phoneOnWifi(String ssid) {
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
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("\"" + ssid + "\"");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    /** The camera to be paired looks at the QR code on the phone and binds itself with the key it holds. */
    private static boolean cameraScans(ImageView code, String uid, String name) throws Exception {
        Bitmap bitmap = ((BitmapDrawable) code.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        return AppTestRunner.server().bindWithKey(text.split("&")[0], AppHost.camera(uid, name));
    }

    private static void tap(AppHost host, int id, Class<?> next) {
        host.current().findViewById(id).performClick();
        if (next != null) {
            assertTrue(host.runUntil(() -> next.isInstance(host.current()), 15000));
        }
    }

    /** From the voice prompt screen to the waiting screen, with no Wi-Fi password (which the app asks about). */
    private static ImageView showQrCode(AppHost host) {
        tap(host, R.id.tvVoice, null);
        tap(host, R.id.btnResetSuccess, ConfigWifiActivity.class);
        assertEquals("Home", ((TextView) host.current().findViewById(R.id.edtWifiName)).getText().toString());
        ((EditText) host.current().findViewById(R.id.edtWifiPassword)).setText("");
        tap(host, R.id.btnConfigWifi, null);
        assertTrue(host.runUntil(() -> host.dialogView(R.id.tvDialogMessage) != null, 15000));
        assertEquals(host.current().getString(R.string.tips_wifi_no_password_prompt),
                ((TextView) host.dialogView(R.id.tvDialogMessage)).getText().toString());
        host.dialogView(R.id.btnDialogRight).performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof GenerateAndScanBarcodeActivity, 15000));
        ImageView code = host.current().findViewById(R.id.barcode_image);
        assertTrue(host.runUntil(() -> host.current().findViewById(R.id.next).isEnabled(), 15000));
        tap(host, R.id.tv_voice, null);
        tap(host, R.id.next, ConnectionForBarcodeActivity.class);
        return code;
    }

    /**
     * Add, connection way, voice heard, Wi-Fi, QR code, waiting: no camera binds within the app's two
     * minutes, so the failure and its reset help show; again, the camera reads the code and is bound,
     * named and listed.
     */
    @Test
    public void addCameraByQrCode() throws Exception {
        AppHost host = AppHost.launchSignedIn("add.camera@example.com", "Secret123");
        phoneOnWifi("Home");
        tap(host, R.id.ivAddCamera, ChoiceModeActivity.class);
        tap(host, R.id.connection_wifi, WaitConnectionActivity.class);
        showQrCode(host);
        String failed = host.current().getString(R.string.pairing_failed_barcode1);
        for (int i = 0; i < 4000 && !host.visibleTexts().contains(failed); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            host.step();
            Thread.sleep(30);
        }
        assertTrue(host.visibleTexts().contains(failed));
        tap(host, R.id.next, ResetCameraActivity.class);
        tap(host, R.id.btnResetSuccess, WaitConnectionActivity.class);

        ImageView code = showQrCode(host);
        assertTrue(cameraScans(code, "TNPUSAQ-555555-ABCDE", "New camera"));
        String maybe = host.current().getString(R.string.pairing_may_successful_headline_1);
        assertTrue(host.runUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return host.visibleTexts().contains(maybe);
        }, 30000));
        ((EditText) host.current().findViewById(R.id.etCameraName)).setText("Nursery");
        // On the USA server (the phone's country here) the app offers its cloud plan by a route
        // that no screen declares, and goes back to the camera list; a pull reloads it.
        tap(host, R.id.next, MainActivity.class);
        AppHost.pullDown(host.current().findViewById(R.id.recyclerRefresh));
        assertTrue(host.runUntil(() -> host.visibleTexts().contains("Nursery"), 15000));
    }
}
