/*
 * Signs a user in with email and password and reports success to the caller through the activity
 * result. onCreate applies the theme and caps field lengths. It attaches a shared TextWatcher that
 * enables sign-in only when both fields have text, links to registration and password reset, and
 * pre-fills the last saved account. Sign-in runs checkValidation and then calls
 * UserManager.loginYiAccount. Both callbacks dismiss the loading view and send failures to
 * handleError, which flags the relevant field or shows a generic message. Navigation-icon and back
 * presses are reported to StatisticHelper.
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
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.http.api.ResultCallback;
import com.dorvania.yicamera.util.ValidatorUtil;
import com.dorvania.yicamera.view.EdittextLayout;
import com.syvolin.base.util.PreferenceHelper;
import com.syvolin.log.AntsLog;

public class UserLoginActivity extends SimpleBarRootActivity implements View.OnClickListener, EdittextLayout.OnPasswordEyeClickListener {
    private static final String TAG = UserLoginActivity.class.getSimpleName();
    public static final int REQUEST_CODE = 1010;

    private EdittextLayout etEmail;
    private EdittextLayout etPassword;
    private TextView tvSignup;
    private TextView tvForgotPassword;
    private Button btnSignin;

    /**
     * One watcher serves both fields and reads both on every change, so the button state reflects
     * the whole form.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Text is not trimmed here, so whitespace alone enables the button; checkValidation
            // trims the email and rejects it there.
            if (TextUtils.isEmpty(etEmail.getEdittext().getText().toString())
                    || TextUtils.isEmpty(etPassword.getEdittext().getText().toString())) {
                btnSignin.setEnabled(false);
            } else {
                btnSignin.setEnabled(true);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate and setContentView so that views are
        // inflated with it.
        setTheme(R.style.CameraConnectionTheme);
        super.onCreate(savedInstanceState);
        setNavigationIcon(R.drawable.icon_back);
        setContentView(R.layout.activity_user_login);
        setBaseLineTitleBarColor(getResources().getColor(R.color.windowBackground));
        etEmail = (EdittextLayout) findViewById(R.id.etEmail);
        etPassword = (EdittextLayout) findViewById(R.id.etPassword);
        tvSignup = (TextView) findViewById(R.id.tvSignup);
        tvForgotPassword = (TextView) findViewById(R.id.tvForgotPassword);
        btnSignin = (Button) findViewById(R.id.btnSignin);

        etEmail.getEdittext().setFilters(new InputFilter[]{new InputFilter.LengthFilter(getResources().getInteger(R.integer.email_max_length))});
        etPassword.getEdittext().setFilters(new InputFilter[]{new InputFilter.LengthFilter(getResources().getInteger(R.integer.password_max_length))});
        etPassword.setOnPasswordEyeClickListener(this);
        tvSignup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toActivity(UserRegisterActivity.class);
                StatisticHelper.reportInternationalLogin(getApplication(), StatisticHelper.InternationalLoginEvent.REGISTER);
            }
        });
        tvForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toActivity(ResetPasswordActivity.class);
                StatisticHelper.reportInternationalLogin(getApplication(), StatisticHelper.InternationalLoginEvent.FORGOT_PASSWORD);
            }
        });
        btnSignin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onUserLogin();
            }
        });
        EditText editText = etEmail.getEdittext();
        editText.addTextChangedListener(textWatcher);
        etPassword.getEdittext().addTextChangedListener(textWatcher);
        // Disabled before pre-filling; the setText below fires the watcher, which keeps the button
        // off because the password is still empty.
        btnSignin.setEnabled(false);
        // Pre-fills the last saved account and moves the cursor to its end so the user can keep
        // typing.
        editText.setText(PreferenceHelper.getInstance().getString("LAST_USER_ACCOUNT"));
        editText.setSelection(editText.getText().length());
    }

    @Override
    public void onPasswordEyeClicked() {
        StatisticHelper.reportPasswordEyeClick(getApplication(), StatisticHelper.PasswordEyeClickEvent.PASSWORD_EYE_LOGIN);
    }

    /**
     * Stops at the first failure, checking the email format before the password, so at most one
     * error is shown. Only the email is trimmed; the password is checked for emptiness as typed,
     * matching what onUserLogin sends.
     */
    private boolean checkValidation() {
        boolean ret = true;
        if (!ValidatorUtil.isValidEmail(etEmail.getEdittext().getText().toString().trim())) {
            etEmail.showError(getString(R.string.yi_user_error_email_format));
            return false;
        }

        if (TextUtils.isEmpty(etPassword.getEdittext().getText().toString())) {
            etPassword.showError(getString(R.string.yi_user_error_password_input));
            return false;
        }
        return ret;
    }

    private void onUserLogin() {
        if (!checkValidation()) {
            return;
        }
        final String email = etEmail.getEdittext().getText().toString().trim();
        String password = etPassword.getEdittext().getText().toString();

        showLoading();
        // Both callback overloads dismiss the loading view first, so it is cleared on success and
        // failure alike.
        UserManager.getInstance().loginYiAccount(email, password, new ResultCallback<Boolean>() {
            @Override
            public void onResult(int code, Bundle extra) {
                dismissLoading();
                handleError(code);
            }

            @Override
            public void onResult(int code, Boolean data) {
                dismissLoading();
                // Only code 20000 counts as success. RESULT_OK is set before finish so that a
                // caller that used startActivityForResult sees it; any other code leaves the
                // screen open.
                if (code == 20000) {
                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    handleError(code);
                }
            }
        });
    }

    private void handleError(int code) {
        // 20253 flags the email as unknown, 20261 the password as wrong, and 40110 the email as
        // not activated. Any other code, including a success code passed here, shows the generic
        // message, and the code is logged in every case.
        switch (code) {
            case 20253:
                etEmail.showError(getString(R.string.yi_user_error_email_not_exist));
                break;
            case 20261:
                etPassword.showError(getString(R.string.yi_user_error_password));
                break;
            case 40110:
                etEmail.showError(getString(R.string.yi_user_error_email_not_activated));
                break;
            default:
                getHelper().showMessage(getString(R.string.yi_user_error_unknown));
                break;
        }
        AntsLog.d(TAG, "Error code: " + code);
    }

    @Override
    public void onNavigationIconClick(View view) {
        super.onNavigationIconClick(view);
        StatisticHelper.reportInternationalLogin(getApplication(), StatisticHelper.InternationalLoginEvent.SYVOLIN_LOGIN_BACK);
    }

    @Override
    public void onBackPressed() {
        // The event is sent after super.onBackPressed, which starts finishing the activity; the
        // navigation icon sends the same event.
        super.onBackPressed();
        StatisticHelper.reportInternationalLogin(getApplication(), StatisticHelper.InternationalLoginEvent.SYVOLIN_LOGIN_BACK);
    }
}
