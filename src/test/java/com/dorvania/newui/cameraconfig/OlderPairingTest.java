package com.dorvania.newui.cameraconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvania.newui.InnerCameraPlayActivity;
import com.dorvania.yicamera.AppHost;
import com.dorvania.yicamera.AppTestRunner;
import com.dorvania.yicamera.R;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import server.ApiServer;
import server.PairingCamera;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

/**
 * The older pairing by QR code, from the signed-in app, its guide started as Android starts it from
 * its manifest entry: the guide, the choice of the QR code, the Wi-Fi step (a bind key from the
 * server replacement) and the code shown to the camera; while the camera never reads it the
 * connecting step counts down to the error screen; once the camera has read the code and bound
 * itself with the key, searching again ends on the success view. By the Wi-Fi broadcast instead,
 * no camera answers the LAN searches and the countdown ends on the error screen; once a camera
 * on the LAN answers them, the page shows it and binding it adds it to the account and opens
 * its play screen.
 */
@RunWith(AppTestRunner.class)
public class OlderPairingTest {
    private static final String UID = "TNPUSAQ-565656-ABCDE";

    @Test
    public void qrCodePairingFailsUntilTheCameraReadsTheCodeThenSucceeds() throws Exception {
        AppHost host = AppHost.launchSignedIn("older.pairing@example.com", "Secret123");
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("\"Home\"");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);

        app.startActivity(new Intent(app, CameraConfigGuideActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        host.await(() -> host.current() instanceof CameraConfigGuideActivity, 15000);
        host.current().findViewById(R.id.btnGuideYes).performClick();
        host.await(() -> host.current() instanceof CameraConfigChooseActivity, 15000);
        host.current().findViewById(R.id.btn_guide_barcode).performClick();
        host.await(() -> host.dialogView(android.R.id.button1) != null, 15000);
        host.dialogView(android.R.id.button1).performClick();
        host.await(() -> host.current() instanceof CameraConfigWifiActivity, 15000);
        ((EditText) host.current().findViewById(R.id.edtWifiPassword)).setText("Secret12");
        host.current().findViewById(R.id.btnNext).performClick();
        host.await(() -> host.current() instanceof CameraBarcodeGenActivity, 15000);

        // What the camera's lens reads off the phone's screen.
        Bitmap shown = ((BitmapDrawable) ((ImageView) host.current().findViewById(R.id.barcode_image)).getDrawable()).getBitmap();
        int[] pixels = new int[shown.getWidth() * shown.getHeight()];
        shown.getPixels(pixels, 0, shown.getWidth(), 0, 0, shown.getWidth(), shown.getHeight());
        // The picture is the code as drawn, not a photo of it.
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(shown.getWidth(), shown.getHeight(), pixels))), Map.of(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
        Map<String, String> code = new HashMap<>();
        for (String field : text.split("&")) {
            code.put(field.substring(0, field.indexOf('=')), field.substring(field.indexOf('=') + 1));
        }
        assertEquals("Home", new String(Base64.getDecoder().decode(code.get("s")), StandardCharsets.UTF_8));

        host.current().findViewById(R.id.next).performClick();
        host.await(() -> host.current() instanceof CameraBarcodeConnectingActivity, 15000);
        host.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            return host.current() instanceof CameraConfigErrorAcitivity;
        }, 60000);

        // The camera reads the code, joins the Wi-Fi and binds itself with the key.
        assertTrue(AppTestRunner.server().bindWithKey(code.get("b"), AppHost.camera(UID, "Porch")));
        host.current().findViewById(R.id.btnHearConnectSuccess).performClick();
        host.await(() -> host.current() instanceof CameraBarcodeConnectingActivity
                && host.current().findViewById(R.id.success_result).getVisibility() == View.VISIBLE, 20000);
        assertEquals(View.GONE, host.current().findViewById(R.id.rlSearching).getVisibility());
        host.current().findViewById(R.id.btnConnectCamera).performClick();
        host.await(() -> !(host.current() instanceof CameraBarcodeConnectingActivity), 15000);

        // The Wi-Fi broadcast way: no camera answers the LAN searches, so the countdown ends on the
        // error screen, which keeps the Wi-Fi for another try.
        app.startActivity(new Intent(app, CameraConfigGuideActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        host.await(() -> host.current() instanceof CameraConfigGuideActivity, 15000);
        host.current().findViewById(R.id.btnGuideYes).performClick();
        host.await(() -> host.current() instanceof CameraConfigChooseActivity, 15000);
        host.current().findViewById(R.id.btn_guide_wifi).performClick();
        host.await(() -> host.current() instanceof CameraConfigWifiActivity, 15000);
        ((EditText) host.current().findViewById(R.id.edtWifiPassword)).setText("Secret12");
        host.current().findViewById(R.id.btnNext).performClick();
        host.await(() -> host.current() instanceof CameraConfigWaitingV2Activity, 15000);
        host.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            return host.current() instanceof CameraConfigErrorAcitivity;
        }, 60000);
        assertEquals("Secret12", host.current().getIntent().getStringExtra("wifi_pwd"));

        // A camera joins the Wi-Fi and answers the LAN searches: the page shows it, and binding it
        // adds it to the account on the server and opens its play screen.
        String lanUid = "TNPUSAQ-575757-ABCDE";
        try (PairingCamera camera = PairingCamera.onLan(AppTestRunner.server(),
                new ApiServer.Json().put("uid", lanUid).put("did", "yunyi." + lanUid).put("name", "LAN camera").put("model", 55))) {
            app.startActivity(new Intent(app, CameraConfigGuideActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            host.await(() -> host.current() instanceof CameraConfigGuideActivity, 15000);
            host.current().findViewById(R.id.btnGuideYes).performClick();
            host.await(() -> host.current() instanceof CameraConfigChooseActivity, 15000);
            host.current().findViewById(R.id.btn_guide_wifi).performClick();
            host.await(() -> host.current() instanceof CameraConfigWifiActivity, 15000);
            ((EditText) host.current().findViewById(R.id.edtWifiPassword)).setText("Secret12");
            host.current().findViewById(R.id.btnNext).performClick();
            host.await(() -> host.current() instanceof CameraConfigWaitingV2Activity
                    && host.current().findViewById(R.id.rlResult).getVisibility() == View.VISIBLE, 30000);
            assertTrue(((TextView) host.current().findViewById(R.id.tvUid)).getText().toString().endsWith(lanUid.substring(0, 10)));
            host.current().findViewById(R.id.btnConnectCamera).performClick();
            host.await(() -> host.current() instanceof InnerCameraPlayActivity, 15000);
            DeviceInfo device = (DeviceInfo) host.current().getIntent().getSerializableExtra("device");
            assertEquals(lanUid, device.UID);
            assertEquals("older.pairing@example.com", AppTestRunner.server().accountDevicesApi.ownerOf(lanUid));
        }
    }
}
