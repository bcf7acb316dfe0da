package com.dorvania.yicamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.dorvania.yicamera.region.RegionConfig;
import com.syvolin.cloud.e911.activity.E911Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import server.ApiServer;

/** ARouter under the running app: a route the app's code opens starts the activity of its group. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "h1200dp")
public class RouterTest {

    /** The shown page of the camera list's banner pager, or null. */
    private static View bannerPage(View view) {
        if (view instanceof ViewPager && view.getParent() != null && ((View) view.getParent()).getId() == R.id.bannerView) {
            return ((ViewPager) view).getChildCount() > 0 ? ((ViewPager) view).getChildAt(0) : null;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View page = bannerPage(((ViewGroup) view).getChildAt(i));
                if (page != null) {
                    return page;
                }
            }
        }
        return null;
    }

    /**
     * On the China server, a banner that opens the emergency response purchase: the tap asks the server for the E911
     * state ("to buy") and the app navigates to the route "/e911/webview", which starts E911Activity
     * with the purchase page.
     */
    @Test
    public void bannerTapNavigatesByRouteToTheE911Page() {
        RegionConfig.selectCountry("CN");
        ApiServer server = AppTestRunner.server();
        server.addBanner("Emergency", server.putPicture("e911.png", 640, 186, 0xC62828), 3, "app_native://e911CloudBuyVC");

        AppHost host = AppHost.launchSignedIn("route@example.com", "Secret123", AppHost.camera("TNPUSAQ-343434-ABCDE", "Garage"));
        assertTrue(host.runUntil(() -> bannerPage(host.current().getWindow().getDecorView()) != null, 15000));
        bannerPage(host.current().getWindow().getDecorView()).performClick();

        assertTrue(host.runUntil(() -> host.current() instanceof E911Activity, 15000));
        assertEquals("https://app.cloudvendor.example/#/toE911Buy?test=false", host.current().getIntent().getStringExtra("path"));
    }
}
