package com.dorvania.winexperience;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.dorvania.winexperience.WinExperienceItemUtil.WinExperienceItemId;
import com.dorvania.yicamera.AppHost;
import com.dorvania.yicamera.AppTestRunner;
import com.dorvania.yicamera.R;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.db.DevicesManager;
import com.syvolin.base.ui.BaseActivity;
import com.tutk.IOTC.CameraV2;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The older version's experience index, from the signed-in app, started as Android starts it from
 * its manifest entry: a recheck on the camera stand-in through the older binary protocol (its
 * network self-check and device info) scores each item from what the camera measures.
 */
@RunWith(AppTestRunner.class)
public class ExperienceIndexTest {
    private static final String UID = "TESTCAMERA0000000031";

    @Test
    public void recheckOnTheCamera() {
        // what the camera measures: a third of the local pings lost, none over the internet, a 64 GB card
        CameraV2.setReported(UID, "lossrate", 30);
        CameraV2.setReported(UID, "internet_lossrate", 0);
        CameraV2.setReported(UID, "total", 0x4000000);
        AppHost host = AppHost.launchSignedIn("older-index@example.com", "Secret123", AppHost.camera(UID, "Porch"));
        BaseActivity main = (BaseActivity) host.current();

        // as the older camera list leaves it before opening the screen: the stored scores (none yet)
        DeviceInfo camera = DevicesManager.getInstance().getDeviceByUid(UID);
        WinExperienceIndexUtil index = WinExperienceIndexManager.get().getWinExperienceIndexUtil(main, camera, main.getHelper());
        assertEquals(0, index.calculateScoreFromPreference());
        main.startActivity(new Intent(main, WinExperienceIndexActivity.class).putExtra("device", camera));
        host.await(() -> host.current() instanceof WinExperienceIndexActivity, 15000);
        WinExperienceIndexActivity screen = (WinExperienceIndexActivity) host.current();
        host.await(() -> index.getCamera().isConnected(), 15000);
        TextView recheck = screen.findViewById(R.id.tvRecheck);
        screen.findViewById(R.id.ivRotateCircle).performClick();
        assertEquals(screen.getString(R.string.winexperience_recheck_checking_btntxt), recheck.getText().toString());
        host.await(() -> screen.getString(R.string.winexperience_recheck_btntxt).equals(recheck.getText().toString()), 60000);
        int intranet = LossrateCtrl.getLossScore(30, 99, 15);
        assertEquals(intranet, index.getItem(WinExperienceItemId.INTRANET_CHECK).nScore);
        assertEquals(15, index.getItem(WinExperienceItemId.INTERNET_CHECK).nScore);
        assertEquals(20, index.getItem(WinExperienceItemId.DEVICENET_CHECK).nScore);
        assertEquals(25, index.getItem(WinExperienceItemId.TFCARD_STATE).nScore);
        int score = intranet + 15 + 20 + 25;
        host.await(() -> String.valueOf(score).equals(((TextView) screen.findViewById(R.id.tvScore)).getText().toString()), 15000);
        assertTrue(host.visibleTexts().contains(screen.getString(R.string.winexperience_tfcardstate_info_total_32g)));
        assertEquals(score, DevicesManager.getInstance().getDeviceByUid(UID).nScore);
    }
}
