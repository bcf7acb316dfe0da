package com.dorvania.yicamera;

import static com.dorvania.yicamera.AppHost.find;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dorvania.yicamera.alert.Alert;
import com.dorvania.yicamera.util.AppDateUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** An alert whose picture the server keeps as a tar package (the picture and the faces found). */
@RunWith(AppTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class AlertPictureTest {

    private static final String UID = "TNPUSAQ-555555-TARPI";

    @Before
    public void signedOut() {
        AppHost.signedOut();
    }

    /**
     * The message tab lists the alert and shows its picture: the app's tar decoder unpacks the
     * package, keeps the picture and each face beside it, and a strip of the faces.
     */
    @Test
    public void anAlertsTarPictureIsUnpackedWithItsFaces() throws Exception {
        // Just now, kept inside today: the tab lists today's.
        long now = System.currentTimeMillis();
        long time = Math.max((now - 3000) / 1000 * 1000, AppDateUtil.getStartOfDay(now));
        AppTestRunner.server().alertsApi.addTarAlert(UID, time, 0x3366CC, 2, "clip".getBytes());
        AppHost host = AppHost.launchSignedIn("pictures@example.com", "Secret123", AppHost.camera(UID, "Gate"));
        host.current().findViewById(R.id.rbMessageTab).performClick();
        String when = AppDateUtil.formatTimeAmPm(time);
        host.await(() -> find(host.current().getWindow().getDecorView(), when) != null, 20000);

        Context app = RuntimeEnvironment.getApplication();
        Alert alert = new Alert();
        alert.setDid(UID);
        alert.setTime(time);
        File picture = new File(alert.getImagePath(app));
        String prefix = picture.getPath().substring(0, picture.getPath().length() - ".png".length());
        host.await(() -> picture.exists() && new File(prefix + "_all.png").exists(), 20000);
        Bitmap shown = BitmapFactory.decodeByteArray(java.nio.file.Files.readAllBytes(picture.toPath()), 0, (int) picture.length());
        int rgb = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2) & 0xFFFFFF;
        assertTrue(Integer.toHexString(rgb), Math.abs(((rgb >> 16) & 0xFF) - 0x33) < 8 && Math.abs((rgb & 0xFF) - 0xCC) < 8);
        assertTrue(new File(prefix + "_0.jpg").exists());
        assertTrue(new File(prefix + "_1.jpg").exists());
        assertTrue(!new File(prefix + "_2.jpg").exists());
    }
}
