/*
 * Tests two flows from the account screen of the Me tab, each starting from AppHost.signedOut()
 * called before the test: signing out and confirming the dialog, and deleting the account through
 * four screens. The helpers share the AppHost. openAccount taps the Me tab, waits for the setting
 * icon and opens the user detail screen. tapAndWait taps a view and asserts that the expected
 * screen class appears within 15 seconds. The region is chosen before launch, and the two tests
 * end on different sign-in screens: CN on LoginPlatformActivity, US on
 * LoginPlatformInternationalActivity.
 */
package com.dorvania.yicamera;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dorvania.yicamera.activity.MainActivity;
import com.dorvania.yicamera.activity.login.LoginPlatformActivity;
import com.dorvania.yicamera.activity.login.LoginPlatformInternationalActivity;
import com.dorvania.yicamera.activity.user.UserAccountDeleteFeedbackActivity;
import com.dorvania.yicamera.activity.user.UserAccountDeletePasswordActivity;
import com.dorvania.yicamera.activity.user.UserAccountDeleteWarningActivity;
import com.dorvania.yicamera.activity.user.UserCurrentAccountActivity;
import com.dorvania.yicamera.activity.user.UserDetailActivity;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.region.RegionConfig;
import com.dorvania.yicamera.view.EdittextLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Sign out and delete the account, from the account screen of the "Me" tab. */
@RunWith(AppTestRunner.class)
public class SignOutTest {

    /**
     * Runs before each test, so each one starts from AppHost.signedOut() and not from what the
     * other test left.
     */
    @Before
    public void signedOut() {
        AppHost.signedOut();
    }

    /**
     * The id must name an EdittextLayout, or the cast fails; the text goes into its inner
     * EditText.
     */
    private static void type(Activity screen, int id, String text) {
        ((EdittextLayout) screen.findViewById(id)).getEdittext().setText(text);
    }

    /**
     * Checks once and does not wait, so callers wrap it in runUntil.
     */
    private static boolean shows(AppHost host, int stringId) {
        return host.visibleTexts().contains(host.current().getString(stringId));
    }

    /**
     * Clicks the view on the current screen, then fails the test unless a screen of class next is
     * in front within 15 seconds.
     */
    private static void tapAndWait(AppHost host, int id, Class<? extends Activity> next) {
        host.current().findViewById(id).performClick();
        assertTrue(host.runUntil(() -> next.isInstance(host.current()), 15000));
    }

    private static void openAccount(AppHost host) {
        host.current().findViewById(R.id.rbMyTab).performClick();
        // Waits for the setting icon to be findable, since the tab's content may not be there
        // right after the click.
        assertTrue(host.runUntil(() -> host.current().findViewById(R.id.ivSetting) != null, 15000));
        tapAndWait(host, R.id.ivSetting, UserDetailActivity.class);
    }

    /** Sign out after its question: the sign-in screen, and after a restart still the sign-in screen. */
    @Test
    public void signOutShowsTheSignInScreenAlsoAfterARestart() {
        RegionConfig.selectCountry("CN");
        AppHost host = AppHost.launchSignedIn("leaver@example.com", "Secret123");
        openAccount(host);
        host.current().findViewById(R.id.btnLogout).performClick();
        // Logout asks in a dialog, and its right button confirms.
        assertTrue(host.runUntil(() -> host.dialogView(R.id.btnDialogRight) != null, 15000));
        host.dialogView(R.id.btnDialogRight).performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof LoginPlatformActivity, 15000));

        // Backs out of every screen until none is current, then clears the user held in memory, so
        // the next launch can't rely on what was in memory.
        while (host.current() != null) {
            host.back();
        }
        UserManager.getInstance().setUser(null);
        AppHost again = AppHost.launch();
        // Both checks together fail the test if a session outlived the sign-out.
        assertFalse(again.current() instanceof MainActivity);
        assertTrue(again.current() instanceof LoginPlatformActivity);
    }

    /**
     * Delete the account through its warning, feedback and password screens: a wrong password is
     * refused; the right one deletes it, the sign-in screen shows, and the account can't sign in.
     */
    @Test
    public void deletedAccountCanNotSignIn() {
        RegionConfig.selectCountry("US");
        AppHost host = AppHost.launchSignedIn("gone@example.com", "Secret123");
        openAccount(host);
        tapAndWait(host, R.id.llEmail, UserCurrentAccountActivity.class);
        tapAndWait(host, R.id.btnAccountDelete, UserAccountDeleteWarningActivity.class);
        tapAndWait(host, R.id.btnNext, UserAccountDeleteFeedbackActivity.class);
        // Picks a deletion reason before going on from the feedback screen.
        host.current().findViewById(R.id.llDeleteReason3).performClick();
        tapAndWait(host, R.id.btnNext, UserAccountDeletePasswordActivity.class);

        // Kept because the same password screen is filled again for the second try after the wrong
        // password.
        Activity password = host.current();
        type(password, R.id.etPassword, "Wrong999");
        password.findViewById(R.id.btnDelete).performClick();
        // Each delete tap brings up a dialog whose right button confirms.
        assertTrue(host.runUntil(() -> host.dialogView(R.id.btnDialogRight) != null, 15000));
        host.dialogView(R.id.btnDialogRight).performClick();
        // The wrong password must produce the app's password error; the screen stays and is reused
        // below.
        assertTrue(host.runUntil(() -> shows(host, R.string.yi_user_error_password), 15000));

        type(password, R.id.etPassword, "Secret123");
        password.findViewById(R.id.btnDelete).performClick();
        assertTrue(host.runUntil(() -> host.dialogView(R.id.btnDialogRight) != null, 15000));
        host.dialogView(R.id.btnDialogRight).performClick();
        // With the right password, the US region's international sign-in screen comes next.
        assertTrue(host.runUntil(() -> host.current() instanceof LoginPlatformInternationalActivity, 15000));

        Activity login = host.current();
        type(login, R.id.etEmail, "gone@example.com");
        type(login, R.id.etPassword, "Secret123");
        login.findViewById(R.id.tvSignIn).performClick();
        // Signing in with the deleted account's old password gets the not-exist message, not a
        // password error.
        assertTrue(host.runUntil(() -> shows(host, R.string.yi_user_error_email_not_exist), 15000));
    }
}
