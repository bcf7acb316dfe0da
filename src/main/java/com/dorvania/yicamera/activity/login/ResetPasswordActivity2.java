/*
 * Runs the second step of an email password reset. The user enters the code sent by email plus a
 * new password twice, and the activity sends them with the email passed in under LOGIN_EMAIL.
 * Input is checked locally before any request is made. A reply code of 20000 opens
 * ShowResultActivity with a success text and closes this screen; other codes become field errors
 * or a general message. Clicks on the password eye icons are reported to StatisticHelper.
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
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.http.CloudApiClient;
import com.dorvania.yicamera.http.JsonResponseHandler;
import com.dorvania.yicamera.util.ValidatorUtil;
import com.dorvania.yicamera.view.EdittextLayout;

import org.json.JSONObject;

public class ResetPasswordActivity2 extends SimpleBarRootActivity implements View.OnClickListener, EdittextLayout.OnPasswordEyeClickListener {
    private EdittextLayout etEmailCode;
    private EdittextLayout etPassword;
    private EdittextLayout etPassword2;
    private Button btnReset;

    /**
     * Email from the previous step. It is only shown in the description and sent with the request,
     * and is never edited here.
     */
    private String email;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.CameraConnectionTheme);
        super.onCreate(savedInstanceState);
        setTitle(getResources().getString(R.string.account_password_reset));
        setContentView(R.layout.activity_reset_password2);
        setBaseLineTitleBarColor(getResources().getColor(R.color.white));

        email = getIntent().getStringExtra("LOGIN_EMAIL");

        TextView tvEmailCodeDesc = (TextView) findViewById(R.id.tvEmailCodeDesc);
        tvEmailCodeDesc.setText(String.format(getString(R.string.account_regist_verificationCode), email));

        etEmailCode= (EdittextLayout) findViewById(R.id.etEmailCode);
        // The email code is capped at 32 characters, while both new-password fields use the
        // password_max_length resource.
        etEmailCode.getEdittext().setFilters(new InputFilter[]{new InputFilter.LengthFilter(32)});
        etPassword= (EdittextLayout) findViewById(R.id.etNewPassword1);
        etPassword.getEdittext().setFilters(new InputFilter[]{new InputFilter.LengthFilter(getResources().getInteger(R.integer.password_max_length))});
        etPassword2 = (EdittextLayout) findViewById(R.id.etNewPassword2);
        etPassword2.getEdittext().setFilters(new InputFilter[]{new InputFilter.LengthFilter(getResources().getInteger(R.integer.password_max_length))});
        // Both password fields report eye clicks to this activity's onPasswordEyeClicked.
        etPassword.setOnPasswordEyeClickListener(this);
        etPassword2.setOnPasswordEyeClickListener(this);

        etEmailCode.getEdittext().addTextChangedListener(textWatcher);
        etPassword.getEdittext().addTextChangedListener(textWatcher);
        etPassword2.getEdittext().addTextChangedListener(textWatcher);

        btnReset = (Button) findViewById(R.id.btnReset);
        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onReset();
            }
        });
        // Stays disabled until the watcher sees text in all three fields.
        btnReset.setEnabled(false);
    }



    /**
     * Checks the code, then password strength, then the match, stopping at the first failure. Only
     * a weak password is also reported to StatisticHelper. The passwords are not trimmed, so "abc
     * " and "abc" count as different.
     */
    private boolean checkValidation() {
        String emailCode = etEmailCode.getEdittext().getText().toString().trim();
        if (TextUtils.isEmpty(emailCode)) {
            etEmailCode.showError(getString(R.string.yi_user_error_code_input));
            return false;
        }
        String password1 = etPassword.getEdittext().getText().toString();
        if (!ValidatorUtil.isStrongPassword(password1)) {
            etPassword.showError(getString(R.string.yi_user_error_password_format));
            StatisticHelper.reportInternationalLogin(getApplication(), StatisticHelper.InternationalLoginEvent.INCORRECT_PASSWORD_FORMAT);
            return false;
        }
        String password2 = etPassword2.getEdittext().getText().toString();
        if (!password1.equals(password2)) {
            etPassword2.showError(getString(R.string.yi_user_error_password_not_match));
            return false;
        }
        return true;
    }

    private void onReset() {
        if (!checkValidation()) {
            return;
        }

        showLoading();

        // Only the email code is trimmed. The password is sent exactly as typed, the same text
        // checkValidation compared.
        String emailCode = etEmailCode.getEdittext().getText().toString().trim();
        final String pwd = etPassword.getEdittext().getText().toString();
        CloudApiClient client = new CloudApiClient(null, null);
        client.resetPasswordByEmailCode(email, pwd, emailCode, new JsonResponseHandler() {
            @Override
            public void onResult(int code, String responseString) {
                // A failed or non-JSON reply passes its code to handleError.
                dismissLoading();

                handleError(code);
            }

            @Override
            public void onJsonResult(int statusCode, JSONObject json) {
                dismissLoading();
                // A reply with no numeric code gives -1, which shows the general message.
                int code = json.optInt("code", -1);
                if (code == 20000) {
                    jumpToResultActivity();
                } else {
                    handleError(code);
                }
            }
        });
    }

    // Maps the server's error codes to field errors
    private void handleError(int errorCode) {
        // Here every error appears on the email code field or as a message without the number, and
        // nothing is refetched afterwards, unlike the first step.
        switch (errorCode) {
            case 20253:
                etEmailCode.showError(getString(R.string.yi_user_error_email_not_exist));
                break;
            case 40111:
                etEmailCode.showError(getString(R.string.yi_user_error_code));
                break;
            case 40112:
                etEmailCode.showError(getString(R.string.yi_user_security_code_expire));
                break;
            default:
                getHelper().showMessage(getString(R.string.yi_user_error_unknown));
        }
    }

    /**
     * Passes the success text under the text1 key to ShowResultActivity, and finish keeps this
     * screen off the back stack.
     */
    private void jumpToResultActivity() {
        Intent intent = new Intent();
        intent.putExtra("text1", getString(R.string.yi_user_reset_password_ok));
        intent.setClass(this, ShowResultActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Enables the reset button only when all three fields hold text. The text is untrimmed, so
     * spaces count.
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
            if (TextUtils.isEmpty(etEmailCode.getEdittext().getText().toString()) || TextUtils.isEmpty(etPassword.getEdittext().getText().toString()) || TextUtils.isEmpty(etPassword2.getEdittext().getText().toString())) {
                btnReset.setEnabled(false);
            } else {
                btnReset.setEnabled(true);
            }
        }
    };

    /**
     * Only reports the click as a reset-screen eye event.
     */
    @Override
    public void onPasswordEyeClicked() {
        StatisticHelper.reportPasswordEyeClick(getApplication(), StatisticHelper.PasswordEyeClickEvent.PASSWORD_EYE_RESET);
    }
}
