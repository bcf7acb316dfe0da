package com.dorvania.yicamera;

import static com.dorvania.yicamera.AppHost.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvania.yicamera.activity.camera.setting.CameraSettingActivity;
import com.dorvania.yicamera.view.LabelLayout;
import com.syvolin.base.util.DateUtil2;
import com.syvolin.cloud.newCloud.activity.CloudMyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * My cloud on the app's own (yihome) route: a camera's settings show its cloud state as the server
 * holds it, and its cloud row opens the camera's cloud screen by "/cloud/my".
 */
@RunWith(AppTestRunner.class)
public class MyCloudTest {
    private static final long DAY = 24L * 3600 * 1000;

    /** Opens the settings of the camera with this name from the list. */
    private static void openSettings(AppHost host, String name) {
        // The list lays out the cards on the screen only: scroll down to the camera's card.
        host.await(() -> {
            RecyclerView list = host.current().findViewById(com.syvolin.babycam.R.id.recyclerView);
            if (list != null && find(list, name) == null) {
                list.scrollBy(0, 300);
            }
            return find(host.current().getWindow().getDecorView(), name) != null;
        }, 15000);
        View row = find(host.current().getWindow().getDecorView(), name);
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.tvCameraSetting).performClick();
        host.await(() -> host.current() instanceof CameraSettingActivity, 15000);
    }

    private static TextView cloudRowDescription(Activity settings) {
        return (TextView) ((LabelLayout) settings.findViewById(R.id.myCloud)).getDescriptionView();
    }

    private static String description(Activity screen, int row) {
        return ((TextView) ((LabelLayout) screen.findViewById(row)).getDescriptionView()).getText().toString();
    }

    @Test
    public void eachCamerasCloudStateAsTheServerHoldsIt() {
        long now = System.currentTimeMillis();
        long end = now + 20 * DAY;
        AppTestRunner.server().cloudApi.setCameraPlan("mycloud@example.com", "TNPUSAQ-141414-ABCDE", now - DAY, end);
        AppTestRunner.server().cloudApi.setCameraPlan("mycloud@example.com", "TNPUSAQ-151515-ABCDE", now - 40 * DAY, now - 2 * DAY);
        AppHost host = AppHost.launchSignedIn("mycloud@example.com", "Secret123",
                AppHost.camera("TNPUSAQ-141414-ABCDE", "Porch"), AppHost.camera("TNPUSAQ-151515-ABCDE", "Yard"));

        // A plan in service: the settings row says so, and its tap opens the camera's cloud screen.
        openSettings(host, "Porch");
        Activity settings = host.current();
        String using = settings.getString(R.string.cloud_order_service_using);
        host.await(() -> using.contentEquals(cloudRowDescription(settings).getText()), 15000);
        cloudRowDescription(settings).performClick();
        host.await(() -> host.current() instanceof CloudMyActivity, 15000);
        Activity cloud = host.current();
        host.await(() -> cloud.getString(R.string.cloud_serviceUsing).equals(description(cloud, R.id.enterMyCloud)), 15000);
        assertTrue(host.visibleTexts().contains("Porch"));
        assertEquals(cloud.getString(R.string.cloud_subscription_inService), description(cloud, R.id.buyMyCloudLabel));
        assertEquals(cloud.getString(R.string.payment_endTime) + DateUtil2.formatStandardDateTime(end),
                ((LabelLayout) cloud.findViewById(R.id.buyMyCloudLabel)).getSubtitleView().getText().toString());
        assertTrue(cloud.findViewById(R.id.myCloudSwitch).isEnabled());
        host.back();
        host.back();

        // An expired plan: the whole row opens the cloud screen, which tells the plan has ended.
        openSettings(host, "Yard");
        Activity yardSettings = host.current();
        String expired = yardSettings.getString(R.string.cloud_couponExpired);
        host.await(() -> expired.contentEquals(cloudRowDescription(yardSettings).getText()), 15000);
        yardSettings.findViewById(R.id.myCloud).performClick();
        host.await(() -> host.current() instanceof CloudMyActivity && host.current() != cloud, 15000);
        Activity yard = host.current();
        host.await(() -> yard.getString(R.string.cloud_serviceExpired).equals(description(yard, R.id.enterMyCloud)), 15000);
        assertEquals(yard.getString(R.string.cloud_expired), ((TextView) yard.findViewById(R.id.cloudDueDateText)).getText().toString());
        assertTrue(!yard.findViewById(R.id.myCloudSwitch).isEnabled());
    }
}
