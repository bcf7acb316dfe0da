/*
 * Drives the cloud subscription screens end to end against the test server. One test signs in with
 * two cameras, seeds an order for each and two deductions on Porch's order, then opens each screen
 * by an explicit intent or a tap and reads its views. Each step returns with back before the next,
 * so later steps can reuse the list's rows view. The manager step first marks Porch's order paid,
 * then checks on the server that removing its camera left the order with none bound.
 */
package com.dorvania.yicamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvania.yicamera.activity.cloud.CloudInternationalDeductionRecordActivity;
import com.dorvania.yicamera.activity.cloud.CloudInternationalManagerDetailActivity;
import com.dorvania.yicamera.activity.cloud.CloudInternationalMySubscriptionActivity;
import com.dorvania.yicamera.activity.cloud.CloudInternationalSubscriptionDetailActivity;
import com.dorvania.yicamera.activity.cloud.CloudInternationalSubscriptionManagerActivity;
import com.dorvania.yicamera.activity.cloud.CloudOrderDetailV2Activity;
import com.dorvania.yicamera.base.CloudOrderRepository;
import com.dorvania.yicamera.bean.CloudOrderInfo;
import com.dorvania.yicamera.util.TimeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The subscription screens whose openers (the subscription page and its menu) stay out with the
 * buy flow, started from their manifest entries as those openers start them: the subscription list
 * as the server holds it, each subscription's deduction record (its deductions; none) and its
 * order's detail, and an order's subscription detail; the management of a paid subscription's
 * cameras (taking its camera off the plan on the server).
 */
@RunWith(AppTestRunner.class)
public class CloudSubscriptionTest {
    /**
     * One day in milliseconds, used to place the seeded deductions 40 and 10 days before now.
     */
    private static final long DAY = 24L * 3600 * 1000;
    private static final String ACCOUNT = "subscription@example.com";

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * The activity on top is captured before the opener runs, and the wait needs a different
     * instance of the wanted class. Without that, a record screen still on top could satisfy the
     * wait for the next record screen.
     */
    private static Activity start(AppHost host, Runnable opener, Class<?> screen) {
        Activity from = host.current();
        opener.run();
        host.await(() -> screen.isInstance(host.current()) && host.current() != from, 15000);
        return host.current();
    }

    @Test
    public void subscriptionsTheirDeductionsAndDetail() {
        long now = System.currentTimeMillis();
        AppHost host = AppHost.launchSignedIn(ACCOUNT, "Secret123",
                AppHost.camera("TNPUSAQ-313131-ABCDE", "Porch"), AppHost.camera("TNPUSAQ-323232-ABCDE", "Yard"));
        // The main list showing Porch marks sign-in and the camera load as done before any orders
        // are added.
        host.await(() -> host.visibleTexts().contains("Porch"), 15000);
        String porchOrder = AppTestRunner.server().cloudApi.addOrder(ACCOUNT, "TNPUSAQ-313131-ABCDE");
        AppTestRunner.server().cloudApi.addOrder(ACCOUNT, "TNPUSAQ-323232-ABCDE");
        // An amount of 499 is expected to appear as the currency symbol followed by 4.99 on both
        // the record and the detail screens.
        AppTestRunner.server().cloud2Api.addDeduction(porchOrder, 499, now - 40 * DAY, "Completed");
        AppTestRunner.server().cloud2Api.addDeduction(porchOrder, 499, now - 10 * DAY, "Refunded");

        // The list: each subscription with its camera, state and service.
        Activity list = start(host, () -> host.current().startActivity(
                new Intent(host.current(), CloudInternationalMySubscriptionActivity.class)), CloudInternationalMySubscriptionActivity.class);
        RecyclerView rows = list.findViewById(R.id.paymentOrderRecyclerView);
        // Waiting for two rows alone could read a row before it is bound, so the wait also needs
        // Yard's name on screen.
        host.await(() -> rows.getChildCount() == 2 && host.visibleTexts().contains("Yard"), 15000);
        // Row 0 is taken as Porch, and the next line confirms it by finding its name inside that
        // row.
        View porch = rows.getChildAt(0);
        assertTrue(AppHost.find(porch, "Porch") != null);
        assertEquals(list.getString(R.string.cloud_international_subscription_in_subscription), text(porch, R.id.orderItemState));
        assertEquals(list.getString(R.string.cloud_international_subscription_order_service)
                + CloudOrderRepository.getServiceText(list, 7, 30, 0), text(porch, R.id.orderItemServiceType));

        // Porch's deductions as the server holds them.
        Activity record = start(host, () -> porch.findViewById(R.id.deductionRecord).performClick(), CloudInternationalDeductionRecordActivity.class);
        RecyclerView deductions = record.findViewById(R.id.deductionRecyclerView);
        host.await(() -> deductions.getChildCount() == 2, 15000);
        String symbol = CloudOrderRepository.getCurrencySymbol();
        // Child 1 is checked against the second deduction added, the one 10 days old and marked
        // Refunded.
        assertEquals(symbol + "4.99", text(deductions.getChildAt(1), R.id.deductionAmount));
        assertEquals(TimeUtils.formatDate(now - 10 * DAY), text(deductions.getChildAt(1), R.id.deductionTime));
        assertEquals("Refunded", text(deductions.getChildAt(1), R.id.deductionStatus));
        // Back returns to the subscription list, whose rows view is used again for Yard's record.
        host.back();

        // Yard's: none yet.
        Activity none = start(host, () -> rows.getChildAt(1).findViewById(R.id.deductionRecord).performClick(),
                CloudInternationalDeductionRecordActivity.class);
        // Yard's order has no deductions, so the record screen is expected to show its empty view
        // instead of rows.
        host.await(() -> none.findViewById(R.id.noDeductionRecord).getVisibility() == View.VISIBLE, 15000);
        host.back();

        // A subscription opens its order's detail.
        Activity order = start(host, () -> rows.getChildAt(0).performClick(), CloudOrderDetailV2Activity.class);
        // The order is read from the intent's chooseOrder extra, which ties row 0 to Porch's order
        // number.
        assertEquals(porchOrder, ((CloudOrderInfo) order.getIntent().getSerializableExtra("chooseOrder")).orderNo);
        host.back();

        // The subscription detail of Porch's order, as the server's order list gives it.
        List<CloudOrderInfo> orders = new ArrayList<>();
        // The query answers through its callback, so the results are gathered into a list and the
        // next line waits until it fills.
        CloudOrderRepository.queryOrders("", true, (success, code, result) -> orders.addAll(result));
        host.await(() -> !orders.isEmpty(), 15000);
        // The first order returned is passed as chooseOrder, and the wait below for Porch's name
        // confirms it is Porch's.
        Activity detail = start(host, () -> host.current().startActivity(new Intent(host.current(),
                CloudInternationalSubscriptionDetailActivity.class).putExtra("chooseOrder", orders.get(0))),
                CloudInternationalSubscriptionDetailActivity.class);
        host.await(() -> host.visibleTexts().contains("Porch"), 15000);
        assertEquals(String.format(detail.getString(R.string.cloud_international_deduction_price), symbol + "4.99"),
                text(detail, R.id.paymentText));
        // Only the prefix of the next payment line is checked, because the date after it depends
        // on the server.
        assertTrue(text(detail, R.id.billingDateText).startsWith(
                detail.getString(R.string.cloud_international_subscription_order_next_payment_time)));
        host.back();

        // Management: only the paid subscription in service is listed; its camera is taken off its plan.
        AppTestRunner.server().cloud2Api.setPaid(porchOrder);
        Activity manager = start(host, () -> host.current().startActivity(new Intent(host.current(),
                CloudInternationalSubscriptionManagerActivity.class)), CloudInternationalSubscriptionManagerActivity.class);
        RecyclerView subscriptions = manager.findViewById(R.id.subscriptionManagerRecyclerView);
        // The wait needs two children with Porch in the first. Yard's absence from that row shows
        // the unpaid order is not the listed one.
        host.await(() -> subscriptions.getChildCount() == 2 && AppHost.find(subscriptions.getChildAt(0), "Porch") != null, 15000);
        assertTrue(AppHost.find(subscriptions.getChildAt(0), "Yard") == null);
        Activity cameras = start(host, () -> subscriptions.getChildAt(0).performClick(), CloudInternationalManagerDetailActivity.class);
        ListView list2 = cameras.findViewById(R.id.managerListview);
        host.await(() -> AppHost.find(list2, "Porch") != null, 15000);
        // This tap has to come before the row is picked and removed. The confirmation dialog's
        // right button then sends the removal.
        cameras.findViewById(R.id.subscription_manager).performClick();
        list2.performItemClick(list2.getChildAt(0), 0, 0);
        cameras.findViewById(R.id.removeDevice).performClick();
        ShadowDialog.getLatestDialog().findViewById(com.syvolin.base.R.id.btnDialogRight).performClick();
        // The empty text appearing shows the screen reloaded with no camera left on the plan.
        host.await(() -> cameras.findViewById(R.id.cloudNoDeviceText).getVisibility() == View.VISIBLE, 15000);
        // The server's bindings are checked too, so the test does not rest on the screen alone.
        assertTrue(AppTestRunner.server().cloud2Api.boundCameras(ACCOUNT, porchOrder).isEmpty());
    }
}
