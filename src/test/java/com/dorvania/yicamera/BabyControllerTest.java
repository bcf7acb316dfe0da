package com.dorvania.yicamera;

import static com.dorvania.yicamera.AppHost.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvania.yicamera.activity.MainActivity;
import com.dorvania.yicamera.activity.camera.CameraPlayerActivity;
import com.dorvania.yicamera.region.RegionConfig;
import com.google.gson.JsonElement;
import com.idlefish.flutterboost.FlutterBoost;
import com.syvolin.babycam.BabyInfoEditActivity;
import com.syvolin.babycam.voice.BabyVoiceActivity;
import com.syvolin.base.ui.BaseActivity;
import com.tutk.IOTC.CameraV2;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import server.ApiServer;
import server.BabyApi;

/**
 * A baby camera's live view shows its baby controller (BabyMusicFragment) below the picture: the
 * room as the camera measures it, the baby bound to the camera, the lullaby it plays, and its
 * breathing monitor.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "h1200dp")
public class BabyControllerTest {
    private static final String ACCOUNT = "nursery@example.com";
    private static final String UID = "TNPCHNA-505050-ABCDE";

    @Before
    public void signedOut() {
        AppHost.signedOut();
    }

    /** A baby camera (model 34, the app's y501c, kept on the China server). */
    static ApiServer.Json babyCamera(String uid, String name) {
        return AppHost.camera(uid, name).put("model", 34);
    }

    /** Scrolls the camera list to the camera and taps its row. */
    static void openCamera(AppHost host, String name) {
        host.await(() -> {
            if (host.current() instanceof MainActivity && !host.visibleTexts().contains(name)) {
                RecyclerView list = find(host.current().getWindow().getDecorView(), RecyclerView.class);
                if (list != null && list.canScrollVertically(1)) {
                    list.scrollBy(0, 100);
                }
            }
            return host.current() instanceof MainActivity && host.visibleTexts().contains(name);
        }, 15000);
        View row = find(host.current().getWindow().getDecorView(), name);
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        host.await(() -> host.current() instanceof CameraPlayerActivity
                && host.current().findViewById(com.syvolin.babycam.R.id.babyAvatar) != null, 20000);
    }

    static String text(AppHost host, int id) {
        return ((TextView) host.current().findViewById(id)).getText().toString();
    }

    /**
     * The controller shows what the camera measures; a baby is added from it (the empty name
     * refused by a disabled Save), saved on the server and bound to the camera, and then shown; the
     * lullaby recorded on the account plays on the camera and stops, its play mode and name kept by
     * the server from the play list and the recorded voices; the breathing monitor is
     * switched on, kept by the server, and shows the camera's last breathing rate.
     */
    @Test
    public void controllerAddsTheBabyPlaysLullabiesAndMonitorsBreathing() {
        RegionConfig.setCountryAndServer("CN", "CHN");
        Map<String, Integer> room = new HashMap<>();
        room.put("temperature", 24);
        room.put("humidity", 55);
        room.put("brightness", 60);
        room.put("volume", 40);
        CameraV2.setReported(UID, "baby", room);
        BabyApi baby = AppTestRunner.server().babyApi;
        baby.addBreathing(UID, System.currentTimeMillis() - 60000, 31.6);
        AppHost host = AppHost.launchSignedIn(ACCOUNT, "Secret123", babyCamera(UID, "Nursery"));
        baby.addVoice(ACCOUNT, "Twinkle", 95);
        openCamera(host, "Nursery");

        host.await(() -> "24".equals(text(host, com.syvolin.babycam.R.id.tempValue))
                && "Twinkle".equals(text(host, com.syvolin.babycam.R.id.voiceName)), 20000);
        assertEquals("°C", text(host, com.syvolin.babycam.R.id.tempUnit));
        assertEquals("55", text(host, com.syvolin.babycam.R.id.humidValue));
        assertEquals("60%", text(host, com.syvolin.babycam.R.id.lightValue));
        assertEquals("40%", text(host, com.syvolin.babycam.R.id.speakerValue));
        assertEquals("00:00/01:35", text(host, com.syvolin.babycam.R.id.voiceProgress));
        assertTrue(host.current().findViewById(com.syvolin.babycam.R.id.babyNotBind).isShown());

        // Adding the baby: with no baby yet, the form opens at once; Save waits for a name.
        host.current().findViewById(com.syvolin.babycam.R.id.babyNotBind).performClick();
        host.await(() -> host.current() instanceof BabyInfoEditActivity
                && host.current().findViewById(com.syvolin.babycam.R.id.etNick) != null, 15000);
        View save = host.current().findViewById(com.syvolin.babycam.R.id.tvSave);
        assertFalse(save.isEnabled());
        ((EditText) host.current().findViewById(com.syvolin.babycam.R.id.etNick)).setText("Mia");
        assertTrue(save.isEnabled());
        save.performClick();
        // Back on the list of the account's babies, the new one is chosen: Next binds it.
        host.await(() -> host.current().findViewById(com.syvolin.babycam.R.id.tvNext) != null
                && host.current().findViewById(com.syvolin.babycam.R.id.tvNext).isShown()
                && host.current().findViewById(com.syvolin.babycam.R.id.tvNext).isEnabled(), 15000);
        long mia = baby.babyId(ACCOUNT, "Mia");
        assertTrue(mia > 0);
        host.current().findViewById(com.syvolin.babycam.R.id.tvNext).performClick();
        host.await(() -> host.current() instanceof CameraPlayerActivity
                && "Mia".equals(text(host, com.syvolin.babycam.R.id.babyNickname)), 15000);
        assertEquals(mia, baby.babyOf(UID));
        assertFalse(host.current().findViewById(com.syvolin.babycam.R.id.babyNotBind).isShown());

        // The lullaby plays on the camera, then stops.
        long twinkle = ((Number) baby.voices(ACCOUNT).get(0).get("id")).longValue();
        // Each tap waits for the camera's answer (the controller's loading overlay goes).
        host.current().findViewById(com.syvolin.babycam.R.id.voicePlayPause).performClick();
        host.await(() -> music("status") == 1 && !((BaseActivity) host.current()).isLoading()
                && host.current().findViewById(com.syvolin.babycam.R.id.voicePlayPause).isSelected(), 15000);
        assertEquals(String.valueOf(twinkle), CameraV2.reported(UID, "baby_music").getAsJsonObject().get("voiceId").getAsString());
        host.current().findViewById(com.syvolin.babycam.R.id.voicePlayPause).performClick();
        host.await(() -> music("status") == 0 && !((BaseActivity) host.current()).isLoading()
                && !host.current().findViewById(com.syvolin.babycam.R.id.voicePlayPause).isSelected(), 15000);

        // The breathing monitor: off at first, switched on and kept by the server (before the voice
        // screen: coming back to the player reloads the switches).
        assertTrue(host.current().findViewById(com.syvolin.babycam.R.id.tvExamineClose).isShown());
        host.current().findViewById(com.syvolin.babycam.R.id.respirationMonitor).performClick();
        host.await(() -> Integer.valueOf(1).equals(baby.camConfig(UID).get("respirationMonitor")), 15000);
        host.await(() -> host.current().findViewById(com.syvolin.babycam.R.id.refreshBreathe).isShown(), 15000);
        assertEquals("32 breaths/min", text(host, com.syvolin.babycam.R.id.tvFrequency));

        // The play list: its mode, changed from the server's first (1), is kept by the server; its
        // settings open the recorded voices, where one is renamed on the server.
        host.current().findViewById(com.syvolin.babycam.R.id.voiceName).performClick();
        Dialog playList = ShadowDialog.getLatestDialog();
        host.await(() -> playList.findViewById(com.syvolin.babycam.R.id.player_mode).isSelected()
                && find(playList.getWindow().getDecorView(), "Twinkle") != null, 10000);
        playList.findViewById(com.syvolin.babycam.R.id.player_mode).performClick();
        host.await(() -> Integer.valueOf(2).equals(baby.playMode(UID)), 10000);
        playList.findViewById(com.syvolin.babycam.R.id.ivPlaySet).performClick();
        host.await(() -> host.current() instanceof BabyVoiceActivity && host.visibleTexts().contains("Twinkle"), 15000);
        host.current().findViewById(com.syvolin.babycam.R.id.voiceOptions).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(com.syvolin.babycam.R.id.rename).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(com.syvolin.babycam.R.id.rename)).setText("Twinkle star");
        rename.findViewById(com.syvolin.babycam.R.id.save).performClick();
        host.await(() -> "Twinkle star".equals(baby.voices(ACCOUNT).get(0).get("name")), 10000);
        host.back();
        host.await(() -> host.current() instanceof CameraPlayerActivity, 5000);
        playList.dismiss();
    }

    /**
     * The controller answers the calls of its Flutter channel while its live view is open; once the
     * view is closed, a toast asked for on the channel reaches no screen that is gone.
     */
    @Test
    public void controllersChannelGoesWithItsLiveView() {
        RegionConfig.setCountryAndServer("CN", "CHN");
        AppHost host = AppHost.launchSignedIn("cot@example.com", "Secret123", babyCamera("TNPCHNA-515151-ABCDE", "Cot"));
        openCamera(host, "Cot");
        MethodChannel.Result answer = new MethodChannel.Result() {
            @Override
            public void success(Object result) {
            }

            @Override
            public void notImplemented() {
            }
        };
        assertTrue(FlutterBoost.instance().d().callFromFlutter("music_native_channel",
                new MethodCall("dismissLoading", new HashMap<String, Object>()), answer));

        host.back();
        host.await(() -> host.current() instanceof MainActivity, 5000);
        Map<String, Object> toast = new HashMap<>();
        toast.put("text", "Lullaby saved");
        assertFalse(FlutterBoost.instance().d().callFromFlutter("music_native_channel", new MethodCall("showToast", toast), answer));
    }

    /** A field of what the camera's lullaby player reports, or -1 before it was told anything. */
    private static int music(String field) {
        JsonElement music = CameraV2.reported(UID, "baby_music");
        return music == null ? -1 : music.getAsJsonObject().get(field).getAsInt();
    }
}
