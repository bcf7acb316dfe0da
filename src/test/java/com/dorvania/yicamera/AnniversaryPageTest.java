package com.dorvania.yicamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.webkit.WebView;

import com.dorvania.yicamera.activity.anniversary.AnniversaryH5Activity;
import com.syvolin.base.util.PreferenceHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * The anniversary page, started from its manifest entry (nothing in the app opens it): the H5 base
 * loads its address on the server replacement (the app's own H5 address setting), and the page's
 * bridge call saves the picture that the page hands over and asks the media scanner for it.
 */
@RunWith(AppTestRunner.class)
public class AnniversaryPageTest {

    @Test
    public void pageLoadsFromTheServerAndSavesItsPicture() throws Exception {
        AppHost host = AppHost.launchSignedIn("year@example.com", "Secret123");
        PreferenceHelper.getInstance().putString("CUSTOM_H5_URL", AppTestRunner.server().baseUrl());
        Activity main = host.current();
        main.startActivity(new Intent(main, AnniversaryH5Activity.class)
                .putExtra("path", "https://h5.vendor.example/h5/anniversary/index.html"));
        host.await(() -> host.current() instanceof AnniversaryH5Activity, 15000);
        Activity page = host.current();

        WebView web = page.findViewById(R.id.dWebview);
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals(AppTestRunner.server().baseUrl() + "/h5/anniversary/index.html", url);
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<h1>/h5/anniversary/index.html</h1>"));
        }

        // The page hands the app its picture as a data URL; with storage allowed the app saves it.
        shadowOf(page.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        String dataUrl = "data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
        Object bridge = shadowOf(web).getJavascriptInterface("_dsbridge");
        Method call = bridge.getClass().getMethod("call", String.class, String.class);
        call.setAccessible(true);
        String answer = (String) call.invoke(bridge, "yi6thYearUserInfoImage", new JSONObject().put("data", dataUrl).toString());
        assertEquals(0, new JSONObject(answer).getInt("code"));

        host.await(() -> scanned(page) != null, 15000);
        Bitmap saved = BitmapFactory.decodeFile(scanned(page).getData().getPath());
        assertEquals(40, saved.getWidth());
        assertEquals(30, saved.getHeight());
    }

    private static Intent scanned(Activity page) {
        List<Intent> sent = shadowOf(page.getApplication()).getBroadcastIntents();
        for (Intent intent : sent) {
            if (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }
}
