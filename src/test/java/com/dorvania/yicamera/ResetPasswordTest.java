/*
 * Drives the app's two password-reset flows end to end against the test server and checks each
 * refusal before the success. The SMS flow starts at the sign-in screen, passes the image-code
 * screen and the SMS-code screen, and returns to sign-in with a toast. The e-mail flow first signs
 * in and out to reach the international sign-in screen, then passes two reset screens and a result
 * screen. Both flows end by showing the old password refused and the new one accepted. The helpers
 * type into fields, click and wait, and look for a resource string among the visible texts.
 */
package com.dorvania.yicamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.dorvania.yicamera.activity.MainActivity;
import com.dorvania.yicamera.activity.login.LoginPlatformActivity;
import com.dorvania.yicamera.activity.login.LoginPlatformInternationalActivity;
import com.dorvania.yicamera.activity.login.ResetPasswordActivity;
import com.dorvania.yicamera.activity.login.ResetPasswordActivity2;
import com.dorvania.yicamera.activity.login.ShowResultActivity;
import com.dorvania.yicamera.activity.login.ResetPasswordSmsActivity;
import com.dorvania.yicamera.activity.login.ResetPasswordSmsActivity2;
import com.dorvania.yicamera.activity.user.UserDetailActivity;
import com.dorvania.yicamera.util.HmacSigner;
import com.dorvania.yicamera.view.EdittextLayout;
import com.syvolin.base.ui.BaseActivity;
import com.syvolin.base.util.PreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

/** Forgotten password, from the sign-in screen: image code, SMS code, new password, then sign in with it. */
@RunWith(AppTestRunner.class)
public class ResetPasswordTest {
    /**
     * Registered on the server by the SMS test before launch, typed into the first reset screen
     * and the sign-in screen, and formatted into the second screen's prompt.
     */
    private static final String PHONE = "13912345678";

    /**
     * Runs before each test, so each starts from AppHost's signed-out state instead of whatever
     * the previous test left.
     */
    @Before
    public void signedOut() {
        AppHost.signedOut();
    }

    /**
     * Sets the text of the EditText inside an EdittextLayout directly; a view of another type
     * under the id fails with ClassCastException.
     */
    private static void type(Activity screen, int id, String text) {
        ((EdittextLayout) screen.findViewById(id)).getEdittext().setText(text);
    }

    private static void tap(AppHost host, int id) {
        // Kept from before the click so the wait can notice a move to another screen.
        Activity screen = host.current();
        screen.findViewById(id).performClick();
        // Stops waiting when the screen is replaced or its loading ends, whichever comes first, or
        // after 15000 ms. The result isn't checked, so callers assert what they expect afterwards.
        // The cast needs the screen to be a BaseActivity.
        host.runUntil(() -> host.current() != screen || !((BaseActivity) screen).isLoading(), 15000);
    }

    private static boolean shows(AppHost host, int stringId) {
        // Resolves the resource string on the current screen and needs an exact match with one of
        // the visible texts, so a string inside a longer text doesn't count.
        return host.visibleTexts().contains(host.current().getString(stringId));
    }

    /**
     * A wrong image code, an unknown number, a wrong SMS code and unequal passwords are refused; then
     * the old password is refused and the new one signs in.
     */
    @Test
    public void resetPasswordBySmsThenSignInWithTheNewOne() {
        // The password is stored in the form HmacSigner signs it, and the later sign-ins with
        // "Secret123" and "NewPass456" are judged against it.
        AppTestRunner.server().addAccount(PHONE, HmacSigner.getInstance().sign("Secret123"));
        // Written before launch so the launched app reads the flag as false.
        PreferenceHelper.getInstance().putBoolean("FIRST_LOGIN_FLAG", false);
        AppHost host = AppHost.launch();
        host.current().findViewById(R.id.tvForgotPassword).performClick();
        // Waiting for pbLoading to hide keeps the fields from being typed while the screen is
        // still loading.
        assertTrue(host.runUntil(() -> host.current() instanceof ResetPasswordSmsActivity
                && host.current().findViewById(R.id.pbLoading).getVisibility() != View.VISIBLE, 15000));

        Activity first = host.current();
        // Read only to pick a code that differs from it.
        String imageCode = AppTestRunner.server().validationCode(null);
        type(first, R.id.etEmail, PHONE);
        // If the server's code is "1234" the test types "4321", otherwise "1234", so the typed
        // code never matches.
        type(first, R.id.etCode, imageCode.equals("1234") ? "4321" : "1234");
        tap(host, R.id.btnNext);
        assertTrue(shows(host, R.string.yi_user_error_code));

        // The result of this wait isn't asserted; it only keeps the next attempt from starting
        // while loading shows.
        host.runUntil(() -> first.findViewById(R.id.pbLoading).getVisibility() != View.VISIBLE, 15000);
        type(first, R.id.etEmail, "13900000000");
        // Read from the server again instead of reusing imageCode, so the typed code is the one
        // the server holds now and only the unknown number should cause this refusal.
        type(first, R.id.etCode, AppTestRunner.server().validationCode(null));
        tap(host, R.id.btnNext);
        assertTrue(shows(host, R.string.yi_user_error_email_not_exist));

        host.runUntil(() -> first.findViewById(R.id.pbLoading).getVisibility() != View.VISIBLE, 15000);
        type(first, R.id.etEmail, PHONE);
        type(first, R.id.etCode, AppTestRunner.server().validationCode(null));
        tap(host, R.id.btnNext);
        // With the registered number and the server's code, the flow moves on to the SMS screen.
        assertTrue(host.runUntil(() -> host.current() instanceof ResetPasswordSmsActivity2, 15000));

        Activity second = host.current();
        assertTrue(host.visibleTexts().contains(second.getString(R.string.yi_user_phone_code_prompt, PHONE)));
        // The code the server sent to PHONE, kept for the last, accepted attempt.
        String smsCode = AppTestRunner.server().sentCode(PHONE);
        type(second, R.id.etPhoneCode, smsCode);
        type(second, R.id.etNewPassword1, "NewPass456");
        // The two passwords differ only in the last character while the SMS code is right, so the
        // refusal comes from the mismatch.
        type(second, R.id.etNewPassword2, "NewPass457");
        tap(host, R.id.btnHandIn);
        assertTrue(shows(host, R.string.yi_user_error_password_not_match));

        // Same trick as for the image code: "000000" becomes "111111", anything else becomes
        // "000000"; with the passwords now equal, only the code is wrong.
        type(second, R.id.etPhoneCode, smsCode.equals("000000") ? "111111" : "000000");
        type(second, R.id.etNewPassword2, "NewPass456");
        tap(host, R.id.btnHandIn);
        assertTrue(shows(host, R.string.yi_user_error_code));

        type(second, R.id.etPhoneCode, smsCode);
        tap(host, R.id.btnHandIn);
        // Success returns to LoginPlatformActivity and leaves the reset_success toast.
        assertTrue(host.runUntil(() -> host.current() instanceof LoginPlatformActivity, 15000));
        assertEquals(second.getString(R.string.reset_success), ShadowToast.getTextOfLatestToast());

        Activity login = host.current();
        type(login, R.id.etMobile, PHONE);
        type(login, R.id.etPassword, "Secret123");
        tap(host, R.id.btnSignin);
        // The old password is refused after the reset.
        assertTrue(shows(host, R.string.yi_user_error_password));

        type(login, R.id.etPassword, "NewPass456");
        // A plain click; the assert below waits up to 15000 ms for MainActivity.
        login.findViewById(R.id.btnSignin).performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof MainActivity, 15000));
    }

    /** Signs out from the account screen of the "Me" tab; returns at the sign-in screen the region has. */
    static void signOut(AppHost host) {
        // Each step waits up to 15000 ms for the next screen or view and fails the test otherwise;
        // the last wait accepts only LoginPlatformInternationalActivity.
        host.current().findViewById(R.id.rbMyTab).performClick();
        assertTrue(host.runUntil(() -> host.current().findViewById(R.id.ivSetting) != null, 15000));
        host.current().findViewById(R.id.ivSetting).performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof UserDetailActivity, 15000));
        host.current().findViewById(R.id.btnLogout).performClick();
        // The logout asks for confirmation in a dialog, and its right button confirms.
        assertTrue(host.runUntil(() -> host.dialogView(R.id.btnDialogRight) != null, 15000));
        host.dialogView(R.id.btnDialogRight).performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof LoginPlatformInternationalActivity, 15000));
    }

    /**
     * On the region's sign-in screen (after a sign-out): the e-mail reset with the image code, then
     * the mailed code and the new password; the old password is refused and the new one signs in.
     */
    @Test
    public void resetPasswordByEmailThenSignInWithTheNewOne() {
        // Signs in first so that signOut leads to the international sign-in screen, where the
        // e-mail flow starts.
        AppHost host = AppHost.launchSignedIn("forgot@example.com", "Secret123");
        signOut(host);
        tap(host, R.id.tvForgotPassword);
        assertTrue(host.runUntil(() -> host.current() instanceof ResetPasswordActivity
                && host.current().findViewById(R.id.pbLoading).getVisibility() != View.VISIBLE, 15000));
        Activity first = host.current();
        type(first, R.id.etEmail, "nobody@example.com");
        // Uses shownValidationCode, not validationCode(null) as the SMS test does.
        type(first, R.id.etCode, AppTestRunner.server().shownValidationCode());
        tap(host, R.id.btnReset);
        // The refusal is given up to 3000 ms to appear, since tap may return as soon as loading
        // ends.
        assertTrue(host.runUntil(() -> shows(host, R.string.yi_user_error_email_not_exist), 3000));

        host.runUntil(() -> first.findViewById(R.id.pbLoading).getVisibility() != View.VISIBLE, 15000);
        type(first, R.id.etEmail, "forgot@example.com");
        type(first, R.id.etCode, AppTestRunner.server().shownValidationCode());
        tap(host, R.id.btnReset);
        // A known address with the right code moves on to the second reset screen.
        assertTrue(host.runUntil(() -> host.current() instanceof ResetPasswordActivity2, 15000));

        Activity second = host.current();
        String mailed = AppTestRunner.server().sentCode("forgot@example.com");
        // Example: a mailed code of "000000" makes the test type "111111"; any other mailed code
        // makes it type "000000".
        type(second, R.id.etEmailCode, mailed.equals("000000") ? "111111" : "000000");
        type(second, R.id.etNewPassword1, "NewPass456");
        type(second, R.id.etNewPassword2, "NewPass456");
        tap(host, R.id.btnReset);
        assertTrue(host.runUntil(() -> shows(host, R.string.yi_user_error_code), 3000));
        type(second, R.id.etEmailCode, mailed);
        tap(host, R.id.btnReset);
        // The right code leads to ShowResultActivity instead of straight back to sign-in, and its
        // return button then goes to the international sign-in screen.
        assertTrue(host.runUntil(() -> host.current() instanceof ShowResultActivity, 15000));
        assertTrue(shows(host, R.string.yi_user_reset_password_ok));
        host.current().findViewById(R.id.btnReturn).performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof LoginPlatformInternationalActivity, 15000));

        Activity login = host.current();
        type(login, R.id.etEmail, "forgot@example.com");
        type(login, R.id.etPassword, "Secret123");
        // This screen signs in with tvSignIn, not btnSignin.
        tap(host, R.id.tvSignIn);
        assertTrue(host.runUntil(() -> shows(host, R.string.yi_user_error_password), 3000));
        type(login, R.id.etPassword, "NewPass456");
        login.findViewById(R.id.tvSignIn).performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof MainActivity, 15000));
    }
}
