package com.dorvania.yicamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvania.yicamera.activity.camera.setting.CameraSettingActivity;
import com.dorvania.yicamera.activity.camera.setting.alarm.CameraAlarmNotifyActivity2;
import com.dorvania.yicamera.region.RegionConfig;
import com.syvolin.cloud.newCloud.activity.CloudManagementServiceManageActivity;
import com.syvolin.cloud.newCloud.activity.InternationalPurchaseActivity;
import com.syvolin.base.util.PreferenceHelper;
import com.syvolin.cloud.newCloud.manager.CloudManager;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;


/** The cloud group's routes under the running app: a camera's cloud entry opens the purchase page or the plan's management. */
@RunWith(AppTestRunner.class)
public class CloudRouteTest {

    /** Each test starts signed out, on the US server, with the camera list as a grid. */
    @Before
    public void signedOut() {
        AppHost.signedOut();
        RegionConfig.setCountryAndServer("US", "USA");
        PreferenceHelper.getInstance().putBoolean("DEVICE_LIST_STYLE_GRID", false);
    }

    private static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Shows the camera list as a grid, opens the first camera's menu and taps its cloud entry. */
    private static void tapMenuCloud(AppHost host) {
        host.current().findViewById(R.id.ivView_choose).performClick();
        assertTrue(host.runUntil(() -> host.current().findViewById(R.id.ivMenu) != null, 15000));
        host.current().findViewById(R.id.ivMenu).performClick();
        assertTrue(host.runUntil(() -> host.dialogView(R.id.rlCloudContainer) != null
                && host.dialogView(R.id.rlCloudContainer).isShown(), 15000));
        host.dialogView(R.id.rlCloudContainer).performClick();
    }

    /** The page the shown purchase screen loaded: asserts the server answers it with a page naming the path. */
    private static String purchasePage(AppHost host, String path) throws Exception {
        assertTrue(host.runUntil(() -> host.current() instanceof InternationalPurchaseActivity, 15000));
        String url = shadowOf((WebView) host.current().findViewById(R.id.dWebview)).getLastLoadedUrl();
        assertTrue(fetch(url).contains("<h1>" + path + "</h1>"));
        return url;
    }

    /**
     * Without a plan (billing answers unpaid), face detection's "Subscribe" in the camera's alarm settings navigates
     * to the route "/cloud/webview" with the smart-services page for the camera; the cloud entry of the camera's menu
     * opens the same route with the purchase page for that camera.
     */
    @Test
    public void withoutAPlanCloudEntriesOpenThePurchasePage() throws Exception {
        String uid = "TNPUSAQ-515151-ABCDE";
        String base = AppTestRunner.server().baseUrl();
        AppHost host = AppHost.launchSignedIn("cloud.route@example.com", "Secret123",
                AppHost.camera(uid, "Hall").put("abilities", AppHost.abilities("face_detection")));
        assertTrue(host.runUntil(() -> host.visibleTexts().contains("Hall"), 15000));
        host.current().findViewById(R.id.tvCameraSetting).performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof CameraSettingActivity, 15000));
        host.current().findViewById(R.id.llAlarmSetting).performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof CameraAlarmNotifyActivity2, 15000));
        host.runUntil(() -> false, 500); // the server's answer of the face flag
        host.current().findViewById(R.id.llFaceDetect).performClick();
        assertTrue(host.runUntil(() -> host.dialogView(R.id.btnDialogRight) != null, 15000));
        host.dialogView(R.id.btnDialogRight).performClick();
        assertEquals(base + "/CLOUD_SMARTSERVICES?uid=" + uid + "&bound=true", purchasePage(host, "/CLOUD_SMARTSERVICES"));

        host.back();
        host.back();
        host.back();
        tapMenuCloud(host);
        assertEquals(base + "/CLOUD_BUY_URL?uid=" + uid, purchasePage(host, "/CLOUD_BUY_URL"));
        assertEquals(uid, host.current().getIntent().getStringExtra("uid"));
    }

    /**
     * With a cloud plan a test bought, the camera's cloud entries (its card's, then its menu's) navigate to the
     * route "/cloud/manage": the plan's management, offering its one place to the account's camera.
     */
    @Test
    public void withAPlanCloudEntriesOpenItsManagement() {
        AppTestRunner.server().setCloudPlan("plan.route@example.com");
        AppHost host = AppHost.launchSignedIn("plan.route@example.com", "Secret123", AppHost.camera("TNPUSAQ-525252-ABCDE", "Porch"));
        assertTrue(host.runUntil(() -> host.visibleTexts().contains("Porch")
                && CloudManager.getInstance().getCloudServiceInfo() != null, 15000));
        host.current().findViewById(R.id.tvCameraCloud).performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof CloudManagementServiceManageActivity, 15000));
        Activity manage = host.current();
        assertEquals(manage.getString(R.string.cloud_selected_camera_in_service_num_title, 0, 1),
                ((TextView) manage.findViewById(R.id.tv_service_list_num_title)).getText().toString());
        assertTrue(host.runUntil(() -> host.visibleTexts().contains("Porch"), 15000));
        // Taking the camera into the plan offers Save; taking it out again, back to the loaded state, hides it.
        RecyclerView cameras = manage.findViewById(R.id.recyclerView);
        cameras.getChildAt(0).performClick();
        assertTrue(manage.findViewById(R.id.tv_save).isShown());
        cameras.getChildAt(0).performClick();
        assertTrue(!manage.findViewById(R.id.tv_save).isShown());

        host.back();
        tapMenuCloud(host);
        assertTrue(host.runUntil(() -> host.current() instanceof CloudManagementServiceManageActivity && host.current() != manage, 15000));
    }
}
