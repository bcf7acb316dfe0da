/*
 * Signs in with a phone number or email and a password, then opens the welcome guide or the main
 * screen. One TextWatcher keeps the sign-in button enabled only while both fields are non-empty.
 * onUserLogin checks the account format and calls UserManager. On code 20000 it tests the
 * password's strength before leaving; other codes go to handleError. With an acceptable password
 * it starts the next screen and setConfig reports app and region details. A weak password shows a
 * dialog, and the user stays here unless they choose to change the password.
 */
package com.dorvania.yicamera.activity.login;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.MainActivity;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.dorvania.yicamera.activity.user.UserPasswordChangeActivity;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.http.AccountApi;
import com.dorvania.yicamera.http.JsonResponseHandler;
import com.dorvania.yicamera.http.api.ResultCallback;
import com.dorvania.yicamera.login.RegisterStepOneActivity;
import com.dorvania.yicamera.region.RegionConfig;
import com.dorvania.yicamera.util.ValidatorUtil;
import com.dorvania.yicamera.view.EdittextLayout;
import com.syvolin.base.ui.DialogButtonListener;
import com.syvolin.base.ui.SimpleDialogFragment;
import com.syvolin.base.util.PreferenceHelper;

import org.json.JSONObject;

public class LoginPlatformActivity extends SimpleBarRootActivity implements View.OnClickListener, EdittextLayout.OnPasswordEyeClickListener {
    private static final String TAG = "LoginPlatformActivity";
    private static final String YI_REGISTER_CLICK = "yi_register_click";
    private TextView btnSignin;
    private EdittextLayout etMobile;
    private EdittextLayout etPassword;
    private boolean isShowDialog;
    private TextView tvForgotPassword;
    private TextView tvSignup;
    /**
     * Shared by both fields, and afterTextChanged reads both. Editing either field therefore
     * rechecks the button; e.g. with an account and an empty password the button stays disabled.
     */
    private TextWatcher textWatcher = new TextWatcher() {


        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (TextUtils.isEmpty(etMobile.getEdittext().getText().toString())
                    || TextUtils.isEmpty(etPassword.getEdittext().getText().toString())) {
                btnSignin.setEnabled(false);
            } else
                btnSignin.setEnabled(true);
        }
    };

    /**
     * The trimmed account must pass the phone check or the email check. The password is only
     * tested for being empty and is not trimmed, so a password of spaces passes here.
     */
    private boolean checkValidation() {
        String account = etMobile.getEdittext().getText().toString().trim();
        Boolean isPhone = ValidatorUtil.isValidPhone(account);
        Boolean isEmail = ValidatorUtil.isValidEmail(account);
        if (!isPhone && !isEmail) {
            etMobile.showError(getString(R.string.yi_user_error_mobile_format));
            return false;
        } else if (TextUtils.isEmpty(etPassword.getEdittext().getText().toString())) {
            etPassword.showError(getString(R.string.yi_user_error_password_input));
            return false;
        } else
            return true;
    }

    /**
     * A strength result of -1 sets the USER_IS_WEEK_PASSWORD flag and offers the password change
     * screen, returning true. Any other result removes the flag and returns false.
     */
    private boolean checkWeekPassword(String psw) {
        if (ValidatorUtil.checkPasswordStrength(psw) == -1) {
            PreferenceHelper.getInstance().putBoolean("USER_IS_WEEK_PASSWORD", true);
            getHelper().showDialog(R.string.yi_user_password_week_prompt, R.string.cancel, R.string.yi_user_password_to_change, new DialogButtonListener() {
                @Override
                public void onPositiveClick(SimpleDialogFragment dialogFragment) {
                    toActivity(UserPasswordChangeActivity.class);
                }

                @Override
                public void onNegativeClick(SimpleDialogFragment dialogFragment) {
                }
            });
            return true;
        } else {
            PreferenceHelper.getInstance().remove("USER_IS_WEEK_PASSWORD");
            return false;
        }
    }

    /**
     * Maps server result codes to field errors: 20253 marks the account field, 20261 marks and
     * clears the password, 40110 marks the account as not activated. Any other code shows a
     * generic message.
     */
    private void handleError(int result) {
        switch (result) {
            case 20253:
                etMobile.showError(getString(R.string.yi_user_error_email_not_exist));
                return;
            case 20261:
                etPassword.showError(getString(R.string.yi_user_error_password));
                etPassword.getEdittext().setText("");
                return;
            case 40110:
                etMobile.showError(getString(R.string.yi_user_error_email_not_activated));
                return;
            default:
                getHelper().showMessage(getString(R.string.yi_user_error_unknown));
                return;
        }
    }

    private void initView() {
        this.etMobile = (EdittextLayout) findViewById(R.id.etMobile);
        this.etPassword = (EdittextLayout) findViewById(R.id.etPassword);
        this.tvSignup = (TextView) findViewById(R.id.tvSignup);
        this.btnSignin = (TextView) findViewById(R.id.btnSignin);
        this.tvForgotPassword = (TextView) findViewById(R.id.tvForgotPassword);
        this.etPassword.setOnPasswordEyeClickListener(this);
        this.tvSignup.setOnClickListener(this);
        this.tvForgotPassword.setOnClickListener(this);
        this.btnSignin.setOnClickListener(this);
        // Maximum input lengths for the account and the password come from integer resources.
        this.etMobile.getEdittext().setFilters(new InputFilter[]{new InputFilter.LengthFilter(getResources().getInteger(R.integer.email_max_length))});
        this.etPassword.getEdittext().setFilters(new InputFilter[]{new InputFilter.LengthFilter(getResources().getInteger(R.integer.password_max_length))});
        EditText etAccount = this.etMobile.getEdittext();
        etAccount.addTextChangedListener(this.textWatcher);
        this.etPassword.getEdittext().addTextChangedListener(this.textWatcher);
        // The button is disabled before the stored account is filled in. That setText runs the
        // watcher, and with an empty password the button stays disabled.
        this.btnSignin.setEnabled(false);
        etAccount.setText(PreferenceHelper.getInstance().getString("LAST_USER_ACCOUNT"));
        // Places the cursor after the prefilled account text.
        etAccount.setSelection(etAccount.getText().length());
    }

    private void onUserLogin() {
        if (checkValidation()) {
            // The account is trimmed to match checkValidation; the password is sent exactly as
            // typed.
            final String account = this.etMobile.getEdittext().getText().toString().trim();
            final String pwd = this.etPassword.getEdittext().getText().toString();
            showLoading();


            UserManager.getInstance().loginYiAccountByMobileOrEmail(account, pwd, new ResultCallback<Boolean>() {
                @Override
                public void onResult(int result, Boolean data) {
                    dismissLoading();
                    // 20000 is treated as success. startMainActivity finishes the activity, but
                    // setConfig still runs afterwards in the same callback.
                    if (result == 20000) {
                        if (!checkWeekPassword(pwd)) {
                            startMainActivity();
                            setConfig();
                            return;
                        }
                        return;
                    }
                    LoginPlatformActivity.this.handleError(result);
                }

                @Override
                public void onResult(int bizResult, Bundle args) {
                    dismissLoading();
                    LoginPlatformActivity.this.handleError(bizResult);
                }
            });
        }
    }

    /**
     * Reports app version, build flag, server, locale tag and stored city code for the logged-in
     * account. It skips the report when the version name cannot be read. The response is ignored.
     */
    private void setConfig() {
        String versionName = "";
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(versionName)) {
            return;
        }
        // The dogfood build flag is sent as the string 1 or 0.
        String build = RegionConfig.dogfoodBuild ? "1" : "0";
        String tag = PreferenceHelper.getInstance().getString("KEY_CITY_CODE", "");
        AccountApi accountApi = new AccountApi();
        accountApi.reportAppInfo(UserManager.getInstance().getUser().getUserAccount(), versionName, build, RegionConfig.getSelectedServer(), RegionConfig.resolveLocaleTag(), tag, new JsonResponseHandler() {
            @Override
            public void onJsonResult(int code, JSONObject object) {
            }

            @Override
            public void onResult(int code, String response) {
            }
        });
    }

    /**
     * Clears FIRST_LOGIN_AGREEMENT. FIRST_LOGIN_FLAG defaults to true, so the welcome guide opens
     * unless that flag has been stored as false. This activity is then finished.
     */
    private void startMainActivity() {
        getHelper().putBoolean("FIRST_LOGIN_AGREEMENT", false);
        if (getHelper().getBoolean("FIRST_LOGIN_FLAG", true)) {
            startActivity(new Intent(this, WelcomeGuideActivity.class));
        } else {
            startActivity(new Intent(this, MainActivity.class));
        }
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSignin:
                onUserLogin();
                return;
            case R.id.tvForgotPassword:
                toActivity(ResetPasswordSmsActivity.class);
                return;
            case R.id.tvSignup:
                Intent registYi = new Intent();
                registYi.setClass(this, RegisterStepOneActivity.class);
                // Registration is opened for result with request code 5002, and the click is
                // reported as a statistics event.
                startActivityForResult(registYi, 5002);
                StatisticHelper.reportEventResult(this, "RegisterYi", YI_REGISTER_CLICK);
                return;
            default:
                return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_platform);
        hideNavigationIcon(true);
        setBaseLineTitleBarColor(getResources().getColor(R.color.white));
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPasswordEyeClicked() {
        StatisticHelper.reportPasswordEyeClick(getApplication(), StatisticHelper.PasswordEyeClickEvent.PASSWORD_EYE_LOGIN);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A userPasswordError extra of -1 or missing means no alert. Any value of 0 or more shows
        // the logged-out alert, and isShowDialog limits it to once per activity instance.
        int userPassError = getIntent().getIntExtra("userPasswordError", -1);
        if (!this.isShowDialog && userPassError > -1) {
            this.isShowDialog = true;
            getHelper().showAlertDialog(getString(R.string.user_login_in_account_logout_msg), userPassError, 1, false, null);
        }
    }
}
