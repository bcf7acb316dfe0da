/*
 * Seeds the server with one account, whose stored password is HmacSigner's output for Secret123,
 * and one camera under it, then launches the app and tries signing in four ways in turn: empty
 * password, unknown account, wrong password, right password. Each try goes through signIn, which
 * fills both fields, taps the button and runs the app until the screen changes or loading ends.
 * The test then reads the screen class and the visible texts. The failed tries must come first,
 * because signIn casts the current screen and the last try leaves the sign-in screen.
 */
package com.dorvania.yicamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorvania.yicamera.activity.MainActivity;
import com.dorvania.yicamera.activity.login.LoginPlatformActivity;
import com.dorvania.yicamera.util.HmacSigner;
import com.dorvania.yicamera.view.EdittextLayout;
import com.syvolin.base.util.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Sign-in with account and password, from the start, on the server replacement. */
@RunWith(AppTestRunner.class)
public class SignInTest {

    /**
     * Casts the current screen, so this must be called while the sign-in screen is in front, or a
     * ClassCastException follows.
     */
    private static void signIn(AppHost host, String account, String password) {
        LoginPlatformActivity login = (LoginPlatformActivity) host.current();
        ((EdittextLayout) login.findViewById(R.id.etMobile)).getEdittext().setText(account);
        ((EdittextLayout) login.findViewById(R.id.etPassword)).getEdittext().setText(password);
        login.findViewById(R.id.btnSignin).performClick();
        // Waits up to 15 seconds for a new screen or for loading to end; the result is not
        // checked, so callers assert on what shows afterwards.
        host.runUntil(() -> host.current() != login || !login.isLoading(), 15000);
    }

    /** An empty field, an unknown account and a wrong password get the app's checks; the right one opens the cameras. */
    @Test
    public void signInChecksTheAccountThenOpensTheUsersCameras() {
        // Stored as the signer's output for Secret123; the three tries below are judged against
        // this record.
        AppTestRunner.server().addAccount("sign.in@example.com", HmacSigner.getInstance().sign("Secret123"));
        AppTestRunner.server().addDevice("sign.in@example.com", AppHost.camera("TNPUSAQ-111111-ABCDE", "Front door"));
        // Set before launch, so the app reads this flag when it starts.
        PreferenceHelper.getInstance().putBoolean("FIRST_LOGIN_FLAG", false);
        AppHost host = AppHost.launch();

        // An empty password: the app keeps its sign-in button off.
        LoginPlatformActivity login = (LoginPlatformActivity) host.current();
        ((EdittextLayout) login.findViewById(R.id.etMobile)).getEdittext().setText("sign.in@example.com");
        assertFalse(login.findViewById(R.id.btnSignin).isEnabled());

        // Unknown account: the screen stays and the not-exist message is among the visible texts.
        signIn(host, "nobody@example.com", "Secret123");
        assertEquals(LoginPlatformActivity.class, host.current().getClass());
        assertTrue(host.visibleTexts().contains(host.current().getString(R.string.yi_user_error_email_not_exist)));

        signIn(host, "sign.in@example.com", "Other456");
        assertEquals(LoginPlatformActivity.class, host.current().getClass());
        assertTrue(host.visibleTexts().contains(host.current().getString(R.string.yi_user_error_password)));

        signIn(host, "sign.in@example.com", "Secret123");
        // The camera name comes from the seeded device, so the second wait passes only once the
        // main screen lists it.
        assertTrue(host.runUntil(() -> host.current() instanceof MainActivity, 15000));
        assertTrue(host.runUntil(() -> host.visibleTexts().contains("Front door"), 15000));
    }
}
