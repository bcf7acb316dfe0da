package com.dorvania.yicamera;

import static com.dorvania.yicamera.AppHost.voiceRow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.dorvania.yicamera.activity.camera.setting.CameraSettingActivity;
import com.dorvania.yicamera.activity.camera.setting.CameraSettingBaseActivity;
import com.dorvania.yicamera.activity.camera.setting.alarm.CameraVoicePackageActivity;
import com.dorvania.yicamera.db.DevicesManager;
import com.dorvania.yicamera.view.LabelLayout;
import com.google.gson.JsonParser;
import com.tutk.IOTC.CameraV2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.lang.reflect.Field;

import server.ApiServer;

/** The voice packs of a camera (the language of its spoken prompts), chosen from its settings. */
@RunWith(AppTestRunner.class)
public class VoicePackageTest {

    @Before
    public void signedOut() {
        AppHost.signedOut();
    }

    /** A camera whose firmware (9.0.0) takes voice packs from the given version on. */
    private static ApiServer.Json camera(String uid, String packsFrom) {
        return AppHost.camera(uid, "Hall").put("interVersion", "9.0.0_202601010000")
                .put("abilities", new ApiServer.Json().put("vocie_packet",
                        new ApiServer.Json().put("support", "y").put("ver_qi", packsFrom)));
    }

    /**
     * Signs in with the camera and opens its general settings (camera list, settings, camera settings)
     * once the settings screen has the camera's language.
     */
    private static AppHost openCameraSettings(String account, ApiServer.Json camera) {
        AppHost host = AppHost.launchSignedIn(account, "Secret123", camera);
        assertTrue(host.runUntil(() -> host.current().findViewById(R.id.tvCameraSetting) != null, 15000));
        host.current().findViewById(R.id.tvCameraSetting).performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof CameraSettingActivity, 15000));
        String uid = String.valueOf(camera.get("uid"));
        assertTrue(host.runUntil(() -> DevicesManager.getInstance().getDeviceByUid(uid).voice_package_state == 3, 15000));
        host.current().findViewById(R.id.llCameraSetting).performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof CameraSettingBaseActivity, 15000));
        return host;
    }

    private static String packLabel(Activity settings) {
        return ((TextView) ((LabelLayout) settings.findViewById(R.id.llVoicePackage)).getDescriptionView()).getText().toString();
    }

    private static boolean shows(View row, int id) {
        return row != null && row.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Whether the screen has had the server's answer to its last bind: it holds the chosen pack
     * until then, and a pack chosen before the answer would be cleared by it.
     */
    private static boolean bindAnswered(Activity packs) {
        try {
            Field chosen = CameraVoicePackageActivity.class.getDeclaredField("mVoicePackage");
            chosen.setAccessible(true);
            return chosen.get(packs) == null;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The packs the server offers are listed with the camera's own in use; a pack it lacks is
     * downloaded: the camera fetches and checks it, speaks Spanish, the server keeps the choice and
     * the settings show it.
     */
    @Test
    public void aDownloadedVoicePackIsUsed() {
        String uid = "TNPUSAQ-494949-ABCDE";
        ApiServer.Json camera = camera(uid, "9.0.0_202501010000");
        AppHost host = openCameraSettings("packs@example.com", camera);
        Activity settings = host.current();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.llVoicePackage).getVisibility());
        assertEquals("English", packLabel(settings));

        settings.findViewById(R.id.llVoicePackage).performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof CameraVoicePackageActivity, 15000));
        Activity packs = host.current();
        assertTrue(host.runUntil(() -> voiceRow(packs, "Spanish voice") != null, 15000));
        assertTrue(shows(voiceRow(packs, "English voice"), R.id.rlUseing));
        assertTrue(shows(voiceRow(packs, "Chinese voice"), R.id.rlUse));
        assertTrue(shows(voiceRow(packs, "Spanish voice"), R.id.rlDownload));

        voiceRow(packs, "Spanish voice").findViewById(R.id.rlDownload).performClick();
        assertTrue(host.runUntil(() -> shows(voiceRow(packs, "Spanish voice"), R.id.rlUseing), 15000));
        assertTrue(shows(voiceRow(packs, "English voice"), R.id.rlUse));
        assertEquals(4, CameraV2.reported(uid, "language").getAsInt());
        assertTrue(CameraV2.reported(uid, "language_url").getAsString().endsWith("/voices/pack_4.bin"));
        assertTrue(host.runUntil(() -> String.valueOf(camera.get("voice_pack")).contains("Spanish"), 15000));

        packs.onBackPressed();
        assertTrue(host.runUntil(() -> host.current() == settings, 15000));
        assertEquals("Spanish", packLabel(settings));
    }

    /**
     * A camera speaking Chinese shows so; while German is downloaded another pack can't be chosen;
     * English, which the camera has, is then used without a download.
     */
    @Test
    public void packsAreChangedOneAtATime() {
        String uid = "TNPUSAQ-505050-ABCDE";
        CameraV2.setReported(uid, "language_status", JsonParser.parseString("{\"installState\":3,\"currentLanguageType\":2}"));
        ApiServer.Json camera = camera(uid, "9.0.0_202501010000");
        AppHost host = openCameraSettings("packs2@example.com", camera);
        assertEquals("Chinese", packLabel(host.current()));
        host.current().findViewById(R.id.llVoicePackage).performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof CameraVoicePackageActivity, 15000));
        Activity packs = host.current();
        assertTrue(host.runUntil(() -> shows(voiceRow(packs, "German voice"), R.id.rlDownload), 15000));
        assertTrue(shows(voiceRow(packs, "Chinese voice"), R.id.rlUseing));

        voiceRow(packs, "German voice").findViewById(R.id.rlDownload).performClick();
        voiceRow(packs, "English voice").findViewById(R.id.rlUse).performClick();
        assertTrue(host.runUntil(() -> shows(voiceRow(packs, "German voice"), R.id.rlUseing), 15000));
        assertEquals(5, CameraV2.reported(uid, "language").getAsInt());
        assertTrue(host.runUntil(() -> String.valueOf(camera.get("voice_pack")).contains("German") && bindAnswered(packs), 15000));

        voiceRow(packs, "English voice").findViewById(R.id.rlUse).performClick();
        assertTrue(host.runUntil(() -> shows(voiceRow(packs, "English voice"), R.id.rlUseing), 15000));
        assertEquals(1, CameraV2.reported(uid, "language").getAsInt());
        assertTrue(CameraV2.reported(uid, "language_url").getAsString().endsWith("/voices/pack_5.bin"));
        assertTrue(host.runUntil(() -> String.valueOf(camera.get("voice_pack")).contains("English"), 15000));
    }

    /** Voice packs are offered only on a camera whose firmware is at least the version that takes them. */
    @Test
    public void olderFirmwareHasNoVoicePacks() {
        AppHost host = openCameraSettings("packs3@example.com", camera("TNPUSAQ-515151-ABCDE", "9.1.0_202701010000"));
        assertEquals(View.GONE, host.current().findViewById(R.id.llVoicePackage).getVisibility());
    }
}
