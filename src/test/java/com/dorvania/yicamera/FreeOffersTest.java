package com.dorvania.yicamera;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.dorvania.yicamera.activity.MainActivity;
import com.dorvania.yicamera.activity.cloud.CloudFreeInterestsActivity;
import com.dorvania.yicamera.activity.cloud.CloudWelcome4GNewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The free offers of a camera (screens that no screen of the app opens): the 4G camera's free data
 * and the free alert push are taken on the server replacement, then the app goes back to its
 * main screen.
 */
@RunWith(AppTestRunner.class)
public class FreeOffersTest {

    private static void takeOffer(AppHost host, Activity main, Class<? extends Activity> screen, String uid) {
        main.startActivity(new Intent(main, screen).putExtra("uid", uid));
        host.await(() -> screen.isInstance(host.current()), 15000);
        host.current().findViewById(R.id.tv_next).performClick();
        host.await(() -> host.current() instanceof MainActivity, 15000);
    }

    @Test
    public void aCamerasFreeOffersAreTakenOnTheServer() {
        String uid = "TNPUSAQ-171717-ABCDE";
        AppHost host = AppHost.launchSignedIn("offers@example.com", "Secret123", AppHost.camera(uid, "Hall"));
        Activity main = host.current();
        assertFalse(AppTestRunner.server().cloudApi.offerTaken("freeFlow", uid));

        takeOffer(host, main, CloudWelcome4GNewActivity.class, uid);
        host.await(() -> AppTestRunner.server().cloudApi.offerTaken("freeFlow", uid), 15000);

        takeOffer(host, main, CloudFreeInterestsActivity.class, uid);
        assertTrue(AppTestRunner.server().cloudApi.offerTaken("freeAlarmPush", uid));
    }
}
