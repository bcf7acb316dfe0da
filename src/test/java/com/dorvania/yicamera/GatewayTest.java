package com.dorvania.yicamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvania.yicamera.activity.n10.GatewayDetailsActivity;
import com.dorvania.yicamera.activity.n10.GatewaySettingActivity;
import com.dorvania.yicamera.activity.n10.GatewayUpgradeActivity;
import com.dorvania.yicamera.activity.n10.bind.GatewayRenameActivity;
import com.dorvania.yicamera.db.DevicesManager;
import com.dorvania.yicamera.region.RegionConfig;
import com.dorvania.yicamera.view.LabelLayout;
import com.tutk.IOTC.CameraV2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import server.ApiServer;

/**
 * The N10 hub's screens, started from their manifest entry after the app's start (nothing in the
 * running app opens them): the hub from the list with its state and its sub-camera, its settings from the
 * hub itself and the server, a new name kept by the server, and the firmware it can update to.
 */
@RunWith(AppTestRunner.class)
public class GatewayTest {

    private static String description(AppHost host, int row) {
        return ((TextView) ((LabelLayout) host.current().findViewById(row)).getDescriptionView()).getText().toString();
    }

    @Test
    public void hubShowsItsStateAndSettingsAndIsRenamed() {
        RegionConfig.setCountryAndServer("CN", "CHN");
        String uid = "TNPCHNA-202020-ABCDE";
        CameraV2.setReported(uid, "version", "1.0.0_202601010000");
        ApiServer.Json hub = AppHost.camera(uid, "Hub").put("model", 20)
                .put("firmware", new ApiServer.Json().put("version", "2.0.0_202701010000").put("memo", "Faster start"));
        ApiServer.Json porch = AppHost.camera("TNPCHNA-303030-FGHIJ", "Porch").put("parent_id", uid);
        AppHost host = AppHost.launchSignedIn("hub@example.com", "Secret123", hub, porch);
        RuntimeEnvironment.getApplication().startActivity(new Intent(RuntimeEnvironment.getApplication(), GatewayDetailsActivity.class)
                .putExtra("uid", uid).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        host.await(() -> host.current() instanceof GatewayDetailsActivity, 15000);
        String online = host.current().getString(R.string.system_tag_online);
        host.await(() -> host.visibleTexts().contains(online), 15000);
        assertTrue(host.visibleTexts().contains("Hub"));
        // The camera whose list entry names the hub as its parent is the hub's one sub-device.
        assertTrue(host.visibleTexts().contains("Porch"));
        assertEquals(View.GONE, host.current().findViewById(R.id.tvEmpty).getVisibility());

        host.current().findViewById(R.id.setting).performClick();
        host.await(() -> host.current() instanceof GatewaySettingActivity, 15000);
        String good = host.current().getString(R.string.storage_status_good);
        host.await(() -> good.equals(description(host, R.id.llSdcardState)), 15000);
        assertEquals("Hub", description(host, R.id.llGatewayName));

        host.current().findViewById(R.id.llGatewayName).performClick();
        host.await(() -> host.current() instanceof GatewayRenameActivity, 15000);
        ((EditText) host.current().findViewById(R.id.edtNickName)).setText("Stairs hub");
        host.current().findViewById(R.id.btnSave).performClick();
        host.await(() -> host.current() instanceof GatewaySettingActivity
                && "Stairs hub".equals(description(host, R.id.llGatewayName)), 15000);
        assertEquals("Stairs hub", DevicesManager.getInstance().getDeviceByUid(uid).nickName);

        // A newer firmware shows as the "new" badge on the firmware row.
        host.await(() -> ((LabelLayout) host.current().findViewById(R.id.llFirmwareUpdate)).getDescriptionView().getBackground() != null, 15000);
        host.current().findViewById(R.id.llFirmwareUpdate).performClick();
        host.await(() -> host.current() instanceof GatewayUpgradeActivity
                && host.visibleTexts().contains("2.0.0_202701010000"), 15000);
    }
}
