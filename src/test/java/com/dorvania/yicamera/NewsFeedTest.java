package com.dorvania.yicamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.util.Base64;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.dorvania.yicamera.activity.MainActivity;
import com.dorvania.yicamera.fragment.ServiceFragment;
import com.netease.newsfeedshybrid.feeds.DetailActivity;
import com.netease.newsfeedshybrid.feeds.util.DeviceInfo;
import com.netease.newsfeedshybrid.feeds.webview.HybridView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The news feed (ServiceFragment, which no screen of this version shows, hosted by the test in the
 * running main screen): its page on the app's server, the page's bridge answered by the app for
 * the feed's own host only, and an item of the feed opening the article's detail screen.
 */
@RunWith(AppTestRunner.class)
public class NewsFeedTest {

    /** The feed page calls the app: it prompts with the call's JSON-RPC message in Base64. */
    private static void callFromPage(WebView web, String pageUrl, String method, String params, int id) throws Exception {
        String json = new JSONObject().put("method", method).put("params", params).put("jsonrpc", "2.0").put("id", id).toString();
        Class<?> receiverType = Class.forName("android.webkit.JsResult$ResultReceiver");
        Object receiver = Proxy.newProxyInstance(receiverType.getClassLoader(), new Class<?>[]{receiverType}, (p, m, a) -> null);
        Constructor<JsPromptResult> constructor = JsPromptResult.class.getDeclaredConstructor(receiverType);
        constructor.setAccessible(true);
        String message = "newsfeedsjsbridge://dispatch/"
                + Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        shadowOf(web).getWebChromeClient().onJsPrompt(web, pageUrl, message, "", constructor.newInstance(receiver));
    }

    @Test
    public void feedPageBridgeAndArticle() throws Exception {
        AppHost host = AppHost.launchSignedIn("feeds@example.com", "Secret123");
        host.await(() -> host.current() instanceof MainActivity, 10000);
        FragmentActivity main = (FragmentActivity) host.current();
        ServiceFragment feeds = new ServiceFragment();
        main.getSupportFragmentManager().beginTransaction().replace(R.id.flContent, feeds).commitNow();

        // The feed loads its list page, which the app's server serves.
        String base = AppTestRunner.server().baseUrl();
        host.await(() -> AppHost.find(feeds.getView(), HybridView.class) != null, 10000);
        HybridView page = AppHost.find(feeds.getView(), HybridView.class);
        String list = shadowOf(page).getLastLoadedUrl();
        assertEquals(base + "/h5/list/?s=seve", list);
        try (InputStream in = new URL(list).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("/h5/list/?s=seve"));
        }

        // "init" from the feed's page is answered with what the app supports and its keys; the
        // same call from a page of another host is not answered.
        callFromPage(page, list, "init", "{}", 7);
        String reply = shadowOf(page).getLastLoadedUrl();
        assertTrue(reply, reply.startsWith("javascript:window.jsonRPC.onMessage("));
        JSONObject answer = new JSONObject(reply.substring(reply.indexOf('(') + 1, reply.lastIndexOf(')')));
        assertEquals(7, answer.getInt("id"));
        JSONObject result = answer.getJSONObject("result");
        assertEquals(0, result.getInt("code"));
        assertEquals("share", result.getJSONObject("data").getJSONArray("supportActions").getString(0));
        assertEquals(AntsApplication.NEWS_FEED_APP_KEY, result.getJSONObject("data").getString("appKey"));
        callFromPage(page, list.replace("127.0.0.1", "localhost"), "init", "{}", 8);
        assertFalse(shadowOf(page).getLastLoadedUrl().contains("\"id\":8"));

        // An item of the feed opens its article in the detail screen, at the address built from
        // the item and the app's keys and device id.
        JSONObject item = new JSONObject().put("dt", "d1").put("id", "N1").put("info", "i1").put("it", "t1")
                .put("p", "p1").put("rid", "r1").put("st", "s1").put("cid", "c1");
        callFromPage(page, list, "openLinkByParam", new JSONObject().put("search", item).toString(), 9);
        // The call is answered too, though its result carries no code.
        assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().contains("\"id\":9"));
        host.await(() -> host.current() instanceof DetailActivity, 10000);
        host.await(() -> AppHost.find(host.current().getWindow().getDecorView(), HybridView.class) != null, 10000);
        HybridView detail = AppHost.find(host.current().getWindow().getDecorView(), HybridView.class);
        assertEquals(base + "/h5/detail/?s=seve&ak=" + AntsApplication.NEWS_FEED_APP_KEY + "&ctag=null&dt=d1&id=N1&info=i1&it=t1&p=p1&rid=r1&sk="
                + AntsApplication.NEWS_FEED_SECRET_KEY + "&st=s1&unid=" + DeviceInfo.getUniqueID(main) + "&cid=c1",
                shadowOf(detail).getLastLoadedUrl());
    }
}
