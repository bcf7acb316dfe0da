package com.dorvania.yicamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dorvania.yicamera.activity.cloud.CloudMyOrderV2Activity;
import com.dorvania.yicamera.activity.cloud.CloudOrderDetailV2Activity;
import com.dorvania.yicamera.activity.cloud.CloudPaymentOrderActivity;
import com.dorvania.yicamera.adapter.OrderStatusAdapter;
import com.dorvania.yicamera.bean.CloudOrderInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/**
 * The user's cloud orders from the Me tab (`CloudMyOrderActivity`, which hands on to
 * `CloudMyOrderV2Activity`), as the server replacement keeps them: sorted by state onto the paid,
 * unpaid and cancelled pages; an order's detail; cancelling an unpaid one; paying one, which
 * Alipay answers unpaid.
 */
@RunWith(AppTestRunner.class)
public class CloudOrdersTest {

    private static final String ACCOUNT = "orders@example.com";
    private static final String UID = "ORD0000000000001";

    private static ListView page(Activity screen, int position) {
        ViewPager pager = screen.findViewById(R.id.orderViewPager);
        View view = ((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter()).getItem(position).getView();
        return view == null ? null : (ListView) view.findViewById(R.id.allOrderListView);
    }

    private static int count(Activity screen, int position) {
        ListView list = page(screen, position);
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    private static String orderNo(Activity screen, int position, int row) {
        return ((CloudOrderInfo) page(screen, position).getAdapter().getItem(row)).orderNo;
    }

    @Test
    public void theOrdersAreListedByStateAndAnUnpaidOneIsCancelledOrPaid() {
        String first = AppTestRunner.server().cloudApi.addOrder(ACCOUNT, UID);
        String second = AppTestRunner.server().cloudApi.addOrder(ACCOUNT, UID);
        AppHost host = AppHost.launchSignedIn(ACCOUNT, "Secret123", AppHost.camera(UID, "Hall"));
        host.current().findViewById(R.id.rbMyTab).performClick();
        host.await(() -> host.current().findViewById(R.id.llOrder) != null, 15000);
        host.current().findViewById(R.id.llOrder).performClick();
        host.await(() -> host.current() instanceof CloudMyOrderV2Activity, 15000);
        Activity list = host.current();

        // Both orders are unpaid: the unpaid page holds them; the list, opened with no failed
        // order, opens on the paid page.
        host.await(() -> count(list, 0) == 0 && count(list, 1) == 2 && count(list, 2) == 0, 15000);

        // A row that showed an unpaid order placed now, shown again for one placed two days ago,
        // no longer shows the first one's auto-cancel countdown.
        CloudOrderInfo fresh = new CloudOrderInfo();
        fresh.status = 1;
        fresh.createTime = System.currentTimeMillis();
        CloudOrderInfo old = new CloudOrderInfo();
        old.status = 1;
        old.createTime = fresh.createTime - 48L * 3600 * 1000;
        OrderStatusAdapter rows = new OrderStatusAdapter(list, Arrays.asList(fresh, old));
        View row = rows.getView(0, null, page(list, 1));
        assertTrue(((TextView) row.findViewById(R.id.orderTimeOut)).getText().length() > 0);
        assertEquals("", ((TextView) rows.getView(1, row, page(list, 1)).findViewById(R.id.orderTimeOut)).getText().toString());

        assertEquals(0, ((ViewPager) list.findViewById(R.id.orderViewPager)).getCurrentItem());
        assertEquals(first, orderNo(list, 1, 0));

        // The first one's detail, cancelled there: it moves to the cancelled page.
        ListView unpaid = page(list, 1);
        unpaid.performItemClick(unpaid.getAdapter().getView(0, null, unpaid), 0, 0);
        host.await(() -> host.current() instanceof CloudOrderDetailV2Activity, 15000);
        Activity detail = host.current();
        assertEquals(first, ((TextView) detail.findViewById(R.id.tvOrderNo)).getText().toString());
        assertEquals(detail.getString(R.string.cloud_my_order_not_payment),
                ((TextView) detail.findViewById(R.id.tvOrderStatus1)).getText().toString());
        detail.findViewById(R.id.orderDetailCancel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogRight).performClick();
        host.await(() -> host.current() == list && count(list, 1) == 1 && count(list, 2) == 1, 15000);
        assertEquals(first, orderNo(list, 2, 0));
        assertEquals(second, orderNo(list, 1, 0));

        // The other one's pay button: Alipay answers unpaid, and the order stays unpaid.
        ListView left = page(list, 1);
        left.getAdapter().getView(0, null, left).findViewById(R.id.orderPayment).performClick();
        host.await(() -> host.current() instanceof CloudPaymentOrderActivity, 15000);
        host.current().findViewById(R.id.btnPayment).performClick();
        host.await(() -> host.current().getString(R.string.cloud_order_pay_cancel).equals(ShadowToast.getTextOfLatestToast()), 15000);
        assertTrue(host.current() instanceof CloudPaymentOrderActivity);
        assertEquals(Boolean.FALSE, AppTestRunner.server().cloudApi.orders(ACCOUNT).get(second));
    }
}
