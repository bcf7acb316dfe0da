package com.dorvania.winexperience;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.dorvania.check.InternetCheckResponse.RESPONSE_RESULT_MODE;
import com.dorvania.version.DeviceVersionCtrl;
import com.dorvania.version.DevicesVersionManager;
import com.dorvania.winexperience.WinExperienceItemUtil.WinExperienceItemId;
import com.dorvania.yicamera.AppHost;
import com.dorvania.yicamera.AppTestRunner;
import com.dorvania.yicamera.R;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.syvolin.base.ui.ActivityHelper;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.AntsCameraManage;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.MsgAVIoctrlDeviceInfoRespData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import server.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The rules of the older experience index: each item's score from the result it keeps (the TF
 * card's state and size, the loss rates, how the camera reaches the internet, the firmware
 * state), ignored items, items a check never measured; and the firmware version control's states.
 */
@RunWith(AppTestRunner.class)
public class WinExperienceRulesTest {

    private static DeviceInfo device(String uid) {
        DeviceInfo device = new DeviceInfo();
        device.UID = uid;
        device.DID = uid;
        device.model = "55";
        return device;
    }

    private static void keep(ActivityHelper helper, String uid, WinExperienceItemId id, int value, int total, boolean ignored) {
        WinExperienceItemUtil item = new WinExperienceItemUtil(id);
        item.hasIgnored = ignored;
        item.saveItem(helper, uid, value, total);
    }

    /** The score of the stored results, one item set, the others as a first check leaves them. */
    private static int score(ActivityHelper helper, String uid, WinExperienceItemId id, int value, int total) {
        keep(helper, uid, id, value, total, false);
        return new WinExperienceIndexUtil(RuntimeEnvironment.getApplication(), device(uid), helper).calculateScoreFromPreference();
    }

    @Test
    public void itemScoresFromStoredResults() {
        ActivityHelper helper = new ActivityHelper(RuntimeEnvironment.getApplication());
        // the TF card: full marks above 32 GB, less for smaller cards, none without one or while checking
        assertEquals(25, score(helper, "RULES000000000000001", WinExperienceItemId.TFCARD_STATE, 0, 0x1000001));
        assertEquals(20, score(helper, "RULES000000000000002", WinExperienceItemId.TFCARD_STATE, 0, 0x800001));
        assertEquals(15, score(helper, "RULES000000000000003", WinExperienceItemId.TFCARD_STATE, 0, 0x400001));
        assertEquals(10, score(helper, "RULES000000000000004", WinExperienceItemId.TFCARD_STATE, 0, 0x200001));
        assertEquals(5, score(helper, "RULES000000000000005", WinExperienceItemId.TFCARD_STATE, 0, 0x100000));
        assertEquals(0, score(helper, "RULES000000000000006", WinExperienceItemId.TFCARD_STATE, 0, 0));
        assertEquals(0, score(helper, "RULES000000000000007", WinExperienceItemId.TFCARD_STATE, 1, 0x1000001));
        assertEquals(0, score(helper, "RULES000000000000008", WinExperienceItemId.TFCARD_STATE, TFStateCtrl.TF_STATE_CHECK_TIMEOUT, 0x1000001));
        // the loss rates: none lost is full marks, some lost is scored against 99
        assertEquals(15, score(helper, "RULES000000000000009", WinExperienceItemId.INTRANET_CHECK, 0, 0));
        assertEquals(LossrateCtrl.getLossScore(40, 99, 15), score(helper, "RULES000000000000010", WinExperienceItemId.INTERNET_CHECK, 40, 0));
        // how the camera reaches the internet: directly, through a relay, not known
        assertEquals(20, score(helper, "RULES000000000000011", WinExperienceItemId.DEVICENET_CHECK, RESPONSE_RESULT_MODE.RESPONSE_RESULT_MODE_P2P.getValue(), 0));
        assertEquals(10, score(helper, "RULES000000000000012", WinExperienceItemId.DEVICENET_CHECK, RESPONSE_RESULT_MODE.RESPONSE_RESULT_MODE_RELAY.getValue(), 0));
        assertEquals(0, score(helper, "RULES000000000000013", WinExperienceItemId.DEVICENET_CHECK, RESPONSE_RESULT_MODE.RESPONSE_RESULT_MODE_UNKNOWN.getValue(), 0));
        // the firmware: newest, downloaded (a download under way reads as not updated), outdated
        assertEquals(25, score(helper, "RULES000000000000014", WinExperienceItemId.SHOULD_UPDATE, 1, 0));
        assertEquals(0, score(helper, "RULES000000000000015", WinExperienceItemId.SHOULD_UPDATE, 7, 0));
        assertEquals(0, score(helper, "RULES000000000000016", WinExperienceItemId.SHOULD_UPDATE, 0, 0));

        // an ignored item counts in full
        keep(helper, "RULES000000000000017", WinExperienceItemId.DEVICENET_CHECK, RESPONSE_RESULT_MODE.RESPONSE_RESULT_MODE_UNKNOWN.getValue(), 0, true);
        keep(helper, "RULES000000000000017", WinExperienceItemId.INTRANET_CHECK, 0, 0, false);
        WinExperienceIndexUtil index = new WinExperienceIndexUtil(RuntimeEnvironment.getApplication(), device("RULES000000000000017"), helper);
        assertEquals(20 + 15, index.calculateScoreFromPreference());
        assertEquals(R.string.winexperience_info_ignore, index.getItem(WinExperienceItemId.DEVICENET_CHECK).nInfoRes);

        // items a timed-out check never measured keep their interrupted results
        WinExperienceIndexUtil fresh = new WinExperienceIndexUtil(RuntimeEnvironment.getApplication(), device("RULES000000000000018"), helper);
        fresh.calculateScoreFromPreference();
        fresh.terminateCheck(true, false);
        assertFalse(fresh.isInChecking());
        WinExperienceItemUtil tf = new WinExperienceItemUtil(WinExperienceItemId.TFCARD_STATE);
        assertEquals(TFStateCtrl.TF_STATE_CHECK_TIMEOUT, tf.getValueFromPreference(helper, "RULES000000000000018"));
        assertEquals(R.string.winexperience_tfcardstate_info_timeout, fresh.getItem(WinExperienceItemId.TFCARD_STATE).nInfoRes);
        assertEquals(R.string.winexperience_shouldupdate_info_timeout, fresh.getItem(WinExperienceItemId.SHOULD_UPDATE).nInfoRes);
    }

    /** A device info as the camera sends it in the older binary form. */
    private static MsgAVIoctrlDeviceInfoRespData info(int updateState, int percent) {
        AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp resp = new AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp();
        resp.interface_version = 1;
        resp.update_stat = updateState;
        resp.update_percent = (byte) percent;
        return new MsgAVIoctrlDeviceInfoRespData(resp.toStruct());
    }

    private static DeviceVersionCtrl control(String uid, String firmware) {
        AntsCamera camera = AntsCameraManage.getAntsCamera(device(uid).toP2PDevice());
        camera.setFirmwareVersion(firmware);
        return DevicesVersionManager.get().getDeviceVersionCtrl(camera, null, uid);
    }

    private static void awaitChange(DeviceVersionCtrl control, Runnable change) {
        boolean[] changed = {false};
        java.util.Observer observer = (o, arg) -> changed[0] = true;
        control.addObserver(observer);
        change.run();
        long end = System.currentTimeMillis() + 15000;
        while (!changed[0] && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        control.deleteObserver(observer);
        assertTrue(changed[0]);
    }

    @Test
    public void firmwareVersionStates() {
        AppTestRunner.server().addAccount("rules@example.com", "x");
        AppTestRunner.server().addDevice("rules@example.com", AppHost.camera("RULES000000000000020", "Shed")
                .put("firmware", new ApiServer.Json().put("version", "2.0.0_202701010000").put("memo", "Faster")));

        // the server offers newer firmware than the camera runs: not upgraded; then downloading, then downloaded
        DeviceVersionCtrl outdated = control("RULES000000000000021", "1.0.0_202601010000");
        awaitChange(outdated, () -> outdated.setDeviceInfo(info(0, 0)));
        assertTrue(outdated.isUpdateInited());
        outdated.setDeviceInfo(info(1, 42));
        assertTrue(outdated.isUpdateDownloading());
        assertEquals(42, outdated.getUpdateDownloadProgress());
        outdated.setDeviceInfo(info(2, 100));
        assertTrue(outdated.isUpdateDownloaded());
        // a device that says it is upgraded is only believed from the server's answer
        outdated.setDeviceInfo(info(3, 0));
        assertFalse(outdated.isUpgraded());

        // nothing newer on the server: upgraded, and it stays so whatever the camera reports next
        DeviceVersionCtrl newest = control("RULES000000000000022", "99.0.0_209901010000");
        awaitChange(newest, () -> newest.setDeviceInfo(info(0, 0)));
        assertTrue(newest.isUpgraded());
        newest.setDeviceInfo(info(1, 10));
        assertTrue(newest.isUpgraded());
    }
}
