/*
 * Collects the verification code sent to a phone or email, plus a new password typed twice, and
 * submits them to reset the account password. onCreate reads the target address and channel from
 * the launching Intent, caps input lengths, and attaches one shared TextWatcher that gates the
 * submit button. Tapping the button runs checkValidation, then handInPassword sends the request
 * through CloudApiClient. Failures from both callbacks go to handleError, which maps server codes
 * to a field error or a generic message. On success the screen shows a message and finishes.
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
import com.dorvania.yicamera.region.RegionConfig;
import com.dorvania.yicamera.util.ValidatorUtil;
import com.dorvania.yicamera.view.EdittextLayout;

import org.json.JSONObject;

public class ResetPasswordSmsActivity2 extends SimpleBarRootActivity implements EdittextLayout.OnPasswordEyeClickListener {
    private String emailOrMobile;
    private boolean isChooseMobile;
    private Button btnHandIn;
    private EdittextLayout etPhoneCode;
    private EdittextLayout etNewPassword1;
    private EdittextLayout etNewPassword2;
    /**
     * Shared by all three fields, so any edit re-evaluates the whole form rather than only the
     * field that changed.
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
            // Checks the raw text without trimming, so a code of only spaces enables the button
            // here but is rejected later by checkValidation.
            if (!TextUtils.isEmpty(etPhoneCode.getEdittext().getText().toString())
                    && !TextUtils.isEmpty(etNewPassword1.getEdittext().getText().toString())
                    && !TextUtils.isEmpty(etNewPassword2.getEdittext().getText().toString())) {
                btnHandIn.setEnabled(true);
                btnHandIn.setBackgroundResource(R.drawable.shape_radius50_stroke_blue);
            } else {
                btnHandIn.setEnabled(false);
                btnHandIn.setBackgroundResource(R.drawable.btn_reset_passwd);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setNavigationIcon(R.drawable.icon_back);
        setContentView(R.layout.activity_reset_password_sms2);
        setTitleBarBackground(R.color.white);
        hideBaseLine(true);
        btnHandIn = (Button) findView(R.id.btnHandIn);
        etPhoneCode = (EdittextLayout) findView(R.id.etPhoneCode);
        etNewPassword1 = (EdittextLayout) findView(R.id.etNewPassword1);
        etNewPassword2 = (EdittextLayout) findView(R.id.etNewPassword2);
        TextView codePrompt = (TextView) findView(R.id.codePrompt);

        // The code field is capped at 32 characters, and both password fields share the
        // password_max_length resource, so the two entries have the same limit.
        etPhoneCode.getEdittext().setFilters(new InputFilter[]{new InputFilter.LengthFilter(32)});
        etNewPassword1.getEdittext().setFilters(new InputFilter[]{new InputFilter.LengthFilter(getResources().getInteger(R.integer.password_max_length))});
        etNewPassword2.getEdittext().setFilters(new InputFilter[]{new InputFilter.LengthFilter(getResources().getInteger(R.integer.password_max_length))});

        btnHandIn.setOnClickListener(this);
        etNewPassword1.setOnPasswordEyeClickListener(this);
        etNewPassword2.setOnPasswordEyeClickListener(this);
        etPhoneCode.getEdittext().addTextChangedListener(textWatcher);
        etNewPassword1.getEdittext().addTextChangedListener(textWatcher);
        etNewPassword2.getEdittext().addTextChangedListener(textWatcher);

        Intent intent = getIntent();
        // The key is matched exactly as spelled; without it emailOrMobile is null and is passed as
        // null to resetPassword.
        emailOrMobile = intent.getStringExtra("resetPasswrodEmail");
        // A missing extra defaults to the phone channel, which picks the phone prompt here and is
        // sent as the channel flag in resetPassword.
        isChooseMobile = intent.getBooleanExtra("resetPasswordIsPhone", true);
        codePrompt.setText(isChooseMobile ? String.format(getString(R.string.yi_user_phone_code_prompt), emailOrMobile)
                : String.format(getString(R.string.yi_user_email_code_prompt), emailOrMobile));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btnHandIn:
                handInPassword();
                break;
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure, so only one field shows an error:
     * empty code, then mismatched entries, then format, then strength in China only. For example,
     * entries "abc" and "abd" report only the mismatch, even if "abc" would also fail the format
     * check.
     */
    private boolean checkValidation() {
        if (TextUtils.isEmpty(etPhoneCode.getEdittext().getText().toString().trim())) {
            etPhoneCode.showError(getString(R.string.yi_user_error_code_input));
            return false;
        }

        String password1 = etNewPassword1.getEdittext().getText().toString();
        String password2 = etNewPassword2.getEdittext().getText().toString();

        if (!password1.equals(password2)) {
            etNewPassword2.showError(getString(R.string.yi_user_error_password_not_match));
            return false;
        }

        if (!ValidatorUtil.isStrongPassword(password1)) {
            etNewPassword1.showError(getString(R.string.yi_user_error_password_format));
            StatisticHelper.reportInternationalLogin(getApplication(), StatisticHelper.InternationalLoginEvent.INCORRECT_PASSWORD_FORMAT);
            return false;
        } else if (RegionConfig.isChinaCountry()) {
            // -1 marks a weak password
            if (ValidatorUtil.checkPasswordStrength(password1) == -1) {
                etNewPassword1.showError(getString(R.string.yi_user_password_weak));
                return false;
            }
        }
        return true;
    }

    private void handInPassword() {
        if (!checkValidation()) {
            return;
        }
        showLoading();
        // The code is trimmed before sending, matching the trimmed emptiness check, while the
        // password is sent exactly as typed.
        String code = etPhoneCode.getEdittext().getText().toString().trim();
        String password = etNewPassword1.getEdittext().getText().toString();
        new CloudApiClient(null, null).resetPassword(isChooseMobile, emailOrMobile, password, code, new JsonResponseHandler() {

            @Override
            public void onResult(int id, String errMsg) {
                // This callback carries only an id, which goes through the same mapping as JSON
                // error codes, so any id other than the three handled ones shows the generic
                // message.
                dismissLoading();
                handleError(id);
            }

            @Override
            public void onJsonResult(int state, JSONObject json) {
                dismissLoading();
                // A body without a code field yields -1, which falls into handleError's default
                // case.
                int errCode = json.optInt("code", -1);
                if (errCode == 20000) {
                    getHelper().showMessage(getString(R.string.reset_success));
                    // The screen closes only on code 20000; every other code keeps it open so the
                    // user can correct the field that handleError flags.
                    finish();
                } else {
                    handleError(errCode);
                }
            }
        });
    }

    private void handleError(int code) {
        // All three recognised codes, including the unknown-account one, are shown under the code
        // field, because this screen has no address field to flag.
        switch (code) {
            case 20253:
                etPhoneCode.showError(getString(R.string.yi_user_error_email_not_exist));
                break;
            case 40111:
                etPhoneCode.showError(getString(R.string.yi_user_error_code));
                break;
            case 40112:
                etPhoneCode.showError(getString(R.string.yi_user_security_code_expire));
                break;
            default:
                getHelper().showMessage(getString(R.string.yi_user_error_unknown));
                break;
        }
    }

    @Override
    public void onPasswordEyeClicked() {

    }
}
