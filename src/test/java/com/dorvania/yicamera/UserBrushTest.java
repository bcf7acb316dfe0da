package com.dorvania.yicamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dorvania.yicamera.activity.user.UserBrushConnectHotspotActivity;
import com.dorvania.yicamera.activity.user.UserBrushDownloadActivity;
import com.dorvania.yicamera.activity.user.UserBrushStartHotspotActivity;
import com.dorvania.yicamera.activity.user.UserBrushUpdateFirmwareActivity;
import com.dorvania.yicamera.activity.user.UserBrushWelcomeActivity;
import com.dorvania.yicamera.region.ConfigStore;
import com.dorvania.yicamera.service.UpdateFirmwareTcpService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import server.BrushingCamera;

/**
 * Firmware brushing from the welcome screen as Android starts it from its manifest entry: the
 * download asks the server for the brushing package; with none published it fails with the app's
 * message and only a retry is offered; once published, the retry downloads it and keeps it. The
 * hotspot steps lead to the update, which with no camera on the hotspot fails naming the restore
 * hotspot; with the camera there, the retry unpacks the camera's image out of the package, uploads
 * it over TCP, and shows the version the camera now runs.
 */
@RunWith(AppTestRunner.class)
public class UserBrushTest {

    @Test
    public void brushFromDownloadToUpdate() throws Exception {
        System.setProperty("app.camera.address", "127.0.0.1");
        AppHost host = AppHost.launchSignedIn("brush@example.com", "Secret123");
        host.current().startActivity(new Intent(host.current(), UserBrushWelcomeActivity.class));
        host.await(() -> host.current() instanceof UserBrushWelcomeActivity, 5000);
        host.current().findViewById(R.id.btnNext).performClick();
        host.await(() -> host.current() instanceof UserBrushDownloadActivity
                && host.current().findViewById(R.id.btnRetry).isEnabled(), 10000);
        assertEquals(host.current().getString(R.string.user_brush_download_fail), text(host, R.id.tvDownloadTips));
        assertFalse(host.current().findViewById(R.id.btnNext).isEnabled());

        byte[] zip = restorePackage("restore/home_y11.bin", "2.0.0_y11", "restore/home_y10.bin", "1.9.1.0C_201712011200");
        AppTestRunner.server().userCenterApi.publishBrushPackage(zip);
        host.current().findViewById(R.id.btnRetry).performClick();
        host.await(() -> host.current().findViewById(R.id.btnNext).isEnabled(), 10000);
        assertEquals(host.current().getString(R.string.user_brush_download_loaded), text(host, R.id.tvDownloadTips));
        File kept = new File(ConfigStore.getFirmwareUpdatePath());
        assertTrue(java.util.Arrays.equals(zip, java.nio.file.Files.readAllBytes(kept.toPath())));

        // Android creates the service and hands its binder to the screen that binds it.
        Intent bind = new Intent(RuntimeEnvironment.getApplication(), UpdateFirmwareTcpService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                bind.getComponent(), Robolectric.buildService(UpdateFirmwareTcpService.class, bind).create().get().onBind(bind));
        host.current().findViewById(R.id.btnNext).performClick();
        host.await(() -> host.current() instanceof UserBrushStartHotspotActivity, 5000);
        host.current().findViewById(R.id.btnNext).performClick();
        host.await(() -> host.current() instanceof UserBrushConnectHotspotActivity, 5000);
        host.current().findViewById(R.id.btnNext).performClick();
        host.await(() -> host.current() instanceof UserBrushUpdateFirmwareActivity
                && host.current().findViewById(R.id.btnRetry).getVisibility() == View.VISIBLE, 10000);
        assertEquals(host.current().getString(R.string.user_brush_update_firmware_fail), text(host, R.id.tvTransfer));
        assertTrue(text(host, R.id.tvCurWifi).contains("syvolin_restore"));

        try (BrushingCamera camera = BrushingCamera.inRestoreMode(0)) {
            host.current().findViewById(R.id.btnRetry).performClick();
            String updated = host.current().getString(R.string.user_brush_update_firmware_success);
            host.await(() -> updated.equals(text(host, R.id.tvTransfer)), 30000);
            assertEquals("1.9.1.0C_201712011200", camera.version());
            assertEquals(host.current().getString(R.string.user_brush_update_firmware_version) + camera.version(),
                    text(host, R.id.tvFirmware));
            host.await(camera::rebooted, 5000);
        }
    }

    private static String text(AppHost host, int id) {
        return ((TextView) host.current().findViewById(id)).getText().toString();
    }

    /** A brushing package: a zip of firmware images (name, content pairs), one for each camera type. */
    private static byte[] restorePackage(String... images) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (int i = 0; i < images.length; i += 2) {
                zip.putNextEntry(new ZipEntry(images[i]));
                zip.write(images[i + 1].getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }
}
