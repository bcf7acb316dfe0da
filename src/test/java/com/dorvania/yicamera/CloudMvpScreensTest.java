package com.dorvania.yicamera;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dorvania.yicamera.activity.MainActivity;
import com.dorvania.yicamera.activity.order.CloudDeviceManagerActivity;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.fragment.CloudServiceBabyFragment;
import com.google.android.material.tabs.TabLayout;
import com.dorvania.yicamera.util.TimeUtils;
import com.syvolin.cloud.newCloud.bean.DeviceCloudInfo;
import com.syvolin.cloud.newCloud.manager.CloudManager;
import com.syvolin.yiplayer.ui.CloudVideoFragment2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * The cloud screens of another version's MVP layer, which nothing opens (started from their
 * manifest entries, as Android would, or shown by the test in the running main screen): an order's
 * cameras (`CloudDeviceManagerActivity`), as the server's plans hold them, moved to another camera;
 * the cloud service page with its baby tab (`CloudServiceBabyFragment`), its camera chosen.
 */
@RunWith(AppTestRunner.class)
public class CloudMvpScreensTest {

    private static final String ACCOUNT = "cloud.mvp@example.com";
    private static final String PORCH = "TNPUSAQ-616161-ABCDE";
    private static final String GARDEN = "TNPUSAQ-626262-ABCDE";

    @Test
    public void theOrdersPlanMovesToTheChosenCameraAndTheServicePageFollowsTheChosenCamera() {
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
    
        // The cloud service page, which no screen shows, in the main screen: the first cloud camera's
        // cloud video, then the one chosen in its camera list.
        host.await(() -> host.current() instanceof MainActivity, 15000);
        CloudServiceBabyFragment page = CloudServiceBabyFragment.newInstance(0, true, null);
        ((FragmentActivity) host.current()).getSupportFragmentManager().beginTransaction()
                .replace(R.id.flContent, page).commitNow();
        TextView device = page.getView().findViewById(R.id.tv_selectDevice);
        String first = device.getText().toString();
        assertEquals(2, ((TabLayout) page.getView().findViewById(R.id.tabLayout)).getTabCount());
        String other = "Porch".equals(first) ? "Garden" : "Porch";
        String otherUid = "Porch".equals(other) ? PORCH : GARDEN;
        device.performClick();
        PopupWindow devices = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = devices.getContentView().findViewById(R.id.deviceList);
        host.step();
        int position = otherUid.equals(((DeviceInfo) list.getAdapter().getItem(0)).UID) ? 0 : 1;
        list.performItemClick(list.getChildAt(position), position, position);
        host.step();
        assertEquals(other, device.getText().toString());
        CloudVideoFragment2 video = null;
        for (Fragment f : page.getChildFragmentManager().getFragments()) {
            if (f instanceof CloudVideoFragment2 && !f.isHidden()) {
                video = (CloudVideoFragment2) f;
            }
        }
        assertEquals(otherUid, video.getArguments().getString("uid"));
    }
}
