package com.dorvania.yicamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dorvania.yicamera.activity.MainActivity;
import com.dorvania.yicamera.activity.user.UserBrushWelcomeActivity;
import com.dorvania.yicamera.activity.user.UserSettingActivity;
import com.dorvania.yicamera.flutter.FlutterChannelHandler;
import com.dorvania.yicamera.flutter.activity.FlutterBoostBaseActivity;
import com.idlefish.flutterboost.FlutterBoost;
import com.idlefish.flutterboost.g;
import com.syvolin.cloud.newCloud.activity.InternationalPurchaseActivity;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The Flutter pages' router, set up at the start: a page's push of a native route (through the
 * engine stand-in) opens the app's screen for it, and a Flutter page the app opens gets its
 * container.
 */
@RunWith(AppTestRunner.class)
public class FlutterRouteTest {
    private static void push(String url, Map<String, Object> arguments) {
        FlutterBoost.instance().pushFromFlutter(new g.a_2().a(url).a(arguments).a());
    }

    @Test
    public void pagesRoutesOpenTheAppsScreens() {
        AppHost host = AppHost.launchSignedIn("router@example.com", "Secret123");
        host.await(() -> host.current() instanceof MainActivity, 15000);
        Activity main = host.current();

        push("yicamera://UserSettingActivity", new HashMap<>());
        host.await(() -> host.current() instanceof UserSettingActivity, 15000);
        host.back();
        host.await(() -> host.current() == main, 5000);

        push("yicamera://UserBrushWelcomeActivity", new HashMap<>());
        host.await(() -> host.current() instanceof UserBrushWelcomeActivity, 15000);
        host.back();
        host.await(() -> host.current() == main, 5000);

        // An order's detail: the cloud's order page for the order the page names.
        Map<String, Object> order = new HashMap<>();
        order.put("orderCode", "ORD-77");
        push("yicamera://goToDetail", order);
        host.await(() -> host.current() instanceof InternationalPurchaseActivity, 15000);
        String path = host.current().getIntent().getStringExtra("path");
        assertTrue(path, path.contains("/CLOUD_ORDER_DETAIL_URL") && path.contains("orderCode=ORD-77"));
        host.back();
        host.await(() -> host.current() == main, 5000);

        // A Flutter page the app opens starts its container with the page's name.
        FlutterChannelHandler.openFlutterPage("select_bind_mode");
        host.await(() -> host.current() instanceof FlutterBoostBaseActivity, 15000);
        assertEquals("select_bind_mode", host.current().getIntent().getStringExtra("url"));
    }
}
