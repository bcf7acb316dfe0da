package com.dorvania.yicamera;

import static com.dorvania.yicamera.AppHost.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvania.yicamera.activity.camera.CameraPlayerActivity;
import com.dorvania.yicamera.activity.cloud.CloudMyActivityInternational;
import com.dorvania.yicamera.view.LabelLayout;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import server.ApiServer;

/** The camera's cloud screen (route /cloud/my of the app's group), opened from the live view's cloud button. */
@RunWith(AppTestRunner.class)
public class CloudMyTest {

    /** Each test starts signed out. */
    @Before
    public void signedOut() {
        AppHost.signedOut();
    }

    /** Taps the camera in the list, then the live view's cloud button: the cloud screen. */
    private static void openCloud(AppHost host, String name) {
        assertTrue(host.runUntil(() -> find(host.current().getWindow().getDecorView(), name) != null, 15000));
        View row = find(host.current().getWindow().getDecorView(), name);
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof CameraPlayerActivity, 15000));
        View cloud = host.current().findViewById(R.id.ivCameraCloud);
        assertTrue(cloud.isShown());
        cloud.performClick();
        assertTrue(host.visibleTexts().toString(),
                host.runUntil(() -> host.current() instanceof CloudMyActivityInternational, 15000));
    }

    private static String description(Activity screen, int row) {
        return ((TextView) ((LabelLayout) screen.findViewById(row)).getDescriptionView()).getText().toString();
    }

    /**
     * With no plan bought (billing answers unpaid) the screen shows the camera with no subscription, a
     * subscribe entry the owner can use, and the upload switch and video download off limits; back goes
     * to the live view.
     */
    @Test
    public void cloudButtonShowsTheCamerasCloudStateUnpaid() {
        AppHost host = AppHost.launchSignedIn("cloudmy@example.com", "Secret123", AppHost.camera("TNPUSAQ-121212-ABCDE", "Hall"));
        openCloud(host, "Hall");
        Activity screen = host.current();
        // The buy row's subtitle turns to the owner's colour once the server's (planless) answer is shown.
        assertTrue(host.runUntil(() -> ((LabelLayout) screen.findViewById(R.id.buyMyCloudLabel)).getSubtitleView()
                .getCurrentTextColor() == screen.getResources().getColor(R.color.color_FF9238), 15000));
        assertTrue(host.visibleTexts().contains("Hall"));
        assertEquals(screen.getString(R.string.cloud_international_subscription_no_subscription), description(screen, R.id.enterMyCloud));
        assertEquals(screen.getString(R.string.cloud_international_subscription_to_subscription), description(screen, R.id.buyMyCloudLabel));
        assertEquals(screen.getString(R.string.no_cloud_video), ((TextView) screen.findViewById(R.id.cloudUploadVideoText)).getText().toString());
        assertTrue(screen.findViewById(R.id.buyMyCloudLabel).isEnabled());
        assertFalse(screen.findViewById(R.id.myCloudSwitch).isEnabled());
        assertFalse(screen.findViewById(R.id.myCloudVideoDownload).isEnabled());
        assertEquals(View.GONE, screen.findViewById(R.id.myCloudMode).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.ex_ll).getVisibility());

        host.back();
        assertTrue(host.current() instanceof CameraPlayerActivity);
    }

    /**
     * A plan that ran out 40 days ago keeps its clips 7 days: the screen says no recorded video is left.
     */
    @Test
    public void aPlanExpiredLongerAgoThanItsClipsAreKeptHasNoVideoLeft() {
        long now = System.currentTimeMillis();
        long day = 24L * 3600 * 1000;
        AppTestRunner.server().cloudApi.setCameraPlan("expired@example.com", "TNPUSAQ-161616-ABCDE", now - 70 * day, now - 40 * day);
        AppHost host = AppHost.launchSignedIn("expired@example.com", "Secret123", AppHost.camera("TNPUSAQ-161616-ABCDE", "Shed"));
        openCloud(host, "Shed");
        Activity screen = host.current();
        assertTrue(host.runUntil(() -> screen.getString(R.string.cloud_order_service_used).equals(description(screen, R.id.enterMyCloud)), 15000));
        assertEquals(screen.getString(R.string.cloud_my_cloud_subtitle_no_video),
                ((LabelLayout) screen.findViewById(R.id.enterMyCloud)).getSubtitleView().getText().toString());
    }

    /**
     * The plan's extras: only the camera abilities the server marks as extras are listed (a camera with
     * none has no such section, as above), and without a plan they are locked, a tap showing what the
     * extra does instead of opening it.
     */
    @Test
    public void planExtrasAreLockedWithoutAPlan() {
        ApiServer.Json abilities = AppHost.abilities("lapse_video");
        ((ApiServer.Json) abilities.get("lapse_video")).put("ex", "y");
        AppHost host = AppHost.launchSignedIn("extras@example.com", "Secret123",
                AppHost.camera("TNPUSAQ-131313-ABCDE", "Loft").put("abilities", abilities));
        openCloud(host, "Loft");
        Activity screen = host.current();
        assertTrue(host.runUntil(() -> screen.getString(R.string.ex_abilities_unsubscribe).equals(description(screen, R.id.ex_abilities_title_LL)), 15000));
        assertTrue(screen.findViewById(R.id.timelapse_LL).isShown());
        assertFalse(screen.findViewById(R.id.schedule_power_LL).isShown());
        screen.findViewById(R.id.timelapse_LL).performClick();
        host.runUntil(() -> host.dialogView(R.id.des_tv) != null, 5000);
        assertNotNull(host.dialogView(R.id.des_tv));
        assertEquals(screen.getString(R.string.ai_menu_item_des_timelapse), ((TextView) host.dialogView(R.id.des_tv)).getText().toString());
        assertTrue(host.current() instanceof CloudMyActivityInternational);
    }
}
