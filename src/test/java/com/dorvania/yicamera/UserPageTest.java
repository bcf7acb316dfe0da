package com.dorvania.yicamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.dorvania.yicamera.activity.MainActivity;
import com.dorvania.yicamera.db.DeviceShareDbManager;
import com.dorvania.yicamera.fragment.H5Fragment;
import com.dorvania.yicamera.util.HmacSigner;
import com.syvolin.base.util.PreferenceHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import server.ApiServer;

/**
 * The other version's user page (H5Fragment) on the main screen, its host: it loads its address on
 * the server replacement (the app's H5 address setting), keeps the user's waiting share invitation
 * unread and lights the page's notice dot and the Me tab's for the user's notices (the invitation,
 * the new sign-in), and its bridge reaches the app (the page's kept data,
 * what the app implements).
 */
@RunWith(AppTestRunner.class)
public class UserPageTest {

    private static String callBridge(WebView web, String method, Object data) throws Exception {
        Object bridge = shadowOf(web).getJavascriptInterface("_dsbridge");
        Method call = bridge.getClass().getMethod("call", String.class, String.class);
        call.setAccessible(true);
        JSONObject answer = new JSONObject((String) call.invoke(bridge, method, new JSONObject().put("data", data).toString()));
        assertEquals(0, answer.getInt("code"));
        return answer.optString("data");
    }

    @Test
    public void userPageLoadsCountsTheWaitingInvitationAndItsBridgeReachesTheApp() throws Exception {
        ApiServer server = AppTestRunner.server();
        server.addAccount("lender.page@example.com", HmacSigner.getInstance().sign("Owner123"));
        server.addDevice("lender.page@example.com", AppHost.camera("TNPUSAQ-181818-ABCDE", "Shop"));
        String invitation = server.inviteToShare("lender.page@example.com", "TNPUSAQ-181818-ABCDE", "page@example.com", 3600);
        AppHost host = AppHost.launchSignedIn("page@example.com", "Secret123");
        PreferenceHelper.getInstance().putString("CUSTOM_H5_URL", server.baseUrl());
        MainActivity main = (MainActivity) host.current();
        H5Fragment page = new H5Fragment();
        main.getSupportFragmentManager().beginTransaction().replace(R.id.flContent, page).commitNow();

        WebView web = page.getDWebView();
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals(server.baseUrl() + "/cnApph5/user/", url);
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<h1>/cnApph5/user/</h1>"));
        }

        // The invitation waits for the user and the sign-in is new: the page's notice and the Me tab's dot light.
        host.await(() -> {
            String script = shadowOf(web).getLastEvaluatedJavascript();
            return main.getUserNotifyRedPoint() && script != null && script.contains("\"dealWithNotice\"");
        }, 15000);
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("apply(null,[1])"));
        assertEquals(invitation, DeviceShareDbManager.getInstance().getAllMessages().get(0).id);
        assertEquals(0, DeviceShareDbManager.getInstance().getAllMessages().get(0).read);

        callBridge(web, "setData", "{\"tab\":2}");
        assertEquals("{\"tab\":2}", callBridge(web, "getData", null));
        assertEquals("1", callBridge(web, "getIsAppImplementFunc", "getUserInfo"));
        assertEquals("0", callBridge(web, "getIsAppImplementFunc", "noSuchCall"));
    }
}
