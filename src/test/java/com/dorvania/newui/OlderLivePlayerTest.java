package com.dorvania.newui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.dorvania.camera.sdk.AntsVideoPlayer;
import com.dorvania.newui.cameraconfig.CameraConfigSuccessAcitivity;
import com.dorvania.yicamera.AppHost;
import com.dorvania.yicamera.AppTestRunner;
import com.dorvania.yicamera.R;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.db.DevicesManager;
import com.tutk.IOTC.CameraV2;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The older live players on the older player fragment (`fragment/CameraViewFragment`), signed in,
 * on the camera stand-in: `CameraPlayActivity` started from its manifest entry with a uid and a
 * password, and `InnerCameraPlayActivity` opened where the older pairing ends (its success screen's
 * "start the camera").
 */
@RunWith(AppTestRunner.class)
public class OlderLivePlayerTest {
    private static final String UID = "TESTCAMERA0000000041", YARD = "TESTCAMERA0000000042";

    @Test
    public void olderPlayers() {
        AppHost host = AppHost.launchSignedIn("older-live@example.com", "Secret123", AppHost.camera(UID, "Porch"), AppHost.camera(YARD, "Yard"));
        Activity main = host.current();

        main.startActivity(new Intent(main, CameraPlayActivity.class)
                .putExtra("uid", UID).putExtra("password", "pw").putExtra("name", "Porch"));
        host.await(() -> host.current() instanceof CameraPlayActivity, 15000);
        CameraPlayActivity play = (CameraPlayActivity) host.current();
        assertEquals("Porch", ((TextView) play.findViewById(R.id.tvTitle)).getText().toString());
        // the camera's frames reach the player: its last picture is the stand-in's frame size, and
        // the quality label follows the stream's width (not 1280: normal)
        AntsVideoPlayer player = play.findViewById(R.id.videoPlayer);
        host.await(() -> player.getLastYUVData() != null, 20000);
        assertEquals(CameraV2.FRAME_WIDTH, player.getLastYUVData().width);
        assertEquals(CameraV2.FRAME_HEIGHT, player.getLastYUVData().height);
        assertEquals(play.getString(R.string.resolution_normal),
                ((TextView) play.findViewById(R.id.tvVideoQuality)).getText().toString());

        // full screen hides the title bar; Back leaves full screen before it closes the screen
        play.findViewById(R.id.ivFullorNormalScreen).performClick();
        host.await(() -> play.findViewById(R.id.titleBar).getVisibility() == View.GONE, 5000);
        play.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        host.await(() -> play.findViewById(R.id.titleBar).getVisibility() == View.VISIBLE, 5000);
        assertFalse(play.isFinishing());
        play.finish();

        // the older pairing's success screen starts the camera in the inner player
        main.startActivity(new Intent(main, CameraConfigSuccessAcitivity.class)
                .putExtra("deviceInfo", DevicesManager.getInstance().getDeviceByUid(UID)));
        host.await(() -> host.current() instanceof CameraConfigSuccessAcitivity, 15000);
        host.current().findViewById(R.id.btnStartCamera).performClick();
        host.await(() -> host.current() instanceof InnerCameraPlayActivity, 15000);
        InnerCameraPlayActivity inner = (InnerCameraPlayActivity) host.current();
        assertEquals("Porch", ((TextView) inner.findViewById(R.id.tvTitle)).getText().toString());
        AntsVideoPlayer innerPlayer = inner.findViewById(R.id.videoPlayer);
        host.await(() -> innerPlayer.getLastYUVData() != null, 20000);

        // a new intent for another camera: the player's fragment plays that camera
        DeviceInfo yard = DevicesManager.getInstance().getDeviceByUid(YARD);
        host.covered(() -> InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(inner,
                new Intent(inner, InnerCameraPlayActivity.class).putExtra("device", yard)));
        assertEquals("Yard", ((TextView) inner.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(YARD, ((DeviceInfo) inner.getSupportFragmentManager().findFragmentById(R.id.content_layout)
                .getArguments().getSerializable("device")).UID);
    }
}
