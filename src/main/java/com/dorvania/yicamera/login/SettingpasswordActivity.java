/*
 * Final step of the flow started in RegisterStepOneActivity. It takes the phone number and SMS
 * code from the launching intent, asks for the new password twice, and calls the reset endpoint.
 * checkValidation must pass before resetPassword runs. On success the user goes to
 * ModifyPasswordSuccessActivity, which signs them out. Every failure code, whether it arrives
 * through onResult or inside the JSON body, goes through handleError.
 */
package com.dorvania.yicamera.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.http.CloudApiClient;
import com.dorvania.yicamera.http.JsonResponseHandler;
import com.dorvania.yicamera.region.RegionConfig;
import com.dorvania.yicamera.util.ValidatorUtil;
import com.dorvania.yicamera.view.EdittextLayout;
import com.syvolin.log.AntsLog;

import org.json.JSONObject;

public class SettingpasswordActivity extends SimpleBarRootActivity {

    private EdittextLayout etPassword_new;
    private EdittextLayout etPassword;
    private TextView btnSignIn;
    private int type;
    /**
     * The SMS code from the previous step, sent unchanged in the reset request.
     */
    private String yzm;
    private String phoneNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_password);
        initView();
    }

    private void initView() {
        type = getIntent().getIntExtra("type", 0);
        String title = getResources().getString(R.string.system_setPIN);
        switch (type) {
            // Only type 2 changes the title; every other value keeps the set-PIN title.
            case 2:
                title = getResources().getString(R.string.account_password_reset);
                break;
        }
        setTitle(title);
        etPassword_new = (EdittextLayout) findView(R.id.etPassword_new);
        etPassword = (EdittextLayout) findView(R.id.etPassword);
        btnSignIn = (TextView) findView(R.id.btnSignIn);
        btnSignIn.setOnClickListener(this);
        // Either extra is null if the launching intent did not supply it.
        yzm = getIntent().getStringExtra("yzm");
        phoneNumber = getIntent().getStringExtra("phonenumber");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btnSignIn:
                if (!checkValidation()) {
                    return;
                }
                resetPassword();
                break;
        }
    }

    private boolean checkValidation() {
        String newPassword = etPassword_new.getEdittext().getText().toString();
        String repeatPassword = etPassword.getEdittext().getText().toString();
        // Order matters: a mismatch is reported on the repeat field first, only a matching pair is
        // checked for format, and the strength check runs only when RegionConfig reports China.
        if (!newPassword.equals(repeatPassword)) {
            etPassword.showError(getString(R.string.yi_user_error_password_not_match));
            return false;
        } else if (!ValidatorUtil.isStrongPassword(newPassword)) {
            etPassword_new.showError(getString(R.string.yi_user_error_password_format));
            // Of the three checks, only the format failure is reported to StatisticHelper.
            StatisticHelper.reportInternationalLogin(getApplication(), StatisticHelper.InternationalLoginEvent.INCORRECT_PASSWORD_FORMAT);
            return false;
        } else if (RegionConfig.isChinaCountry()) {
            if (ValidatorUtil.checkPasswordStrength(newPassword) == -1) {
                etPassword_new.showError(getString(R.string.yi_user_password_weak));
                return false;
            }
        }
        return true;
    }

    private void resetPassword() {
        showLoading();
        // The client is created with no user token or secret; the request carries only the phone
        // number, new password and code.
        CloudApiClient cloudApiClient = new CloudApiClient(null, null);
        // Sends the repeat field's text, which checkValidation has already required to equal the
        // new-password field.
        cloudApiClient.resetPassword(true, phoneNumber, etPassword.getEdittext().getText().toString(), yzm, new JsonResponseHandler() {
            @Override
            public void onResult(int code, String message) {
                dismissLoading();
                handleError(code);
            }

            @Override
            public void onJsonResult(int code, JSONObject object) {
                dismissLoading();
                int result_code = object.optInt("code", -1);
                // A missing or non-numeric "code" becomes -1 and goes to handleError's default
                // message.
                if (result_code == 20000) {
                    Intent intent = new Intent(SettingpasswordActivity.this, ModifyPasswordSuccessActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    handleError(result_code);
                }
            }
        });

    }

    private void handleError(int state) {
        AntsLog.e("===", "==" + state);
        switch (state) {
            // All three of these codes share the wrong-verification-code message.
            case 40114:
            case 40111:
            case 40120:
                getHelper().showMessage(getString(R.string.account_err_verifyCode));
                break;
            case 20253:
                getHelper().showMessage(getString(R.string.yi_user_error_email_not_exist));
                break;
            case 40112:
                getHelper().showMessage(getString(R.string.yi_user_security_code_expire));
                break;
            case 20264:
                // The SMS limit is the one case shown as a field error under the repeat-password
                // field rather than as a message.
                etPassword.showError(getString(R.string.account_phone_login_sms_limit));
                break;
            default:
                getHelper().showMessage(getString(R.string.yi_user_error_unknown));
                break;
        }

    }

}
