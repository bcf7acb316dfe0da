package com.dorvania.yicamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.dorvania.yicamera.activity.MainActivity;
import com.dorvania.yicamera.activity.user.ChangePasswordOKActivity;
import com.dorvania.yicamera.activity.user.UserDetailActivity;
import com.dorvania.yicamera.activity.user.UserNameChangeActivity;
import com.dorvania.yicamera.activity.user.UserPasswordChangeActivity;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.http.api.HttpClientFactory;
import com.dorvania.yicamera.region.RegionConfig;
import com.dorvania.yicamera.util.HmacSigner;
import com.dorvania.yicamera.view.EdittextLayout;
import com.dorvania.yicamera.view.LabelLayout;
import com.syvolin.base.util.PreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The account settings of the "Me" tab: the user's details, the name and the password. */
@RunWith(AppTestRunner.class)
public class AccountSettingsTest {

    @Before
    public void signedOut() {
        AppHost.signedOut();
        RegionConfig.selectCountry("US");
    }

    private static void type(Activity screen, int id, String text) {
        ((EdittextLayout) screen.findViewById(id)).getEdittext().setText(text);
    }

    private static String description(Activity screen, int row) {
        return ((TextView) ((LabelLayout) screen.findViewById(row)).getDescriptionView()).getText().toString();
    }

    private static boolean shows(AppHost host, int stringId) {
        return host.visibleTexts().contains(host.current().getString(stringId));
    }

    /** A restart (screens closed, memory and the local sign-in gone), then a sign-in on the fresh app. */
    private static AppHost restartAndSignIn(AppHost host, String account, String password) {
        while (host.current() != null) {
            host.back();
        }
        signedOutLocally();
        AppHost again = AppHost.launch();
        signIn(again, account, password);
        return again;
    }

    private static void signedOutLocally() {
        UserManager.getInstance().getUser().logout();
        UserManager.getInstance().setUser(null);
        HttpClientFactory.reset();
    }

    private static void signIn(AppHost host, String account, String password) {
        Activity login = host.current();
        type(login, R.id.etMobile, account);
        type(login, R.id.etPassword, password);
        login.findViewById(R.id.btnSignin).performClick();
    }

    /** Me, then the account's settings screen (the gear at the top of the tab). */
    private static void openAccount(AppHost host) {
        host.current().findViewById(R.id.rbMyTab).performClick();
        assertTrue(host.runUntil(() -> host.current().findViewById(R.id.ivSetting) != null, 15000));
        host.current().findViewById(R.id.ivSetting).performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof UserDetailActivity, 15000));
    }

    /**
     * The account screen shows the signed-in email; a new name is saved on the server: the account
     * screen shows it at once, and the Me tab shows it after a restart.
     */
    @Test
    public void detailsShownAndNewNameKeptAcrossARestart() {
        AppHost host = AppHost.launchSignedIn("keeper@example.com", "Secret123");
        // The account screen shows the user's details as the app has them when it opens: the Me
        // tab's fetch of the user's info brings them.
        host.current().findViewById(R.id.rbMyTab).performClick();
        assertTrue(host.runUntil(() -> "keeper@example.com".equals(UserManager.getInstance().getUser().getUserEmail()), 15000));
        openAccount(host);
        assertEquals("keeper@example.com", description(host.current(), R.id.llEmail));

        host.current().findViewById(R.id.llNickname).performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof UserNameChangeActivity, 15000));
        type(host.current(), R.id.tvNickname, "Garden Keeper");
        host.current().findViewById(R.id.btnSave).performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof UserDetailActivity
                && description(host.current(), R.id.llNickname).equals("Garden Keeper"), 15000));

        AppHost again = restartAndSignIn(host, "keeper@example.com", "Secret123");
        assertTrue(again.runUntil(() -> again.current() instanceof MainActivity, 15000));
        again.current().findViewById(R.id.rbMyTab).performClick();
        assertTrue(again.runUntil(() -> again.visibleTexts().contains("Garden Keeper"), 15000));
    }

    /**
     * A weak password at sign-in leads to the password change, which wants the old password: a
     * wrong one is refused; after the change the old password no longer signs in and the new one
     * does, after a restart.
     */
    @Test
    public void passwordChangeChecksTheOldPassword() {
        AppTestRunner.server().addAccount("weak@example.com", HmacSigner.getInstance().sign("password1"));
        PreferenceHelper.getInstance().putBoolean("FIRST_LOGIN_FLAG", false);
        AppHost host = AppHost.launch();
        signIn(host, "weak@example.com", "password1");
        assertTrue(host.runUntil(() -> host.dialogView(R.id.btnDialogRight) != null, 15000));
        host.dialogView(R.id.btnDialogRight).performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof UserPasswordChangeActivity, 15000));

        Activity change = host.current();
        type(change, R.id.etOldPassword, "password2");
        type(change, R.id.etNewPassword1, "Better456x");
        type(change, R.id.etNewPassword2, "Better456x");
        change.findViewById(R.id.btnSave).performClick();
        assertTrue(host.runUntil(() -> shows(host, R.string.account_err_password), 15000));

        type(change, R.id.etOldPassword, "password1");
        change.findViewById(R.id.btnSave).performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof ChangePasswordOKActivity, 15000));

        AppHost again = restartAndSignIn(host, "weak@example.com", "password1");
        assertTrue(again.runUntil(() -> shows(again, R.string.yi_user_error_password), 15000));
        signIn(again, "weak@example.com", "Better456x");
        assertTrue(again.runUntil(() -> again.current() instanceof MainActivity, 15000));
    }
}
