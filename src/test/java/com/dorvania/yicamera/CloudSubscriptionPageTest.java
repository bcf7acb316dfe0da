package com.dorvania.yicamera;

import static com.dorvania.yicamera.AppHost.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvania.yicamera.activity.MainActivity;
import com.dorvania.yicamera.activity.cloud.CloudInternationalChooseProductActivity;
import com.dorvania.yicamera.activity.cloud.CloudInternationalMySubscriptionActivity;
import com.dorvania.yicamera.activity.cloud.CloudInternationalSubscriptionCloudActivity;
import com.dorvania.yicamera.activity.cloud.CloudInternationalSubscriptionDetailActivity;
import com.dorvania.yicamera.activity.cloud.CloudMyActivity;
import com.dorvania.yicamera.base.CloudOrderRepository;
import com.dorvania.yicamera.bean.CloudOrderInfo;
import com.dorvania.yicamera.fragment.CloudFragment;
import com.dorvania.yicamera.util.TimeUtils;
import com.dorvania.yicamera.view.LabelLayout;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The subscription page (CloudInternationalSubscriptionCloudActivity), which the older My cloud
 * opens from its buy row for a camera in service: a camera whose subscription ends in five days
 * shows its order's term, state and service, its detail opens the subscription detail and its menu
 * the subscription list; a camera in service without a subscription order shows "no subscription",
 * and its buy opens the product choice. Nothing is paid: the subscription is a test's own call.
 */
@RunWith(AppTestRunner.class)
public class CloudSubscriptionPageTest {
    private static final long DAY = 24L * 3600 * 1000;
    private static final String ACCOUNT = "subpage@example.com";

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Opens the camera's older My cloud from the cloud device list, once its plan is in service there. */
    private static Activity openMyCloud(AppHost host, CloudFragment list, String name) {
        Activity main = host.current();
        RecyclerView devices = list.getView().findViewById(R.id.deviceList);
        host.await(() -> find(devices, name) != null, 15000);
        View row = find(devices, name);
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        host.await(() -> host.current() instanceof CloudMyActivity && host.current() != main, 15000);
        Activity my = host.current();
        TextView state = (TextView) ((LabelLayout) my.findViewById(R.id.enterMyCloud)).getDescriptionView();
        host.await(() -> my.getString(R.string.cloud_order_service_using).equals(state.getText().toString()), 15000);
        return my;
    }

    /** Taps the view and waits for the screen of that class that it opens. */
    private static Activity tap(AppHost host, View view, Class<?> screen) {
        Activity from = host.current();
        view.performClick();
        host.await(() -> screen.isInstance(host.current()) && host.current() != from, 15000);
        return host.current();
    }

    @Test
    public void eachCamerasSubscriptionAndItsNextStep() {
        long now = System.currentTimeMillis();
        long start = now - 25 * DAY;
        long end = now + 5 * DAY;
        String porchOrder = AppTestRunner.server().cloudApi.addOrder(ACCOUNT, "TNPUSAQ-414141-ABCDE");
        AppTestRunner.server().cloud2Api.setPaid(porchOrder, start, end);
        AppTestRunner.server().cloudApi.setCameraPlan(ACCOUNT, "TNPUSAQ-424242-ABCDE", now - DAY, now + 20 * DAY);
        AppHost host = AppHost.launchSignedIn(ACCOUNT, "Secret123",
                AppHost.camera("TNPUSAQ-414141-ABCDE", "Porch"), AppHost.camera("TNPUSAQ-424242-ABCDE", "Yard"));
        host.await(() -> host.current() instanceof MainActivity, 10000);
        CloudFragment list = new CloudFragment();
        ((FragmentActivity) host.current()).getSupportFragmentManager().beginTransaction()
                .replace(R.id.flContent, list).commitNow();

        // Porch: five days left, so My cloud offers to buy again, which opens its subscription.
        Activity porch = openMyCloud(host, list, "Porch");
        host.await(() -> porch.getString(R.string.order_center_cloud_buy_again).equals(((TextView) ((LabelLayout)
                porch.findViewById(R.id.buyMyCloudLabel)).getDescriptionView()).getText().toString()), 15000);
        Activity page = tap(host, porch.findViewById(R.id.buyMyCloudLabel), CloudInternationalSubscriptionCloudActivity.class);
        host.await(() -> page.findViewById(R.id.detail).getVisibility() == View.VISIBLE, 15000);
        assertEquals(page.getString(R.string.cloud_international_subscription_cloud_using), text(page, R.id.usingState));
        assertEquals(page.getString(R.string.cloud_payment_order_service_date) + TimeUtils.formatDateRange(start, end),
                text(page, R.id.serviceDateText));
        assertEquals(page.getString(R.string.cloud_international_subscription_service_state)
                + page.getString(R.string.cloud_order_service_using), text(page, R.id.serviceState));
        assertEquals(page.getString(R.string.cloud_international_subscription_current_service)
                + CloudOrderRepository.getServiceText(page, 7, 30, 0), text(page, R.id.currentService));
        assertEquals(View.GONE, page.findViewById(R.id.chooseProduct).getVisibility());
        Activity detail = tap(host, page.findViewById(R.id.detail), CloudInternationalSubscriptionDetailActivity.class);
        assertEquals(porchOrder, ((CloudOrderInfo) detail.getIntent().getSerializableExtra("chooseOrder")).orderNo);
        host.back();
        // Its menu opens the subscription list.
        tap(host, page.findViewById(R.id.my_order), CloudInternationalMySubscriptionActivity.class);
        host.back();
        host.back();
        host.back();

        // Yard: in service by a plan without a subscription order; the account has paid once, so
        // no free trial either: no subscription, and buying opens the product choice.
        Activity yard = openMyCloud(host, list, "Yard");
        Activity yardPage = tap(host, yard.findViewById(R.id.buyMyCloudLabel), CloudInternationalSubscriptionCloudActivity.class);
        host.await(() -> yardPage.findViewById(R.id.chooseProduct).getVisibility() == View.VISIBLE, 15000);
        assertEquals(yardPage.getString(R.string.cloud_international_subscription_cloud_no_subscription), text(yardPage, R.id.usingState));
        assertEquals(yardPage.getString(R.string.cloud_international_subscription_not_explain), text(yardPage, R.id.serviceDescription));
        assertEquals(View.GONE, yardPage.findViewById(R.id.useContentLayout).getVisibility());
        assertEquals(View.GONE, yardPage.findViewById(R.id.detail).getVisibility());
        assertTrue(yardPage.findViewById(R.id.chooseProduct).isEnabled());
        Activity choose = tap(host, yardPage.findViewById(R.id.chooseProduct), CloudInternationalChooseProductActivity.class);
        assertEquals(false, choose.getIntent().getBooleanExtra("is_free_use", true));
    }
}
