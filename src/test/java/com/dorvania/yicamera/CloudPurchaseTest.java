package com.dorvania.yicamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.dorvania.yicamera.activity.camera.setting.CameraSettingActivity;
import com.dorvania.yicamera.view.LabelLayout;
import com.syvolin.cloud.newCloud.activity.InternationalPurchaseActivity;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Buying a cloud plan on the purchase page: the page makes the order on the server replacement
 * and hands it to the app, which pays it through Google Play billing and has the server
 * acknowledge the purchase. Billing answers unpaid; only the test lets a purchase through.
 */
@RunWith(AppTestRunner.class)
public class CloudPurchaseTest {
    private static final String ACCOUNT = "buyer@example.com";
    private static final String UID = "TNPUSAQ-191919-ABCDE";

    /** What the page's script does first: it makes the order of the product for the camera on the server. */
    private static String makeOrder() throws Exception {
        HttpURLConnection post = (HttpURLConnection) new URL(AppTestRunner.server().baseUrl() + "/orderpay/v8/order/create").openConnection();
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = post.getOutputStream()) {
            out.write(("userid=" + ACCOUNT + "&uid=" + UID + "&skuid=cloud.7day.month").getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = post.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("data").getString("orderCode");
        }
    }

    /** The page hands the order to the app's billing through its bridge. */
    private static void payThroughApp(WebView page, String orderCode) throws Exception {
        Object bridge = shadowOf(page).getJavascriptInterface("_dsbridge");
        Method call = bridge.getClass().getMethod("call", String.class, String.class);
        call.setAccessible(true);
        String order = new JSONObject().put("orderCode", orderCode).put("productID", "cloud.7day.month").toString();
        JSONObject answer = new JSONObject((String) call.invoke(bridge, "startGooglePlayBilling",
                new JSONObject().put("data", order).put("_dscbstub", "paid").toString()));
        assertEquals(0, answer.getInt("code"));
    }

    /** Whether the shown screen shows a dialog with that text. */
    private static boolean dialogShows(AppHost host, String text) {
        for (Fragment f : ((FragmentActivity) host.current()).getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null
                    && AppHost.find(((DialogFragment) f).getDialog().getWindow().getDecorView(), text) != null) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aPlanIsBoughtOnlyWhenTheStorePays() throws Exception {
        AppHost host = AppHost.launchSignedIn(ACCOUNT, "Secret123", AppHost.camera(UID, "Hall"));

        // The camera without a plan: its settings offer the purchase page for it.
        host.current().findViewById(R.id.tvCameraSetting).performClick();
        host.await(() -> host.current() instanceof CameraSettingActivity, 15000);
        Activity settings = host.current();
        host.await(() -> settings.getString(R.string.cloud_noSubscription).contentEquals(
                ((TextView) ((LabelLayout) settings.findViewById(R.id.myCloud)).getDescriptionView()).getText()), 15000);
        settings.findViewById(R.id.rlUnlock).performClick();
        host.await(() -> host.current() instanceof InternationalPurchaseActivity, 15000);
        WebView page = host.current().findViewById(R.id.dWebview);

        // Billing answers unpaid: the app says the store can't be used, the order stays unpaid.
        String unpaid = makeOrder();
        payThroughApp(page, unpaid);
        host.await(() -> dialogShows(host, host.current().getString(R.string.google_tip)), 15000);
        assertEquals(Boolean.FALSE, AppTestRunner.server().cloudApi.orders(ACCOUNT).get(unpaid));
        assertFalse(String.valueOf(shadowOf(page).getLastEvaluatedJavascript()).contains(unpaid));

        // The test lets the store pay: the app has the server acknowledge the purchase, and the
        // camera's plan is in service.
        SkuDetails month = new SkuDetails(new JSONObject().put("productId", "cloud.7day.month").put("type", "subs")
                .put("price", "$4.99").put("price_currency_code", "USD").toString());
        BillingClient.setTestStore(true, Collections.singletonList(month), true);
        String paid = makeOrder();
        payThroughApp(page, paid);
        host.await(() -> Boolean.TRUE.equals(AppTestRunner.server().cloudApi.orders(ACCOUNT).get(paid)), 15000);
        host.await(() -> String.valueOf(shadowOf(page).getLastEvaluatedJavascript()).contains(paid), 15000);
        assertEquals(Boolean.FALSE, AppTestRunner.server().cloudApi.orders(ACCOUNT).get(unpaid));
        host.back();
        assertTrue(host.current() == settings);
        host.await(() -> settings.getString(R.string.cloud_order_service_using).contentEquals(
                ((TextView) ((LabelLayout) settings.findViewById(R.id.myCloud)).getDescriptionView()).getText()), 15000);
    }
}
