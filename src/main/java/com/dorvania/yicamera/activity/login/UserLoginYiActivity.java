/*
 * Sign-in screen where the user logs in with a mobile number or email and a password. A shared
 * TextWatcher keeps the login button enabled only while both fields have text. login() validates
 * the input, shows loading and calls AccountManager.login with an AccountLoginCallback.
 * handleLoginError turns error codes into a field error or a toast. The account field is prefilled
 * from the last saved account, and a result for request code 5002 ends the loading state and
 * closes the screen on success.
 */
package com.dorvania.yicamera.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.dorvania.yicamera.base.AccountManager;
import com.dorvania.yicamera.base.StatisticHelper;
import com.syvolin.base.util.PreferenceHelper;
import com.dorvania.yicamera.util.ValidateUtil;
import com.dorvania.yicamera.view.EdittextLayout;
import com.syvolin.log.AntsLog;

public class UserLoginYiActivity extends SimpleBarRootActivity implements View.OnClickListener, EdittextLayout.PasswordEyeClickListener {

    private static final String TAG = UserLoginActivity.class.getSimpleName();

    EdittextLayout accountLayout;
    EdittextLayout passwordLayout;

    Button loginButton;

    private TextView signupText;
    private TextView forgotPasswordText;

    /**
     * Both fields share this watcher, and it re-reads both fields on every change. The account is
     * trimmed, so text of only spaces counts as empty; the password is not trimmed.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String email = accountLayout.getEdittext().getText().toString().trim();
            String password = passwordLayout.getEdittext().getText().toString();
            boolean isEnabled = !(TextUtils.isEmpty(email) || TextUtils.isEmpty(password));
            loginButton.setEnabled(isEnabled);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that it applies when the views are created.
        setTheme(R.style.CameraConnectionTheme);
        super.onCreate(savedInstanceState);
        setNavigationIcon(R.drawable.ic_camera_connection_back);
        setContentView(R.layout.activity_user_login_with_yi);
        setBarBackgroundColor(getResources().getColor(R.color.windowBackground));

        accountLayout = (EdittextLayout) findViewById(R.id.etMobile);
        // Both fields get a maximum length from integer resources.
        accountLayout.getEdittext().setFilters(new InputFilter[]{new InputFilter.LengthFilter(getResources().getInteger(R.integer.email_max_length))});
        passwordLayout = (EdittextLayout) findViewById(R.id.etPassword);
        passwordLayout.getEdittext().setFilters(new InputFilter[]{new InputFilter.LengthFilter(getResources().getInteger(R.integer.password_max_length))});
        signupText = (TextView) findViewById(R.id.tvSignup);
        forgotPasswordText = (TextView) findViewById(R.id.tvForgotPassword);
        loginButton = (Button) findViewById(R.id.btnSignin);
        passwordLayout.setOnPasswordEyeClickListener(this);

        signupText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sign-up opens with whatever account text has been typed so far, trimmed.
                SignUpWithMobileActivity.launch(UserLoginYiActivity.this, accountLayout.getEdittext().getText().toString().trim());
            }
        });
        forgotPasswordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GetPasswordEmailActivity.launch(UserLoginYiActivity.this);
            }
        });
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        EditText emailText = accountLayout.getEdittext();
        emailText.addTextChangedListener(textWatcher);
        passwordLayout.getEdittext().addTextChangedListener(textWatcher);
        // Disabled at the start; the setText below fires the watcher, and because the password is
        // still empty the button stays disabled.
        loginButton.setEnabled(false);

        emailText.setText(PreferenceHelper.getInstance().getString("LAST_USER_ACCOUNT"));
        // Puts the cursor after the prefilled account.
        emailText.setSelection(emailText.getText().length());
    }

    @Override
    public void onNavigationIconClick(View view) {
        super.onNavigationIconClick(view);
        StatisticHelper.logEvent(getApplication(), StatisticHelper.InternationalLoginEvent.SYVOLIN_LOGIN_BACK);
    }

    /**
     * Nothing is sent unless validateInput passes; the loading shown here is left for the callback
     * to handle.
     */
    final void login() {
        if (validateInput()) {
            String account = accountLayout.getEdittext().getText().toString().trim();
            String password = passwordLayout.getEdittext().getText().toString();
            showLoading();
            AccountManager.getInstance().login(account, password, new AccountLoginCallback(this));
        }
    }

    /**
     * Three known codes each put a message on the account or password field; any other code gets a
     * generic toast. Every code is logged.
     */
    final void handleLoginError(int error) {
        switch (error) {
            case 20253:
                accountLayout.showError(getString(R.string.yi_user_error_email_not_exist));
                break;
            case 20261:
                passwordLayout.showError(getString(R.string.yi_user_error_password));
                break;
            case 40110:
                accountLayout.showError(getString(R.string.yi_user_error_email_not_activated));
                break;
            default:
                getHelper().showToast(getString(R.string.yi_user_error_unknown));
                break;
        }
        AntsLog.d(TAG, "Error code: " + error);
    }

    /**
     * The account must pass the mobile check or the email check before the password is looked at,
     * so only the first failing field shows an error.
     */
    private boolean validateInput() {
        boolean result = false;
        String account = accountLayout.getEdittext().getText().toString().trim();
        Boolean validMobile = ValidateUtil.isMobile(account);
        Boolean validEmail = ValidateUtil.isEmail(account);
        if (!validMobile && !validEmail) {
            accountLayout.showError(getString(R.string.yi_user_error_mobile_format));
        } else if (TextUtils.isEmpty(passwordLayout.getEdittext().getText().toString())) {
            passwordLayout.showError(getString(R.string.yi_user_error_password_input));
        } else {
            result = true;
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The back event is logged after the normal back handling, the same event as the
        // navigation icon.
        StatisticHelper.logEvent(getApplication(), StatisticHelper.InternationalLoginEvent.SYVOLIN_LOGIN_BACK);
    }

    @Override
    public void onPasswordEyeClick() {
        StatisticHelper.logEvent(getApplication(), StatisticHelper.PasswordEyeClickEvent.PASSWORD_EYE_LOGIN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AntsLog.d(TAG, "onActivityResult requestCode=" + requestCode);
        // Only request code 5002 is handled: loading is dismissed whatever the result, and the
        // screen finishes with RESULT_OK only if the child returned RESULT_OK.
        if (requestCode == 5002) {
            dismissLoading();
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK, new Intent());
                finish();
            }
        }
    }
}
