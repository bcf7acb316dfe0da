package com.dorvania.yicamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvania.yicamera.activity.MainActivity;
import com.dorvania.yicamera.activity.login.LoginActivity;
import com.dorvania.yicamera.activity.login.LoginPlatformTaiwanActivity;
import com.dorvania.yicamera.activity.login.UserLoginActivity;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.login.AccountLoginActivity;
import com.dorvania.yicamera.login.BindingPhoneSingleActivity;
import com.dorvania.yicamera.login.FindPassWordOneStepActivity;
import com.dorvania.yicamera.login.FindPassWordTwoStepActivity;
import com.dorvania.yicamera.login.IdentifyingLoginActivity;
import com.dorvania.yicamera.login.ModifyPasswordSuccessActivity;
import com.dorvania.yicamera.login.SettingpasswordActivity;
import com.dorvania.yicamera.login.WXBingPhoneActivity;
import com.dorvania.yicamera.login.WXBingPhoneSMSCodeActivity;
import com.dorvania.yicamera.util.ClickFilter;
import com.dorvania.yicamera.util.HmacSigner;
import com.dorvania.yicamera.view.EdittextLayout;
import com.syvolin.base.util.PreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.PlatformDb;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * The other sign-in screens, each started from its manifest entry as Android starts it (nothing in
 * the running app opens them): sign-in by SMS code, the two-step forgotten password, a WeChat
 * identity bound to a phone number, binding a phone number, the Taiwan screen's Facebook sign-in
 * and the older password screens.
 */
@RunWith(AppTestRunner.class)
public class AccountScreensTest {

    @Before
    public void signedOut() throws ReflectiveOperationException {
        AppHost.signedOut();
        PreferenceHelper.getInstance().putBoolean("FIRST_LOGIN_FLAG", false);
        // A fresh start of the app: its double-tap filter has seen no tap yet (the one it kept is
        // an earlier test's, on that test's clock).
        Field last = ClickFilter.class.getDeclaredField("lastAllowedTime");
        last.setAccessible(true);
        last.setLong(null, 0L);
    }

    /** The app is started, then the screen from its manifest entry. */
    private static AppHost open(Class<? extends Activity> screen, Intent extras) {
        AppHost host = AppHost.launch();
        Intent intent = (extras == null ? new Intent() : extras)
                .setClass(RuntimeEnvironment.getApplication(), screen).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        RuntimeEnvironment.getApplication().startActivity(intent);
        host.await(() -> screen.isInstance(host.current()), 15000);
        return host;
    }

    private static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    private static void typeIn(Activity screen, int id, String text) {
        ((EdittextLayout) screen.findViewById(id)).getEdittext().setText(text);
    }

    /** A tap, a second after the last one (the screens drop a quicker second tap). */
    private static void tap(AppHost host, int id) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        host.current().findViewById(id).performClick();
    }

    private static boolean toasted(AppHost host, String text) {
        return host.runUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), 15000);
    }

    private static boolean shows(AppHost host, int stringId) {
        return host.runUntil(() -> host.visibleTexts().contains(host.current().getString(stringId)), 15000);
    }

    private static String wrong(String code) {
        return code.equals("000000") ? "111111" : "000000";
    }

    /**
     * The phone-number screen refuses a number of the wrong form and leads to the code sign-in; a
     * wrong SMS code is refused there and the right one signs a new number up and in.
     */
    @Test
    public void signInWithAnSmsCode() {
        AppHost host = open(IdentifyingLoginActivity.class, null);
        assertFalse(host.current().findViewById(R.id.tv_next).isEnabled());
        type(host.current(), R.id.et_account, "12345");
        tap(host, R.id.tv_next);
        assertTrue(toasted(host, host.current().getString(R.string.yi_user_error_mobile_format)));

        tap(host, R.id.tv_sms_login);
        host.await(() -> host.current() instanceof AccountLoginActivity, 15000);
        Activity login = host.current();
        typeIn(login, R.id.etEmail, "13911112222");
        tap(host, R.id.tvSendVerifyCode);
        host.await(() -> AppTestRunner.server().sentCode("13911112222") != null, 15000);
        String code = AppTestRunner.server().sentCode("13911112222");
        typeIn(login, R.id.etPassword, wrong(code));
        tap(host, R.id.btnSignIn);
        assertTrue(shows(host, R.string.account_err_verifyCode));

        typeIn(login, R.id.etPassword, code);
        tap(host, R.id.btnSignIn);
        host.await(() -> host.current() instanceof MainActivity, 15000);
        assertEquals("13911112222", UserManager.getInstance().getUser().getUserMobile());
    }

    /**
     * Forgotten password in two steps: the number, then the SMS code with the new password; a wrong
     * code is refused, the right one sets the password on the server.
     */
    @Test
    public void resetThePasswordInTwoSteps() {
        AppTestRunner.server().addAccount("13922223333", HmacSigner.getInstance().sign("Secret123"));
        AppHost host = open(FindPassWordOneStepActivity.class, null);
        type(host.current(), R.id.et_account, "1392222");
        tap(host, R.id.tv_next);
        assertTrue(toasted(host, host.current().getString(R.string.yi_user_error_mobile_format)));
        type(host.current(), R.id.et_account, "13922223333");
        tap(host, R.id.tv_next);
        host.await(() -> host.current() instanceof FindPassWordTwoStepActivity
                && AppTestRunner.server().sentCode("13922223333") != null, 15000);
        assertTrue(host.visibleTexts().contains("139****3333"));
        String code = AppTestRunner.server().sentCode("13922223333");

        type(host.current(), R.id.et_code, wrong(code));
        tap(host, R.id.tv_next);
        host.await(() -> host.current() instanceof SettingpasswordActivity, 15000);
        typeIn(host.current(), R.id.etPassword_new, "NewPass456");
        typeIn(host.current(), R.id.etPassword, "NewPass456");
        tap(host, R.id.btnSignIn);
        assertTrue(toasted(host, host.current().getString(R.string.account_err_verifyCode)));

        host.back();
        host.await(() -> host.current() instanceof FindPassWordTwoStepActivity, 15000);
        type(host.current(), R.id.et_code, code);
        tap(host, R.id.tv_next);
        host.await(() -> host.current() instanceof SettingpasswordActivity, 15000);
        typeIn(host.current(), R.id.etPassword_new, "NewPass456");
        typeIn(host.current(), R.id.etPassword, "NewPass456");
        tap(host, R.id.btnSignIn);
        host.await(() -> host.current() instanceof ModifyPasswordSuccessActivity, 15000);
        assertTrue(AppTestRunner.server().accountDevicesApi.hasPassword("13922223333", HmacSigner.getInstance().sign("NewPass456")));
    }

    /**
     * A WeChat identity with no phone number can't skip; bound to a number by its SMS code (a wrong
     * code refused) it signs in. Signed in, another number is bound to the account, one that an
     * account already has being refused.
     */
    @Test
    public void bindAPhoneNumberAfterAWeChatSignIn() {
        AppTestRunner.server().addAccount("13933334444", "x");
        AppHost host = open(WXBingPhoneActivity.class, new Intent().putExtra("auth_refresh_token", "wx-refresh-1"));
        tap(host, R.id.jump);
        assertTrue(toasted(host, "微信登录未绑定手机号请绑定手机号后登录"));

        type(host.current(), R.id.et_account, "13944445555");
        tap(host, R.id.tv_next);
        host.await(() -> host.current() instanceof WXBingPhoneSMSCodeActivity, 15000);
        String code = AppTestRunner.server().sentCode("13944445555");
        type(host.current(), R.id.et_code, wrong(code));
        tap(host, R.id.tv_next);
        assertTrue(toasted(host, host.current().getString(R.string.account_err_verifyCode)));
        type(host.current(), R.id.et_code, code);
        tap(host, R.id.tv_next);
        host.await(() -> host.current() instanceof MainActivity, 15000);
        assertTrue(UserManager.getInstance().getUser().isLogin());

        RuntimeEnvironment.getApplication().startActivity(new Intent(RuntimeEnvironment.getApplication(),
                BindingPhoneSingleActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        host.await(() -> host.current() instanceof BindingPhoneSingleActivity, 15000);
        Activity bind = host.current();
        typeIn(bind, R.id.etEmail, "13933334444");
        tap(host, R.id.tvSendVerifyCode);
        host.await(() -> AppTestRunner.server().sentCode("13933334444") != null, 15000);
        typeIn(bind, R.id.etPassword, AppTestRunner.server().sentCode("13933334444"));
        tap(host, R.id.btnSignIn);
        assertTrue(toasted(host, "手机号码已存在"));

        typeIn(bind, R.id.etEmail, "13955556666");
        tap(host, R.id.tvSendVerifyCode);
        host.await(() -> AppTestRunner.server().sentCode("13955556666") != null, 15000);
        typeIn(bind, R.id.etPassword, AppTestRunner.server().sentCode("13955556666"));
        tap(host, R.id.btnSignIn);
        assertTrue(toasted(host, "绑定手机号成功"));
        host.await(() -> host.current() instanceof MainActivity, 15000);
        assertEquals("13955556666", AppTestRunner.server().accountDevicesApi.mobileOf("13944445555"));
    }

    /** The Taiwan screen: Facebook after the agreement signs in with the identity Facebook gives. */
    @Test
    public void taiwanScreenSignsInWithFacebook() {
        cn.sharesdk.framework.ShareSDK.setAnswer(Facebook.NAME,
                new PlatformDb("2000002", "Mei Lin", "", "fb-token-2", "", 3600));
        AppHost host = open(LoginPlatformTaiwanActivity.class, null);
        tap(host, R.id.facebookLogin);
        host.await(() -> host.dialogView(R.id.btnDialogRight) != null, 15000);
        host.dialogView(R.id.btnDialogRight).performClick();
        host.await(() -> host.current() instanceof MainActivity, 15000);
        assertEquals("Mei Lin", UserManager.getInstance().getUser().getUserNickName());
    }

    /**
     * The older password screens: the e-mail screen refuses an address of the wrong form; the plain
     * screen asks for both fields, refuses a wrong password and signs in with the right one.
     */
    @Test
    public void olderPasswordScreensSignIn() {
        AppTestRunner.server().addAccount("older@example.com", HmacSigner.getInstance().sign("Secret123"));
        AppHost host = open(UserLoginActivity.class, null);
        typeIn(host.current(), R.id.etEmail, "older.example.com");
        typeIn(host.current(), R.id.etPassword, "Secret123");
        tap(host, R.id.btnSignin);
        assertTrue(shows(host, R.string.yi_user_error_email_format));
        host.back();

        RuntimeEnvironment.getApplication().startActivity(new Intent(RuntimeEnvironment.getApplication(),
                LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        host.await(() -> host.current() instanceof LoginActivity, 15000);
        Activity login = host.current();
        tap(host, R.id.loginButton);
        assertTrue(toasted(host, login.getString(R.string.please_input_username_and_password)));
        type(login, R.id.login_username, "older@example.com");
        ((EditText) login.findViewById(R.id.login_password)).setText("Wrong999");
        tap(host, R.id.loginButton);
        assertTrue(toasted(host, login.getString(R.string.password_is_invaild)));
        ((EditText) login.findViewById(R.id.login_password)).setText("Secret123");
        tap(host, R.id.loginButton);
        host.await(() -> host.current() instanceof MainActivity, 15000);
        assertEquals("older@example.com", PreferenceHelper.getInstance().getString("LAST_USER_NAME"));
    }
}
