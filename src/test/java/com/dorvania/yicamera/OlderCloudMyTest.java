package com.dorvania.yicamera;

import static com.dorvania.yicamera.AppHost.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvania.yicamera.activity.MainActivity;
import com.dorvania.yicamera.activity.cloud.CloudMyActivity;
import com.dorvania.yicamera.fragment.CloudFragment;
import com.dorvania.yicamera.util.TimeUtils;
import com.dorvania.yicamera.view.LabelLayout;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The older cloud device list (CloudFragment), which no screen of this version shows: the test
 * hosts it in the running main screen. Each camera of the account shows its cloud state as the
 * server holds it, and a camera opens the older My cloud (CloudMyActivity): a plan in service until
 * its end date, an expired plan, no plan.
 */
@RunWith(AppTestRunner.class)
public class OlderCloudMyTest {
    private static final long DAY = 24L * 3600 * 1000;

    private static String description(Activity screen) {
        return ((TextView) ((LabelLayout) screen.findViewById(R.id.enterMyCloud)).getDescriptionView()).getText().toString();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Taps the list's row of the camera with this name and waits for its My cloud. */
    private static Activity open(AppHost host, CloudFragment list, String name) {
        Activity main = host.current();
        RecyclerView devices = list.getView().findViewById(R.id.deviceList);
        host.await(() -> {
            if (find(devices, name) == null) {
                devices.scrollBy(0, 300);
            }
            return find(devices, name) != null;
        }, 15000);
        View row = find(devices, name);
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        host.await(() -> host.current() instanceof CloudMyActivity && host.current() != main, 15000);
        return host.current();
    }

    @Test
    public void eachCamerasCloudStateAsTheServerHoldsIt() {
        long now = System.currentTimeMillis();
        long end = now + 20 * DAY;
        AppTestRunner.server().cloudApi.setCameraPlan("oldcloud@example.com", "TNPUSAQ-212121-ABCDE", now - DAY, end);
        AppTestRunner.server().cloudApi.setCameraPlan("oldcloud@example.com", "TNPUSAQ-222222-ABCDE", now - 40 * DAY, now - 2 * DAY);
        AppHost host = AppHost.launchSignedIn("oldcloud@example.com", "Secret123",
                AppHost.camera("TNPUSAQ-212121-ABCDE", "Porch"), AppHost.camera("TNPUSAQ-222222-ABCDE", "Yard"),
                AppHost.camera("TNPUSAQ-232323-ABCDE", "Attic"));
        host.await(() -> host.current() instanceof MainActivity, 10000);
        CloudFragment list = new CloudFragment();
        ((FragmentActivity) host.current()).getSupportFragmentManager().beginTransaction()
                .replace(R.id.flContent, list).commitNow();

        Activity main = host.current();
        String state = main.getString(R.string.cloud_order_service_current_state);
        RecyclerView devices = list.getView().findViewById(R.id.deviceList);
        host.await(() -> find(devices, state + main.getString(R.string.cloud_order_service_using)) != null
                && find(devices, state + main.getString(R.string.cloud_order_service_used)) != null, 15000);
        devices.scrollToPosition(3);
        host.await(() -> find(devices, "Attic") != null
                && find(devices, state + main.getString(R.string.cloud_international_subscription_no_subscription)) != null, 15000);
        devices.scrollToPosition(0);

        // In service: the days left to its end, and the plan's end time.
        Activity porch = open(host, list, "Porch");
        host.await(() -> porch.getString(R.string.cloud_order_service_using).equals(description(porch)), 15000);
        assertEquals("Porch", text(porch, R.id.cloudCameraNameText));
        assertEquals(String.format(porch.getString(R.string.cloud_my_cloud_due_date), TimeUtils.daysBetween(now, end)),
                text(porch, R.id.cloudDueDateText));
        assertEquals(porch.getString(R.string.cloud_payment_order_service_end_time) + TimeUtils.formatDateTime(end),
                ((LabelLayout) porch.findViewById(R.id.buyMyCloudLabel)).getSubtitleView().getText().toString());
        host.back();

        // Expired: the plan has run out and uploads stopped; its switch can't be turned on.
        Activity yard = open(host, list, "Yard");
        host.await(() -> yard.getString(R.string.cloud_order_service_used).equals(description(yard)), 15000);
        assertEquals(yard.getString(R.string.cloud_my_cloud_expire), text(yard, R.id.cloudDueDateText));
        assertEquals(yard.getString(R.string.cloud_my_cloud_stop_upload), text(yard, R.id.cloudUploadVideoText));
        assertFalse(yard.findViewById(R.id.myCloudSwitch).isEnabled());
        host.back();

        // No plan (once the server answered: the buy row's subtitle turns orange): none bought,
        // and the page offers to subscribe.
        Activity attic = open(host, list, "Attic");
        TextView buySubtitle = ((LabelLayout) attic.findViewById(R.id.buyMyCloudLabel)).getSubtitleView();
        host.await(() -> buySubtitle.getCurrentTextColor() == attic.getResources().getColor(R.color.color_FF9238), 15000);
        assertEquals(attic.getString(R.string.not_buy_cloud), text(attic, R.id.cloudDueDateText));
        assertEquals(attic.getString(R.string.cloud_international_subscription_no_subscription), description(attic));
    }
}
