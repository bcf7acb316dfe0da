package com.dorvania.yicamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.ad.adManager.AdManager;
import com.dorvania.yicamera.base.AppShareManager;
import com.dranero.reward.view.EmarWebActivity;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.syvolin.cloud.newCloud.activity.TaskActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * The ads of the task page, which the camera list's daily sign-in opens: the reward video that the
 * page asks for through its bridge, and the reward module's activity behind the page's link.
 */
@RunWith(AppTestRunner.class)
public class TaskAdsTest {

    private static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The page's script calls window._dsbridge.call(method, args) with a callback named callbackName. */
    private static void callBridge(WebView web, String method, String data, String callbackName) throws Exception {
        Object bridge = shadowOf(web).getJavascriptInterface("_dsbridge");
        Method call = bridge.getClass().getMethod("call", String.class, String.class);
        call.setAccessible(true);
        String args = new JSONObject().put("data", new JSONObject(data)).put("_dscbstub", callbackName).toString();
        JSONObject answer = new JSONObject((String) call.invoke(bridge, method, args));
        assertEquals(0, answer.getInt("code"));
    }

    /** Whether the page's callback of that name was called back with this value. */
    private static boolean calledBack(WebView web, String callbackName, String value) {
        String script = shadowOf(web).getLastEvaluatedJavascript();
        return script != null && script.contains("window." + callbackName + "(" + JSONObject.quote(value) + ")");
    }

    @Test
    public void rewardVideoAndRewardActivityOfTheTaskPage() throws Exception {
        AppHost host = AppHost.launchSignedIn("tasks@example.com", "Secret123", AppHost.camera("TNPUSAQ-777777-ABCDE", "Hall"));
        host.await(() -> host.visibleTexts().contains("Hall"), 15000);
        host.current().findViewById(R.id.tvTitleaAttend).performClick();
        host.await(() -> host.current() instanceof TaskActivity, 15000);
        TaskActivity task = (TaskActivity) host.current();
        WebView web = task.findViewById(R.id.dWebview);
        String page = shadowOf(web).getLastLoadedUrl();
        assertTrue(page, page.startsWith(AppTestRunner.server().baseUrl() + "/TASK_URL"));
        assertTrue(fetch(page).contains("<h1>/TASK_URL</h1>"));

        // The network has no video: the page is not told of a reward.
        RewardVideoAD.setFill(false);
        callBridge(web, "taskShowAdVideoV2", "{\"platform\":\"0\"}", "noFill");
        host.step();
        assertFalse(calledBack(web, "noFill", "1"));

        // It has one: the video plays to its end and the page hears of the reward ("1") on its close.
        RewardVideoAD.setFill(true);
        callBridge(web, "taskShowAdVideoV2", "{\"platform\":\"0\"}", "watched");
        host.await(() -> calledBack(web, "watched", "1"), 15000);
        assertTrue(host.current() == task);
        // The close loaded the next video at once: asked again, the page gets it with no new load.
        RewardVideoAD.setFill(false);
        callBridge(web, "taskShowAdVideoV2", "{\"platform\":\"0\"}", "again");
        host.await(() -> calledBack(web, "again", "1"), 15000);

        // Platform "3" goes through the app's own mediation, set up by the page from the mediation
        // server's launch configuration: asked before that has come, the mediation has no loader and
        // the page hears nothing; asked again, its slot's video loads through the mediation's GDT
        // placement and is shown.
        AppTestRunner.server().ads.addMediationApp(AppShareManager.LR_APP_KEY, AppShareManager.LR_APP_SECRET, "GDT_APP_ID_LR");
        AppTestRunner.server().ads.addRewardPosition(AppShareManager.LR_APP_KEY, "LR_POS_2", "GDT_POS_ID_LR");
        RewardVideoAD.setFill(true);
        callBridge(web, "taskShowAdVideoV2", "{\"platform\":\"3\"}", "early");
        host.await(() -> AdManager.peekInstance() != null && ((AdManager) AdManager.peekInstance()).loader != null, 15000);
        assertFalse(calledBack(web, "early", "1"));
        callBridge(web, "taskShowAdVideoV2", "{\"platform\":\"3\"}", "mediated");
        host.await(() -> calledBack(web, "mediated", "1"), 15000);
        // Each ask sets the mediation up again, which asks for its launch configuration once; the
        // load itself asks for none, as the kept one is within the pull interval the server gave.
        host.await(() -> AppTestRunner.server().ads.mediationLaunches() >= 2, 15000);
        assertEquals(2, AppTestRunner.server().ads.mediationLaunches());

        // The page's link to the reward activity that the operator has on the slot opens it.
        String activity = AppTestRunner.server().ads.openActivity(9438);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "yiiot://app/ad-yjf");
        host.await(() -> host.current() instanceof EmarWebActivity, 15000);
        String opened = host.current().getIntent().getStringExtra("web_data_key");
        assertTrue(opened, opened.startsWith(activity + "&muserid="));
        assertTrue(fetch(opened).contains("<h1>/h5/reward/activity</h1>"));
        // The reward module logged the slot's fetch (status 2) for its activity ad (type 8).
        boolean logged = false;
        for (Map<String, String> log : AppTestRunner.server().ads.adLogs()) {
            logged |= "9438".equals(log.get("adzone_id")) && "2".equals(log.get("img_request_status"))
                    && "8".equals(log.get("sdk_log_type"));
        }
        assertTrue(AppTestRunner.server().ads.adLogs().toString(), logged);

        // The activity page itself answering 404 is a failed load: the reward activity closes.
        EmarWebActivity reward = (EmarWebActivity) host.current();
        WebView rewardWeb = AppHost.find(reward.getWindow().getDecorView(), WebView.class);
        // A download the page starts and the server refuses (404) fails: it is not offered for install.
        shadowOf(rewardWeb).getDownloadListener().onDownloadStart(AppTestRunner.server().baseUrl() + "/pictures/none.apk",
                "", "", "application/vnd.android.package-archive", 0);
        host.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith("下载异常"), 15000);
        assertFalse(host.visibleTexts().contains("点击安装"));
        WebResourceRequest pageRequest = new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(opened); }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return false; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        };
        shadowOf(rewardWeb).getWebViewClient().onReceivedHttpError(rewardWeb, pageRequest,
                new WebResourceResponse("text/html", "utf-8", 404, "Not Found", new HashMap<>(), null));
        assertTrue(reward.isFinishing());
    }
}
