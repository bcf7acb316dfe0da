/*
 * Drives the app from a signed-in camera list to two web screens and checks each against the test
 * server: the Echo Show page reached through the camera's settings, then the add flow's help video
 * page. For each, the WebView's last loaded address is compared with the server's base URL plus a
 * path, then fetched over HTTP to show that the server answers it. The Echo Show page's JS bridge
 * is called directly through the object registered on its WebView, as page script would call it,
 * and must answer with the camera's uid and nickname and the server's base URL.
 */
package com.dorvania.yicamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.dorvania.yicamera.activity.H5Activity;
import com.dorvania.yicamera.activity.MainActivity;
import com.dorvania.yicamera.activity.WebViewActivity;
import com.dorvania.yicamera.activity.camera.connection.ChoiceModeActivity;
import com.dorvania.yicamera.activity.camera.connection.WaitConnectionActivity;
import com.dorvania.yicamera.activity.camera.setting.CameraSettingActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The app's web pages: loaded from the address the app builds, on the server replacement, and their JS bridge. */
@RunWith(AppTestRunner.class)
public class WebPageTest {

    /**
     * Reads the whole response body at the address as UTF-8; try-with-resources closes the stream
     * even when reading fails, and a failed connection throws and so fails the test.
     */
    private static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** What the page's script gets back from window._dsbridge.call(method, args): the handler's answer. */
    private static String callBridge(WebView web, String method) throws Exception {
        // Robolectric's shadow keeps the object added to the WebView under the name "_dsbridge";
        // its two-string call method is found by reflection because its type is known only at run
        // time.
        Object bridge = shadowOf(web).getJavascriptInterface("_dsbridge");
        Method call = bridge.getClass().getMethod("call", String.class, String.class);
        // setAccessible lets the reflective call go through even if the interface's class is not
        // public.
        call.setAccessible(true);
        // The bridge answers with a JSON string whose code must be 0 before its data field is
        // returned as text, so getDeviceInfo's answer is JSON that the caller parses a second
        // time.
        JSONObject answer = new JSONObject((String) call.invoke(bridge, method, "{\"data\":null}"));
        assertEquals(0, answer.getInt("code"));
        return answer.getString("data");
    }

    /**
     * The camera's settings open its Echo Show page (an H5 screen), whose script asks the app for
     * the camera; then the add flow's help video page.
     */
    @Test
    public void pagesLoadFromTheServerAndTheBridgeAnswers() throws Exception {
        AppHost host = AppHost.launchSignedIn("web@example.com", "Secret123", AppHost.camera("TNPUSAQ-888888-ABCDE", "Kitchen"));
        // Waiting for the camera's name makes sure the list has loaded before its settings button
        // is looked up.
        assertTrue(host.runUntil(() -> host.visibleTexts().contains("Kitchen"), 15000));
        host.current().findViewById(R.id.tvCameraSetting).performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof CameraSettingActivity, 15000));
        host.current().findViewById(R.id.llEchoShow).performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof H5Activity, 15000));

        WebView web = host.current().findViewById(R.id.dWebview);
        String url = shadowOf(web).getLastLoadedUrl();
        // The expected address keeps the empty query before the hash route, base URL +
        // "/h5/iot/index.html?#/echoShow", so a change in how the app joins the host, path and
        // route fails here.
        assertEquals(AppTestRunner.server().baseUrl() + "/h5/iot/index.html?#/echoShow", url);
        assertTrue(fetch(url).contains("<h1>/h5/iot/index.html</h1>"));
        JSONObject device = new JSONObject(callBridge(web, "getDeviceInfo"));
        assertEquals("TNPUSAQ-888888-ABCDE", device.getString("uid"));
        assertEquals("Kitchen", device.getString("nickname"));
        assertEquals(AppTestRunner.server().baseUrl(), callBridge(web, "getHost"));

        // Two backs leave the H5 screen and then the camera settings; the main screen is asserted
        // at once, with no wait.
        host.back();
        host.back();
        assertTrue(host.current() instanceof MainActivity);
        host.current().findViewById(R.id.ivAddCamera).performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof ChoiceModeActivity, 15000));
        host.current().findViewById(R.id.connection_wifi).performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof WaitConnectionActivity, 15000));
        host.current().findViewById(R.id.btnSeeVideo).performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof WebViewActivity, 15000));
        // The help page's WebView has its own id, unlike the H5 screen's.
        String help = shadowOf((WebView) host.current().findViewById(R.id.webView)).getLastLoadedUrl();
        assertEquals(AppTestRunner.server().baseUrl() + "/h5/bind/teaching", help);
        assertTrue(fetch(help).contains("<h1>/h5/bind/teaching</h1>"));
        assertTrue(host.visibleTexts().contains(host.current().getString(R.string.binding_demo_video)));
    }
}
