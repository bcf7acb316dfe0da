package com.dorvania.yicamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvania.yicamera.activity.cloud.CloudServiceManagerActivity;
import com.syvolin.cloud.newCloud.manager.CloudManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

/**
 * The plan's management of another version (`CloudServiceManagerActivity`, which nothing opens:
 * started from its manifest entry with the plan, as `/cloud/manage` is): saving the plan's cameras
 * stops the video backup to the cloud of each camera that had it on, and tells the user so.
 */
@RunWith(AppTestRunner.class)
public class CloudServiceManagerTest {

    private static final String ACCOUNT = "service.manager@example.com";
    private static final String UID = "TNPUSAQ-545454-ABCDE";

    @Test
    public void savingTheCamerasStopsTheirBackupToTheCloud() {
        long now = System.currentTimeMillis();
        AppTestRunner.server().cloudApi.setCameraPlan(ACCOUNT, UID, now - 86400000L, now + 30 * 86400000L);
        AppTestRunner.server().cloudApi.setBackup(UID, true);
        AppHost host = AppHost.launchSignedIn(ACCOUNT, "Secret123", AppHost.camera(UID, "Porch"));
        host.await(() -> host.visibleTexts().contains("Porch") && CloudManager.getInstance().getCloudServiceInfo() != null
                && CloudManager.getInstance().getDeviceCloudInfo(UID) != null, 15000);
        host.current().startActivity(new Intent(host.current(), CloudServiceManagerActivity.class)
                .putExtra("chooseOrder", CloudManager.getInstance().getCloudServiceInfo()));
        host.await(() -> host.current() instanceof CloudServiceManagerActivity && host.visibleTexts().contains("Porch"), 15000);
        CloudServiceManagerActivity manage = (CloudServiceManagerActivity) host.current();
        TextView count = manage.findViewById(R.id.tv_service_list_num_title);
        assertEquals(manage.getString(R.string.cloud_selected_camera_in_service_num_title, 1, 1), count.getText().toString());

        // The camera taken off and put back: the selection is saved, confirmed in the warning.
        RecyclerView list = manage.findViewById(R.id.recyclerView);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        manage.findViewById(R.id.tv_save).performClick();
        host.await(() -> host.dialogView(R.id.btnAntsDialogRight) != null, 15000);
        host.dialogView(R.id.btnAntsDialogRight).performClick();

        // Its backup was on: the server turns it off, and the app says the plan records it now.
        host.await(() -> !AppTestRunner.server().cloudApi.backup(UID) && ShadowDialog.getLatestDialog() != null
                && AppHost.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                manage.getString(R.string.cloud_people_statistics_video_backup_cloud_conflict_prompt2)) != null, 15000);
        assertFalse(AppTestRunner.server().cloudApi.backup(UID));
    }
}
