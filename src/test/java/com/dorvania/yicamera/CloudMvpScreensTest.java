package com.dorvania.yicamera;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dorvania.yicamera.activity.order.CloudDeviceManagerActivity;
import com.dorvania.yicamera.util.TimeUtils;
import com.syvolin.cloud.newCloud.bean.DeviceCloudInfo;
import com.syvolin.cloud.newCloud.manager.CloudManager;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The cloud screens of another version's MVP layer, which nothing opens (started from their
 * manifest entries, as Android would): an order's cameras (`CloudDeviceManagerActivity`), as the
 * server's plans hold them, moved to another camera.
 */
@RunWith(AppTestRunner.class)
public class CloudMvpScreensTest {

    private static final String ACCOUNT = "cloud.mvp@example.com";
    private static final String PORCH = "TNPUSAQ-616161-ABCDE";
    private static final String GARDEN = "TNPUSAQ-626262-ABCDE";

    @Test
    public void theOrdersPlanMovesToTheChosenCamera() {
        AppHost host = AppHost.launchSignedIn(ACCOUNT, "Secret123", AppHost.camera(PORCH, "Porch"),
                AppHost.camera(GARDEN, "Garden"));
        host.await(() -> host.visibleTexts().contains("Porch"), 15000);
        String orderCode = AppTestRunner.server().cloud3Api.addPaidOrder(ACCOUNT, PORCH);

        host.current().startActivity(new Intent(host.current(), CloudDeviceManagerActivity.class)
                .putExtra("cloudOrderId", orderCode));
        host.await(() -> host.current() instanceof CloudDeviceManagerActivity
                && host.visibleTexts().contains("Porch") && host.visibleTexts().contains("Garden"), 15000);
        CloudDeviceManagerActivity manage = (CloudDeviceManagerActivity) host.current();
        // The paid plan runs a month from now: more than a week left.
        DeviceCloudInfo porchPlan = CloudManager.getInstance().getDeviceCloudInfo(PORCH);
        assertEquals(manage.getString(R.string.order_center_over_time_1, TimeUtils.formatDate(porchPlan.getEndTime())),
                ((TextView) manage.findViewById(R.id.tvOverTime)).getText().toString());

        // Garden chosen in place of Porch, and saved: the server's plan has Garden.
        ((View) AppHost.find(manage.findViewById(R.id.rvCloudDevice), "Garden").getParent()).performClick();
        manage.findViewById(R.id.tvSave).performClick();
        host.await(() -> {
            DeviceCloudInfo garden = CloudManager.getInstance().getDeviceCloudInfo(GARDEN);
            return manage.isFinishing() && garden != null && garden.hasBind() && orderCode.equals(garden.getOrderCode());
        }, 15000);
        // Porch is off it.
        CloudManager.getInstance().queryCloudDeviceInfo().subscribe();
        host.await(() -> {
            DeviceCloudInfo porch = CloudManager.getInstance().getDeviceCloudInfo(PORCH);
            return porch == null || !porch.hasBind();
        }, 15000);
    }
}
