package com.dorvania.yicamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvania.yicamera.activity.cloud.CloudInternationalChooseDeviceActivity;
import com.dorvania.yicamera.activity.cloud.CloudInternationalOrderDetailActivity;
import com.dorvania.yicamera.activity.cloud.CloudInternationalServiceTimeChooseActivity;
import com.dorvania.yicamera.activity.cloud.CloudInternationalServiceTypeChooseActivity;
import com.dorvania.yicamera.activity.cloud.CloudInternationalWebActivity;
import com.dorvania.yicamera.base.CloudOrderRepository;
import com.dorvania.yicamera.bean.CloudOrderInfo;
import com.dorvania.yicamera.view.LabelLayout;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The other version's native purchase flow, which no screen of this version opens: started from
 * its manifest entries once signed in with two cameras, one in a plan. The other camera is chosen,
 * then the service type and time from the server's products, and the payment page opens with that
 * product; billing stays unpaid. An order the server holds shows its detail.
 */
@RunWith(AppTestRunner.class)
public class CloudInternationalFlowTest {
    private static final String ACCOUNT = "intl.flow@example.com";
    private static final String UID = "TNPUSAQ-717171-ABCDE";
    private static final String UID_IN_PLAN = "TNPUSAQ-727272-ABCDE";

    /** Taps the camera of that name in the choose device screen's list. */
    private static void tapCamera(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (AppHost.find(row, name) != null) {
                row.performClick();
            }
        }
    }

    @Test
    public void aCameraChoosesTypeAndTimeUpToPaymentAndAnOrderShowsItsDetail() {
        long now = System.currentTimeMillis();
        AppTestRunner.server().cloudApi.setCameraPlan(ACCOUNT, UID_IN_PLAN, now - 86400000L, now + 30 * 86400000L);
        AppHost host = AppHost.launchSignedIn(ACCOUNT, "Secret123", AppHost.camera(UID, "Porch"), AppHost.camera(UID_IN_PLAN, "Hall"));
        Application app = RuntimeEnvironment.getApplication();
        app.startActivity(new Intent(app, CloudInternationalChooseDeviceActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        host.await(() -> host.current() instanceof CloudInternationalChooseDeviceActivity && host.visibleTexts().contains("Porch")
                && host.visibleTexts().contains(app.getString(R.string.cloud_order_service_using)), 15000);
        Activity devices = host.current();

        // The camera in a plan can't be chosen; Next needs a camera, then the agreement; the camera
        // chosen is counted.
        RecyclerView list = devices.findViewById(R.id.recyclerView);
        tapCamera(list, "Hall");
        devices.findViewById(R.id.btnNext).performClick();
        assertEquals(app.getString(R.string.cloud_international_subscription_choose_device_please), ShadowToast.getTextOfLatestToast());
        tapCamera(list, "Porch");
        assertEquals(app.getString(R.string.cloud_international_subscription_choose_device_count, 1),
                ((TextView) devices.findViewById(R.id.selectDeviceCountText)).getText().toString());
        devices.findViewById(R.id.btnNext).performClick();
        assertEquals(app.getString(R.string.cloud_international_servcer_not_agree_toast), ShadowToast.getTextOfLatestToast());
        devices.findViewById(R.id.serviceAgreementImage).performClick();
        devices.findViewById(R.id.btnNext).performClick();

        // The camera is in no plan: the service types, priced from the server's product.
        String monthPrice = CloudOrderRepository.getCurrencySymbol() + "4.99";
        host.await(() -> host.current() instanceof CloudInternationalServiceTypeChooseActivity, 15000);
        Activity type = host.current();
        LabelLayout type7 = type.findViewById(R.id.serviceType7Layout);
        host.await(() -> app.getString(R.string.cloud_compare_price_unit_month, monthPrice).equals(type7.getSubtitleView().getText().toString()), 15000);
        type7.performClick();
        type.findViewById(R.id.btnNext).performClick();

        // The terms of the 7-day type: one month at the product's price, then the payment page.
        host.await(() -> host.current() instanceof CloudInternationalServiceTimeChooseActivity, 15000);
        Activity time = host.current();
        LabelLayout oneMonth = time.findViewById(R.id.oneMonthLayout);
        host.await(() -> oneMonth.getTitleView().getText().toString().endsWith(monthPrice), 15000);
        oneMonth.performClick();
        time.findViewById(R.id.serviceAgreementImage).performClick();
        time.findViewById(R.id.btnNext).performClick();
        host.await(() -> host.current() instanceof CloudInternationalWebActivity, 15000);
        Intent payment = host.current().getIntent();
        assertEquals(UID, payment.getStringExtra("uid"));
        assertEquals(1, payment.getIntExtra("product_id", 0));
        assertEquals(4.99, payment.getDoubleExtra("product_price", 0), 0.001);
        assertFalse(AppTestRunner.server().cloudApi.orders(ACCOUNT).containsValue(Boolean.TRUE));

        // An order the server holds, as the app's order list reads it: its detail.
        String orderCode = AppTestRunner.server().cloudApi.addOrder(ACCOUNT, UID);
        AtomicReference<CloudOrderInfo> order = new AtomicReference<>();
        CloudOrderRepository.queryOrders("", false, (ok, code, orders) -> {
            for (CloudOrderInfo each : orders) {
                if (each.orderNo.equals(orderCode)) {
                    order.set(each);
                }
            }
        });
        host.await(() -> order.get() != null, 15000);
        host.current().startActivity(new Intent(host.current(), CloudInternationalOrderDetailActivity.class).putExtra("chooseOrder", order.get()));
        host.await(() -> host.current() instanceof CloudInternationalOrderDetailActivity, 15000);
        Activity detail = host.current();
        assertEquals(app.getString(R.string.cloud_order_no) + orderCode, ((TextView) detail.findViewById(R.id.orderNumText)).getText().toString());
        assertEquals(String.format(app.getString(R.string.cloud_international_deduction_price), monthPrice),
                ((TextView) detail.findViewById(R.id.paymentText)).getText().toString());
        assertEquals(app.getString(R.string.cloud_international_subscription_order_service)
                        + CloudOrderRepository.getServiceText(app, 7, 30, 0),
                ((TextView) detail.findViewById(R.id.subscriptionServiceText)).getText().toString());
    }
}
