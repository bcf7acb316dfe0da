package com.dorvania.yicamera;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.dorvania.yicamera.activity.cloud.CloudInternationalChoosePaymentActivity;
import com.dorvania.yicamera.activity.cloud.CloudInternationalChooseProductActivity;
import com.dorvania.yicamera.activity.cloud.CloudInternationalWebActivity;
import com.dorvania.yicamera.activity.cloud.CloudMyOrderV2Activity;
import com.dorvania.yicamera.base.CloudOrderRepository;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Buying a plan in the native purchase flow (product, then payment, then the payment page), which
 * no screen of this version opens: started from its manifest entry once signed in. The page makes
 * the order on the server replacement and hands it to the app, which pays it through Alipay; the
 * Alipay stand-in answers unpaid until the test lets it pay.
 */
@RunWith(AppTestRunner.class)
public class CloudInternationalBuyTest {
    private static final String ACCOUNT = "intl.buyer@example.com";
    private static final String UID = "TNPUSAQ-202020-ABCDE";

    /** What the payment page's script does first: it makes the order of the product for the camera. */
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

    /** The page hands the order to the app to pay through its "subscription" bridge (mode 1: Alipay). */
    private static void payThroughApp(WebView page, String orderCode) {
        CloudInternationalWebActivity bridge = (CloudInternationalWebActivity) shadowOf(page).getJavascriptInterface("subscription");
        bridge.paymentOrder("{\"orderCode\":\"" + orderCode + "\",\"totalfee\":\"4.99\",\"paymentMode\":\"1\",\"deviceUid\":\"" + UID + "\"}");
    }

    @Test
    public void aPlanIsActiveOnlyWhenAlipayPays() throws Exception {
        AppHost host = AppHost.launchSignedIn(ACCOUNT, "Secret123", AppHost.camera(UID, "Porch"));
        Application app = RuntimeEnvironment.getApplication();
        app.startActivity(new Intent(app, CloudInternationalChooseProductActivity.class).putExtra("uid", UID)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        host.await(() -> host.current() instanceof CloudInternationalChooseProductActivity, 5000);
        Activity product = host.current();

        // The products on sale: the month's price; Next asks for the agreement first.
        host.await(() -> product.findViewById(R.id.btnNext).getVisibility() == View.VISIBLE, 15000);
        assertEquals(CloudOrderRepository.getCurrencySymbol() + "4.99", ((TextView) product.findViewById(R.id.tvCloudPrice)).getText().toString());
        product.findViewById(R.id.btnNext).performClick();
        assertEquals(product.getString(R.string.cloud_international_servcer_not_agree_toast), ShadowToast.getTextOfLatestToast());
        product.findViewById(R.id.serviceAgreementImage).performClick();
        product.findViewById(R.id.btnNext).performClick();
        host.await(() -> host.current() instanceof CloudInternationalChoosePaymentActivity, 15000);
        host.current().findViewById(R.id.btnConfirm).performClick();
        host.await(() -> host.current() instanceof CloudInternationalWebActivity, 15000);
        WebView page = host.current().findViewById(R.id.webView);

        // Alipay answers unpaid: the app says the payment was cancelled, the order stays unpaid.
        String unpaid = makeOrder();
        payThroughApp(page, unpaid);
        host.await(() -> app.getString(R.string.cloud_order_pay_cancel).equals(ShadowToast.getTextOfLatestToast()), 15000);
        assertEquals(Boolean.FALSE, AppTestRunner.server().cloudApi.orders(ACCOUNT).get(unpaid));

        // An order the page hands over with an empty coupon code is still paid through Alipay.
        int toasts = ShadowToast.shownToastCount();
        CloudInternationalWebActivity bridge = (CloudInternationalWebActivity) shadowOf(page).getJavascriptInterface("subscription");
        bridge.paymentOrder("{\"orderCode\":\"" + makeOrder() + "\",\"couponCode\":\"\",\"totalfee\":\"4.99\",\"paymentMode\":\"1\",\"deviceUid\":\"" + UID + "\"}");
        host.await(() -> ShadowToast.shownToastCount() > toasts, 15000);
        assertEquals(app.getString(R.string.cloud_order_pay_cancel), ShadowToast.getTextOfLatestToast());

        // The test lets Alipay pay: the server has the order paid and the camera's plan; the app
        // shows the order list.
        PayTask.setTestResultStatus("9000");
        try {
            String paid = makeOrder();
            payThroughApp(page, paid);
            host.await(() -> host.current() instanceof CloudMyOrderV2Activity, 15000);
            assertEquals(Boolean.TRUE, AppTestRunner.server().cloudApi.orders(ACCOUNT).get(paid));
            assertEquals(Boolean.FALSE, AppTestRunner.server().cloudApi.orders(ACCOUNT).get(unpaid));
        } finally {
            PayTask.setTestResultStatus("6001");
        }
    }
}
