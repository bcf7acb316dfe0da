/*
 * Runs sign-up two ways against the server. The phone path, signUp, goes from the sign-in screen
 * to RegisterStepOneActivity and then to SettingpasswordActivity, and checks each rule on the way:
 * a malformed number, a wrong SMS code made from the one the server records, and a confirmation
 * that does not match. signInAgain then goes from the success screen back to sign-in and signs in.
 * The e-mail path runs on the region's sign-in screen, reached by signing out, and fills the form
 * with the image code the server reports. Each test starts from AppHost.signedOut(), and several
 * steps read what the server recorded sending.
 */
package com.dorvania.yicamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dorvania.yicamera.activity.MainActivity;
import com.dorvania.yicamera.activity.login.LoginPlatformActivity;
import com.dorvania.yicamera.activity.login.LoginPlatformInternationalActivity;
import com.dorvania.yicamera.activity.login.UserRegisterActivity;
import com.dorvania.yicamera.activity.login.VerificationEmailActivity;
import com.dorvania.yicamera.login.ModifyPasswordSuccessActivity;
import com.dorvania.yicamera.login.RegisterStepOneActivity;
import com.dorvania.yicamera.login.SettingpasswordActivity;
import com.dorvania.yicamera.util.HmacSigner;
import com.dorvania.yicamera.view.EdittextLayout;
import com.syvolin.base.util.PreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

/** Sign-up from the sign-in screen (phone number, SMS code, password), on the server replacement. */
@RunWith(AppTestRunner.class)
public class SignUpTest {

    /**
     * Runs before each test, so each one starts from AppHost.signedOut().
     */
    @Before
    public void signedOut() {
        AppHost.signedOut();
    }

    /**
     * The id must name an EdittextLayout, or the cast fails.
     */
    private static void type(Activity screen, int id, String text) {
        ((EdittextLayout) screen.findViewById(id)).getEdittext().setText(text);
    }

    /**
     * Unlike a single check, this waits up to 3 seconds, so a message that shows a little later
     * still counts.
     */
    private static boolean shows(AppHost host, int stringId) {
        return host.runUntil(() -> host.visibleTexts().contains(host.current().getString(stringId)), 3000);
    }

    /** Sign-in screen -> sign-up -> phone and its SMS code -> password; returns at the next screen. */
    private static void signUp(AppHost host, String phone, String password) {
        // Expects the sign-in screen in front with its sign-up link.
        host.current().findViewById(R.id.tvSignup).performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof RegisterStepOneActivity, 5000));
        Activity stepOne = host.current();
        // 12345 must be refused with the mobile format error when the code is requested.
        type(stepOne, R.id.etEmail, "12345");
        stepOne.findViewById(R.id.tvSendVerifyCode).performClick();
        assertTrue(shows(host, R.string.yi_user_error_mobile_format));

        type(stepOne, R.id.etEmail, phone);
        stepOne.findViewById(R.id.tvSendVerifyCode).performClick();
        // The server records the code it sent to each phone. Polling it shows the request arrived,
        // and the code is read from there.
        assertTrue(host.runUntil(() -> AppTestRunner.server().sentCode(phone) != null, 5000));
        String code = AppTestRunner.server().sentCode(phone);

        // A wrong code is refused by the server with the app's message.
        type(stepOne, R.id.etPassword, "0" + code);
        // The wrong code is the sent one with a 0 in front (123456 becomes 0123456). It still
        // passes this screen, and the refusal comes once the password is submitted.
        stepOne.findViewById(R.id.btnSignIn).performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof SettingpasswordActivity, 5000));
        // Clears recorded toasts, so the check below sees only this submit's toast.
        ShadowToast.reset();
        setPassword(host, password);
        // The refusal shows as a toast with the verify-code error, not as visible text.
        assertTrue(host.runUntil(() -> host.current().getString(R.string.account_err_verifyCode)
                .equals(ShadowToast.getTextOfLatestToast()), 5000));
        // Back returns to the step-one screen held in stepOne, whose code field is filled again
        // below.
        host.back();

        type(stepOne, R.id.etPassword, code);
        stepOne.findViewById(R.id.btnSignIn).performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof SettingpasswordActivity, 5000));
        Activity setting = host.current();
        type(setting, R.id.etPassword_new, password);
        // The confirmation differs by a trailing x, so the mismatch message must show and the
        // screen must stay for setPassword below.
        type(setting, R.id.etPassword, password + "x");
        setting.findViewById(R.id.btnSignIn).performClick();
        assertTrue(shows(host, R.string.yi_user_error_password_not_match));
        setPassword(host, password);
    }

    /**
     * Fills both fields on the current screen with the same value and submits without waiting;
     * callers check the outcome.
     */
    private static void setPassword(AppHost host, String password) {
        Activity setting = host.current();
        type(setting, R.id.etPassword_new, password);
        type(setting, R.id.etPassword, password);
        setting.findViewById(R.id.btnSignIn).performClick();
    }

    /** Back on the sign-in screen from the success screen; signs in there. */
    private static void signInAgain(AppHost host, String account, String password) {
        // The success screen and its sign-in-again text come first, and its confirm button leads
        // to sign-in.
        assertTrue(host.runUntil(() -> host.current() instanceof ModifyPasswordSuccessActivity, 5000));
        assertTrue(shows(host, R.string.account_layout_sign_in_again));
        host.current().findViewById(R.id.tv_confirm).performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof LoginPlatformActivity, 5000));
        LoginPlatformActivity login = (LoginPlatformActivity) host.current();
        type(login, R.id.etMobile, account);
        type(login, R.id.etPassword, password);
        login.findViewById(R.id.btnSignin).performClick();
        // Waits for a new screen or the end of loading, up to 15 seconds; the result is unchecked,
        // so callers assert afterwards.
        host.runUntil(() -> host.current() != login || !login.isLoading(), 15000);
    }

    /**
     * A number that has an account: the same screens set its password (the old one is refused
     * after); a new number: the account is made on the server and signs in to the main screen.
     */
    @Test
    public void signUpWithPhoneMakesTheAccount() {
        // This number already has an account with Older123, so the first signUp sets a new
        // password on it.
        AppTestRunner.server().addAccount("13900139000", HmacSigner.getInstance().sign("Older123"));
        PreferenceHelper.getInstance().putBoolean("FIRST_LOGIN_FLAG", false);
        AppHost host = AppHost.launch();
        signUp(host, "13900139000", "Newer456");
        // The old password must now fail with the password error, and the sign-in screen stays.
        signInAgain(host, "13900139000", "Older123");
        assertEquals(LoginPlatformActivity.class, host.current().getClass());
        assertTrue(shows(host, R.string.yi_user_error_password));

        // A number with no account: the same flow creates it, and its password signs in to the
        // main screen.
        signUp(host, "13800138000", "Secret123");
        signInAgain(host, "13800138000", "Secret123");
        assertTrue(host.runUntil(() -> host.current() instanceof MainActivity, 15000));
    }

    /** The region's e-mail sign-up form, filled in with the image code it shows. */
    private static void signUpByEmail(Activity form, String email, String password) {
        // Asserted, not awaited, so callers must wait for loading to end before calling.
        assertTrue(form.findViewById(R.id.pbLoading).getVisibility() != android.view.View.VISIBLE);
        type(form, R.id.etEmail, email);
        type(form, R.id.etPassword, password);
        type(form, R.id.etConfirmPassword, password);
        // The server's record of the image code it showed lets the form pass its code check.
        type(form, R.id.etCode, AppTestRunner.server().shownValidationCode());
        form.findViewById(R.id.btnSignup).performClick();
    }

    /**
     * On the region's sign-in screen (after a sign-out): an e-mail that has an account gets the
     * app's message; a new one is made on the server, the activation screen shows, and it signs in.
     */
    @Test
    public void signUpByEmailRefusesAnExistingAccount() {
        AppHost host = AppHost.launchSignedIn("taken@example.com", "Secret123");
        // Uses ResetPasswordTest's sign-out to reach the region's sign-in screen from the
        // signed-in app.
        ResetPasswordTest.signOut(host);
        host.current().findViewById(R.id.tvSignUp).performClick();
        // Waits both for the register screen and for its loading to end.
        assertTrue(host.runUntil(() -> host.current() instanceof UserRegisterActivity
                && host.current().findViewById(R.id.pbLoading).getVisibility() != android.view.View.VISIBLE, 15000));
        Activity form = host.current();
        signUpByEmail(form, "taken@example.com", "Newer456");
        assertTrue(shows(host, R.string.yi_user_error_email_registered));

        // The form may load again after the refusal; waiting lets signUpByEmail's no-loading
        // assertion hold.
        assertTrue(host.runUntil(() -> form.findViewById(R.id.pbLoading).getVisibility() != android.view.View.VISIBLE, 15000));
        signUpByEmail(form, "fresh@example.com", "Newer456");
        // A new address reaches the activation screen, whose button leads to sign-in, where the
        // new account must reach the main screen.
        assertTrue(host.runUntil(() -> host.current() instanceof VerificationEmailActivity, 15000));
        host.current().findViewById(R.id.btnSignIn).performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof LoginPlatformInternationalActivity, 15000));
        Activity login = host.current();
        type(login, R.id.etEmail, "fresh@example.com");
        type(login, R.id.etPassword, "Newer456");
        login.findViewById(R.id.tvSignIn).performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof MainActivity, 15000));
    }
}
