package com.dorvania.yicamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.dorvania.yicamera.activity.cloud.CloudIntroductionActivity;
import com.dorvania.yicamera.activity.fanli.FanliActivity;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.bean.User;
import com.dorvania.yicamera.flutter.activity.BoundServiceActivity;
import com.dorvania.yicamera.flutter.activity.NotificationActivity;
import com.dorvania.yicamera.flutter.fragment.BoundServiceFragment;
import com.dorvania.yicamera.flutter.fragment.NotificationFragment;
import com.dorvania.yicamera.region.RegionConfig;
import com.google.gson.Gson;
import com.idlefish.flutterboost.FlutterBoost;
import com.syvolin.cloud.newCloud.activity.InternationalPurchaseActivity;
import com.syvolin.cloud.newCloud.manager.CloudManager;

import io.flutter.plugin.common.MethodCall;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Four cloud screens that nothing in the running app opens, each started from its manifest entry:
 * the cloud introduction for a camera without a plan, the fanli screen, and the Flutter pages
 * "bound_service" and "notification", whose calls on their channel reach the app's handler.
 */
@RunWith(AppTestRunner.class)
public class CloudScreensTest {
    private static final String ACCOUNT = "cloud.screens@example.com";
    private static final String HALL = "TNPUSAQ-616161-ABCDE";
    private static final String PORCH = "TNPUSAQ-626262-ABCDE";
    private static final long DAY = 24L * 3600 * 1000;

    /** A call of the page on the app's channel, made through the engine stand-in; the answer's map. */
    private static Map<?, ?> call(AppHost host, String method, Map<String, Object> arguments) {
        FlutterPagesTest.Answer answer = new FlutterPagesTest.Answer();
        assertTrue(FlutterBoost.instance().d().callFromFlutter("flutter_native_channel", new MethodCall(method, arguments), answer));
        host.await(() -> answer.answered, 15000);
        return (Map<?, ?>) answer.value;
    }

    /** Starts the screen from its manifest entry over the main screen, as Android would. */
    private static Activity open(AppHost host, Activity main, Intent intent) {
        main.startActivity(intent);
        host.await(() -> host.current().getClass().getName().equals(intent.getComponent().getClassName()), 15000);
        return host.current();
    }

    /** Back goes to the page's Flutter fragment, which (no page to pop) closes the screen. */
    private static void backToMain(AppHost host, Activity main) {
        host.current().onBackPressed();
        host.await(() -> host.current() == main, 5000);
    }

    @Test
    public void theScreensOpenWithTheirContent() {
        RegionConfig.setCountryAndServer("US", "USA");
        AppHost host = AppHost.launchSignedIn(ACCOUNT, "Secret123", AppHost.camera(HALL, "Hall"), AppHost.camera(PORCH, "Porch"));
        Activity main = host.current();

        // The introduction for the camera without a plan: its six preset texts, and its purchase
        // button opens the purchase page for that camera.
        open(host, main, new Intent(main, CloudIntroductionActivity.class).putExtra("uid", PORCH));
        String[] texts = host.current().getResources().getStringArray(R.array.array_cloud_introduction_text_preset);
        assertEquals(6, texts.length);
        host.await(() -> host.visibleTexts().containsAll(Arrays.asList(texts)), 15000);
        host.current().findViewById(R.id.btPurchaseCloud).performClick();
        host.await(() -> host.current() instanceof InternationalPurchaseActivity, 15000);
        assertEquals(AppTestRunner.server().baseUrl() + "/CLOUD_BUY_URL?uid=" + PORCH, host.current().getIntent().getStringExtra("path"));
        assertEquals(PORCH, host.current().getIntent().getStringExtra("uid"));
        host.back();
        host.back();
        host.await(() -> host.current() == main, 5000);

        // Fanli shows its layout, an empty container: no fragment is attached.
        FanliActivity fanli = (FanliActivity) open(host, main, new Intent(main, FanliActivity.class));
        assertEquals(0, ((ViewGroup) fanli.findViewById(R.id.fragment_container)).getChildCount());
        assertTrue(fanli.getSupportFragmentManager().getFragments().isEmpty());
        host.back();
        host.await(() -> host.current() == main, 5000);

        // The bound services page, while the server now holds a plan of the camera the app has not
        // seen: the page's queries of the services and of the cameras' plans bring it into the app.
        long now = System.currentTimeMillis();
        AppTestRunner.server().cloudApi.setCameraPlan(ACCOUNT, HALL, now - DAY, now + 10 * DAY);
        Activity bound = open(host, main, new Intent(main, BoundServiceActivity.class));
        BoundServiceFragment boundPage = (BoundServiceFragment) ((FragmentActivity) bound)
                .getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertEquals("bound_service", boundPage.getArguments().getString("url"));
        assertEquals("false", call(host, "hasValidService", null).get("result"));
        assertEquals(20000, call(host, "queryServiceList", null).get("code"));
        assertEquals("true", call(host, "hasValidService", null).get("result"));
        assertEquals(20000, call(host, "queryDeviceCloudList", null).get("code"));
        assertTrue(CloudManager.getInstance().getDeviceCloudInfo(HALL).isInService());
        assertFalse(CloudManager.getInstance().getDeviceCloudInfo(PORCH) != null
                && CloudManager.getInstance().getDeviceCloudInfo(PORCH).isInService());
        backToMain(host, main);

        // The notification page asks for the signed-in user and has the app refresh it from the server.
        Activity notification = open(host, main, new Intent(main, NotificationActivity.class));
        NotificationFragment notificationPage = (NotificationFragment) ((FragmentActivity) notification)
                .getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertEquals("notification", notificationPage.getArguments().getString("url"));
        User user = new Gson().fromJson(String.valueOf(call(host, "getUser", null).get("user")), User.class);
        assertEquals(UserManager.getInstance().getUser().getUserAccount(), user.getUserAccount());
        assertEquals(UserManager.getInstance().getUser().getUserToken(), user.getUserToken());
        assertEquals(20000, call(host, "refreshUserInfoServer", null).get("code"));
        backToMain(host, main);
    }
}
