/*
 * Drives two cloud flows end to end: the server replacement is seeded with orders and plans
 * through `AppTestRunner.server()`, screens are reached by real clicks, and the resulting views
 * and intents are checked. The order-center fragments are hosted in the main screen's `flContent`
 * with `commitNow`, so their views exist before the next line reads them. `row` and `tap` turn a
 * visible text into a clickable item and a click into the next screen. The app's own
 * `CloudManager` cache supplies plan dates, so expected strings are built from the same values the
 * screens format.
 */
package com.dorvania.yicamera;

import static com.dorvania.yicamera.AppHost.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvania.yicamera.activity.MainActivity;
import com.dorvania.yicamera.activity.cloud.CloudChinaSubscriptionCloudActivity;
import com.dorvania.yicamera.activity.cloud.CloudInternationalMySubscriptionActivity;
import com.dorvania.yicamera.activity.cloud.CloudInternationalWebActivity;
import com.dorvania.yicamera.activity.cloud.CloudMyActivity;
import com.dorvania.yicamera.activity.cloud.CloudOrderDetailV2Activity;
import com.dorvania.yicamera.activity.order.CloudCenterFragment;
import com.dorvania.yicamera.activity.order.CloudDeviceManagerActivity;
import com.dorvania.yicamera.base.CloudOrderRepository;
import com.dorvania.yicamera.bean.CloudOrderInfo;
import com.dorvania.yicamera.fragment.CloudFragment;
import com.dorvania.yicamera.util.TimeUtils;
import com.syvolin.cloud.newCloud.bean.DeviceCloudInfo;
import com.syvolin.cloud.newCloud.manager.CloudManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The China subscription page (`CloudChinaSubscriptionCloudActivity`), opened by the older My cloud
 * for a camera whose plan has more than a week left; and the order center (`CloudCenterFragment`,
 * which no screen shows: hosted in the running main screen) with its orders and cameras pages, as
 * the server holds them.
 */
@RunWith(AppTestRunner.class)
public class CloudOrderCenterTest {
    /**
     * Milliseconds in a day (86,400,000); being a long, `40 * DAY` (3,456,000,000) is computed in
     * long and does not overflow int.
     */
    private static final long DAY = 24L * 3600 * 1000;

    /**
     * Needs a TextView under that id: a missing view gives a NullPointerException, a view of
     * another type a ClassCastException.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The list's row (its top view) that holds this text. */
    private static View row(RecyclerView list, String text) {
        // The text must already be shown, as `find` returning null would fail in the loop below.
        View row = find(list, text);
        // Climbs to the direct child of the RecyclerView, the item view the adapter's click
        // listener sits on; clicking the inner text view would miss it.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        return row;
    }

    private static Activity tap(AppHost host, View view, Class<? extends Activity> screen) {
        // Kept so that a screen of the wanted class that was already current does not satisfy the
        // wait; only a newly started one does.
        Activity before = host.current();
        view.performClick();
        // Waits up to 15 s for the new screen; the caller gets whatever is current afterwards.
        host.await(() -> screen.isInstance(host.current()) && host.current() != before, 15000);
        return host.current();
    }

    @Before
    public void signedOut() {
        AppHost.signedOut();
    }

    @Test
    public void theOlderMyCloudOpensTheChinaSubscriptionPageOfAPlanInService() throws Exception {
        String account = "china.sub@example.com";
        String uid = "TNPUSAQ-717171-ABCDE";
        AppHost host = AppHost.launchSignedIn(account, "Secret123", AppHost.camera(uid, "Porch"));
        host.await(() -> host.current() instanceof MainActivity, 10000);
        AppTestRunner.server().cloud3Api.addPaidOrder(account, uid);
        // Hosting the older cloud list directly gives the path to `CloudMyActivity` that no screen
        // opens.
        CloudFragment list = new CloudFragment();
        ((FragmentActivity) host.current()).getSupportFragmentManager().beginTransaction()
                .replace(R.id.flContent, list).commitNow();
        RecyclerView devices = list.getView().findViewById(R.id.deviceList);
        host.await(() -> find(devices, "Porch") != null, 15000);
        Activity cloud = tap(host, row(devices, "Porch"), CloudMyActivity.class);
        // The plan in service, and its order, as the server holds them.
        java.lang.reflect.Field latestOrder = CloudMyActivity.class.getDeclaredField("latestOrder");
        latestOrder.setAccessible(true);
        host.await(() -> {
            try {
                return latestOrder.get(cloud) != null;
            } catch (IllegalAccessException e) {
                // `setAccessible(true)` makes this exception unexpected; if it does occur it fails
                // the test rather than counting as "not loaded yet".
                throw new AssertionError(e);
            }
        }, 15000);

        Activity page = tap(host, cloud.findViewById(R.id.buyMyCloudLabel), CloudChinaSubscriptionCloudActivity.class);
        host.await(() -> page.getString(R.string.cloud_international_subscription_cloud_using)
                .equals(text(page, R.id.cloudStateText)), 15000);
        // Filled by the screens' plan queries; the expected text below uses its dates rather than
        // a hard-coded length.
        DeviceCloudInfo plan = CloudManager.getInstance().getDeviceCloudInfo(uid);
        assertEquals(page.getString(R.string.cloud_international_subscription_service_state)
                + page.getString(R.string.cloud_order_service_using), text(page, R.id.serviceState));
        // The expected service text is built with the same `getServiceText` and day count the page
        // uses, so any plan length the server gives matches.
        assertEquals(page.getString(R.string.cloud_international_subscription_current_service)
                        + CloudOrderRepository.getServiceText(page, plan.getBusinessType(),
                        TimeUtils.daysBetween(plan.getStartTime(), plan.getEndTime()), 0),
                text(page, R.id.currentService));
        // A plan in service offers no new subscription, only viewing the current one.
        assertEquals(View.GONE, page.findViewById(R.id.btnSubscription).getVisibility());
        tap(host, page.findViewById(R.id.btnViewSubscription), CloudInternationalMySubscriptionActivity.class);
    }

    @Test
    public void theOrderCenterShowsTheOrdersAndCamerasAsTheServerHoldsThem() {
        String account = "order.center@example.com";
        String porch = "TNPUSAQ-727272-ABCDE";
        String yard = "TNPUSAQ-737373-ABCDE";
        String attic = "TNPUSAQ-747474-ABCDE";
        // Taken before seeding so the Yard end date given to the server equals the one formatted
        // for the expected state below.
        long now = System.currentTimeMillis();
        AppHost host = AppHost.launchSignedIn(account, "Secret123", AppHost.camera(porch, "Porch"),
                AppHost.camera(yard, "Yard"), AppHost.camera(attic, "Attic"));
        host.await(() -> host.current() instanceof MainActivity, 10000);
        String paid = AppTestRunner.server().cloud3Api.addPaidOrder(account, porch);
        // Yard's plan started 40 days ago and ended 2 days ago, so it is expired; Attic below only
        // gets an unpaid order, so it has no plan.
        AppTestRunner.server().cloudApi.setCameraPlan(account, yard, now - 40 * DAY, now - 2 * DAY);
        AppTestRunner.server().cloudApi.addOrder(account, attic);
        CloudCenterFragment center = new CloudCenterFragment();
        ((FragmentActivity) host.current()).getSupportFragmentManager().beginTransaction()
                .replace(R.id.flContent, center).commitNow();
        // The center lives in the main screen, so its strings and views are looked up there.
        Activity main = host.current();

        // A paid order makes the user a cloud member.
        host.await(() -> main.getString(R.string.order_center_cloud_state, main.getString(R.string.order_center_cloud_state_use))
                .equals(text(main, R.id.ivUserState)), 15000);

        // The orders: the paid one in service (its cameras can be managed), the unpaid one.
        RecyclerView orders = center.getServiceFragment().getView().findViewById(R.id.rvCloudService);
        String inService = main.getString(R.string.cloud_order_service_using);
        String unpaid = main.getString(R.string.cloud_my_order_not_payment);
        host.await(() -> find(orders, inService) != null && find(orders, unpaid) != null, 15000);
        // Only a paid order's cameras can be managed.
        assertEquals(View.GONE, row(orders, unpaid).findViewById(R.id.tvManage).getVisibility());
        Activity manage = tap(host, row(orders, inService).findViewById(R.id.tvManage), CloudDeviceManagerActivity.class);
        assertEquals(paid, manage.getIntent().getStringExtra("cloudOrderId"));
        // Back returns to the main screen, keeping the order list's views attached for the next
        // tap.
        host.back();
        Activity detail = tap(host, row(orders, inService), CloudOrderDetailV2Activity.class);
        assertEquals(paid, ((CloudOrderInfo) detail.getIntent().getSerializableExtra("chooseOrder")).orderNo);
        host.back();

        // The cameras, by their plans: none first, then expired, then the rest.
        RecyclerView cameras = center.getDeviceFragment().getView().findViewById(R.id.rvCloudDevice);
        DeviceCloudInfo porchPlan = CloudManager.getInstance().getDeviceCloudInfo(porch);
        String porchState = main.getString(R.string.order_center_over_time_1, TimeUtils.formatDate(porchPlan.getEndTime()));
        String yardState = main.getString(R.string.order_center_over_time_3, TimeUtils.formatDate(now - 2 * DAY));
        host.await(() -> find(cameras, porchState) != null && find(cameras, yardState) != null, 15000);
        // The three children are checked by position, which holds while all three rows are laid
        // out: Attic with no plan, then expired Yard, then Porch in service.
        assertEquals("Attic", ((TextView) cameras.getChildAt(0).findViewById(R.id.tvDeviceName)).getText().toString());
        assertEquals("Yard", ((TextView) cameras.getChildAt(1).findViewById(R.id.tvDeviceName)).getText().toString());
        assertEquals("Porch", ((TextView) cameras.getChildAt(2).findViewById(R.id.tvDeviceName)).getText().toString());

        // A camera in service opens its My cloud; an expired one the purchase page.
        Activity cloud = tap(host, row(cameras, porchState), CloudMyActivity.class);
        assertEquals(porch, cloud.getIntent().getStringExtra("uid"));
        host.back();
        // An expired camera leads to the web purchase page, carrying the camera's uid and a page
        // path.
        Activity buy = tap(host, row(cameras, yardState), CloudInternationalWebActivity.class);
        assertEquals(yard, buy.getIntent().getStringExtra("device_uid"));
        assertNotNull(buy.getIntent().getStringExtra("path"));
    }
}
