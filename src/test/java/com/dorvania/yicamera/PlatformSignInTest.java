package com.dorvania.yicamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorvania.yicamera.activity.MainActivity;
import com.dorvania.yicamera.activity.login.LoginPlatformInternationalActivity;
import com.dorvania.yicamera.base.UserManager;
import com.facebook.AccessToken;
import com.facebook.Profile;
import com.facebook.login.LoginManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

/** Sign-in with another platform, as the region's sign-in screen offers it (Facebook). */
@RunWith(AppTestRunner.class)
public class PlatformSignInTest {

    @Before
    public void signedOut() {
        AppHost.signedOut();
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    /** Taps Facebook on the region's sign-in screen and agrees to the third-party agreement. */
    private static void facebook(AppHost host) {
        host.current().findViewById(R.id.ivFacebookLogin).performClick();
        assertTrue(host.runUntil(() -> host.dialogView(R.id.btnDialogRight) != null, 15000));
        host.dialogView(R.id.btnDialogRight).performClick();
    }

    /** Facebook gives an identity: the server signs it in under the Facebook name, and the cameras open. */
    @Test
    public void facebookIdentitySignsIn() {
        AppHost host = AppHost.launchSignedIn("fb.before@example.com", "Secret123");
        ResetPasswordTest.signOut(host);
        LoginManager.setAnswer(new AccessToken("fb-token-1", "1000001", new Date(System.currentTimeMillis() + 3600000)),
                new Profile("1000001", "Ann Lee"));
        facebook(host);
        assertTrue(host.runUntil(() -> host.current() instanceof MainActivity, 15000));
        assertEquals("Ann Lee", UserManager.getInstance().getUser().getUserNickName());
    }

    /** Facebook sign-in cancelled: the app stays on its sign-in screen, no one signed in. */
    @Test
    public void cancelledFacebookSignInStaysOnTheSignInScreen() {
        AppHost host = AppHost.launchSignedIn("fb.cancel@example.com", "Secret123");
        ResetPasswordTest.signOut(host);
        LoginManager.setAnswer(null, null);
        facebook(host);
        host.runUntil(() -> false, 1000);
        assertTrue(host.current() instanceof LoginPlatformInternationalActivity);
        assertTrue(!UserManager.getInstance().getUser().isLogin());
    }

    /** Facebook gives a token but its profile request fails: the app shows Facebook's error and stays on its sign-in screen. */
    @Test
    public void failedFacebookProfileIsShown() {
        AppHost host = AppHost.launchSignedIn("fb.profile@example.com", "Secret123");
        ResetPasswordTest.signOut(host);
        LoginManager.setAnswer(new AccessToken("fb-token-3", "1000003", new Date(System.currentTimeMillis() + 3600000)), null);
        facebook(host);
        assertTrue(host.runUntil(() -> "No profile for this user".equals(ShadowToast.getTextOfLatestToast()), 15000));
        assertTrue(host.current() instanceof LoginPlatformInternationalActivity);
        assertTrue(!UserManager.getInstance().getUser().isLogin());
    }
}
