package com.dorvania.yicamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.TextView;

import com.dorvania.yicamera.activity.user.UserBrushDownloadActivity;
import com.dorvania.yicamera.activity.user.UserBrushWelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Firmware brushing, its first steps from the welcome screen as Android starts it from its
 * manifest entry: the download asks the server for the brushing package; with none published the
 * download fails with the app's message, and only a retry is offered.
 */
@RunWith(AppTestRunner.class)
public class UserBrushTest {

    @Test
    public void downloadWithNoPackageFails() {
        AppHost host = AppHost.launchSignedIn("brush@example.com", "Secret123");
        host.current().startActivity(new Intent(host.current(), UserBrushWelcomeActivity.class));
        host.await(() -> host.current() instanceof UserBrushWelcomeActivity, 5000);
        host.current().findViewById(R.id.btnNext).performClick();
        host.await(() -> host.current() instanceof UserBrushDownloadActivity
                && host.current().findViewById(R.id.btnRetry).isEnabled(), 10000);
        assertEquals(host.current().getString(R.string.user_brush_download_fail),
                ((TextView) host.current().findViewById(R.id.tvDownloadTips)).getText().toString());
        assertFalse(host.current().findViewById(R.id.btnNext).isEnabled());
    }
}
