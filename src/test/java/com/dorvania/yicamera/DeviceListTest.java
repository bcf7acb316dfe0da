package com.dorvania.yicamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;


import com.dorvania.yicamera.activity.MainActivity;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.activity.camera.connection.ChoiceModeActivity;
import com.dorvania.yicamera.activity.camera.setting.CameraSettingActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The camera list of the main screen, on the server replacement. */
@RunWith(AppTestRunner.class)
public class DeviceListTest {
    private AppHost host;

    /** Signs out as the app does, so that the next test starts at the sign-in screen. */
    @After
    public void signOut() {
        if (host != null) {
            UserManager.getInstance().logout2(host.current());
        }
    }

    private static void tapInDialog(AppHost host, int id) {
        assertTrue(host.runUntil(() -> host.dialogView(id) != null, 15000));
        host.dialogView(id).performClick();
    }

    /** The card's settings entry opens the camera's settings, where it is renamed (not to an empty name) and removed. */
    @Test
    public void cameraIsRenamedAndRemovedFromTheListsMenu() {
        host = AppHost.launchSignedIn("menu@example.com", "Secret123", AppHost.camera("TNPUSAQ-444444-ABCDE", "Porch"));
        assertTrue(host.runUntil(() -> host.visibleTexts().contains("Porch"), 15000));
        host.current().findViewById(R.id.tvCameraSetting).performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof CameraSettingActivity, 15000));

        host.current().findViewById(R.id.mIVEditCameraName).performClick();
        assertTrue(host.runUntil(() -> host.dialogView(R.id.etName) != null, 15000));
        ((EditText) host.dialogView(R.id.etName)).setText(" ");
        host.dialogView(R.id.tvOK).performClick();
        assertEquals(host.current().getString(R.string.cameraSetting_name_hint_empty),
                ((TextView) host.dialogView(R.id.tvHint)).getText().toString());
        ((EditText) host.dialogView(R.id.etName)).setText("Back porch");
        host.dialogView(R.id.tvOK).performClick();
        assertTrue(host.runUntil(() -> host.visibleTexts().contains("Back porch"), 15000));
        host.back();
        AppHost.pullDown(host.current().findViewById(R.id.recyclerRefresh));
        assertTrue(host.runUntil(() -> host.visibleTexts().contains("Back porch") && !host.visibleTexts().contains("Porch"), 15000));

        host.current().findViewById(R.id.tvCameraSetting).performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof CameraSettingActivity, 15000));
        host.current().findViewById(R.id.btnCameraRemove).performClick();
        tapInDialog(host, R.id.btnDialogRight);
        assertTrue(host.runUntil(() -> host.current() instanceof MainActivity, 15000));
        AppHost.pullDown(host.current().findViewById(R.id.recyclerRefresh));
        String emptyHint = host.current().getString(R.string.device_list_empty_hint);
        assertTrue(host.runUntil(() -> host.visibleTexts().contains(emptyHint), 15000));
    }

    /** No camera: the empty state and its add button; then the server's cameras after a pull to refresh. */
    @Test
    public void listShowsTheServersCamerasAndRefreshes() {
        host = AppHost.launchSignedIn("list@example.com", "Secret123");
        String emptyHint = host.current().getString(R.string.device_list_empty_hint);
        assertTrue(host.runUntil(() -> host.visibleTexts().contains(emptyHint), 15000));
        host.current().findViewById(R.id.llAddCamera).performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof ChoiceModeActivity, 15000));
        host.back();

        AppTestRunner.server().addDevice("list@example.com", AppHost.camera("TNPUSAQ-222222-ABCDE", "Garden"));
        AppTestRunner.server().addDevice("list@example.com", AppHost.camera("TNPUSAQ-333333-ABCDE", "Garage"));
        AppHost.pullDown(host.current().findViewById(R.id.recyclerRefresh));
        // The first card, and the header's count of cameras online (the app counts non-P2P-checked ones online).
        assertTrue(host.runUntil(() -> host.visibleTexts().contains("Garden") && host.visibleTexts().contains("2/2"), 15000));
        assertFalse(host.visibleTexts().contains(emptyHint));
        // No snapshot yet: the card shows the placeholder picture.
        assertTrue(host.runUntil(() -> ((ImageView) host.current().findViewById(R.id.ivCameraPic)).getDrawable() != null, 5000));
    }
}
