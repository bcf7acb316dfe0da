/*
 * Runs the first step of a password reset where the account is a phone number or an email, chosen
 * by isChooseMobile, which starts true. An image code is fetched at start and after each failed
 * request. The account, the code and the flag go to requestResetPassword. A reply code of 20000
 * opens ResetPasswordSmsActivity2 with the account and the flag, while other codes become field
 * errors or a general error. Clicks arrive through onClick, which dispatches on the view id.
 */
package com.dorvania.yicamera.activity.login;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.dorvania.yicamera.http.CloudApiClient;
import com.dorvania.yicamera.http.JsonResponseHandler;
import com.dorvania.yicamera.util.CameraUtil;
import com.dorvania.yicamera.util.ValidatorUtil;
import com.dorvania.yicamera.view.EdittextLayout;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import org.json.JSONObject;

public class ResetPasswordSmsActivity extends SimpleBarRootActivity {
    private EdittextLayout etEmail;
    private EdittextLayout etCode;
    private TextView resetPasswordPhone;
    private ImageView ivCode;
    private Button btnNext;
    private ProgressBar pbLoading;

    /**
     * True when the account is a phone number. It selects the validator and the request type, and
     * is the flag passed to the next step.
     */
    private boolean isChooseMobile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setNavigationIcon(R.drawable.icon_back);
        setContentView(R.layout.activity_reset_password_sms);
        setTitleBarBackground(R.color.white);
        hideBaseLine(true);
        initView();
    }

    private void initView() {
        // Binds the views, attaches the shared watcher, and routes clicks to this activity. It
        // then preselects the phone option, so the first validation uses the phone check, and
        // fetches the first code image.
        ivCode = (ImageView) findView(R.id.ivCode);
        etCode = (EdittextLayout) findView(R.id.etCode);
        btnNext = (Button) findView(R.id.btnNext);
        pbLoading = (ProgressBar) findView(R.id.pbLoading);
        etEmail = (EdittextLayout) findView(R.id.etEmail);
        etEmail.getEdittext().setFilters(new InputFilter[]{new InputFilter.LengthFilter(getResources().getInteger(R.integer.email_max_length))});
        resetPasswordPhone = (TextView) findView(R.id.resetPasswordPhone);

        etCode.getEdittext().addTextChangedListener(textWatcher);
        etEmail.getEdittext().addTextChangedListener(textWatcher);
        ivCode.setOnClickListener(this);
        resetPasswordPhone.setOnClickListener(this);
        btnNext.setOnClickListener(this);

        // 重置手机号码选中状态
        resetPasswordPhone.setSelected(true);
        isChooseMobile = true;
        refreshCode();

    }

    @Override
    public void onClick(View v) {
        // super.onClick runs first so the base activity still sees every click. Only the three ids
        // below are handled here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ivCode:
                refreshCode();
                break;
            case R.id.btnNext:
                uploadEmailOrNumber();
                break;
            case R.id.resetPasswordPhone:
                // Choosing phone clears the account field and swaps its hint, so no email text is
                // left under the phone check.
                isChooseMobile = true;
                resetPasswordPhone.setSelected(true);
                etEmail.getEdittext().setText("");
                etEmail.getEdittext().setHint(R.string.yi_user_banding_phone);
                break;
        }
    }

    /**
     * Returns null when the text passes the validator for the selected type. Both kinds of failure
     * return the same format message.
     */
    private String checkEmailOrNumber(String numberOrEmail) {
        if (isChooseMobile) {
            if (!ValidatorUtil.isValidPhone(numberOrEmail)) {
                return getString(R.string.yi_user_error_email_format);
            }
        } else {
            if (!ValidatorUtil.isValidEmail(numberOrEmail)) {
                return getString(R.string.yi_user_error_email_format);
            }
        }

        return null;
    }

    /**
     * Checks the account, then the code, stopping at the first failure. The code must be exactly
     * four characters after trimming.
     */
    private boolean checkValidation() {
        String email = etEmail.getEdittext().getText().toString().trim();
        String errorEmail = checkEmailOrNumber(email);
        if (errorEmail != null) {
            etEmail.showError(errorEmail);
            return false;
        }
        String code = etCode.getEdittext().getText().toString().trim();
        if (code.length() != 4) {
            etCode.showError(getString(R.string.yi_user_error_code));
            return false;
        }
        return true;
    }

    private void uploadEmailOrNumber() {
        if (!checkValidation()) {
            return;
        }

        showLoading();

        // account is final so the success callback can hand it to the next screen.
        final String account = etEmail.getEdittext().getText().toString().trim();
        String code = etCode.getEdittext().getText().toString().trim();

        CloudApiClient client = new CloudApiClient(null, null);
        // The flag tells the client whether account holds a phone number or an email.
        client.requestResetPassword(isChooseMobile, account, code, new JsonResponseHandler() {
            @Override
            public void onResult(int code, String responseString) {
                // For a failed or non-JSON reply, handleError shows the code and fetches a new
                // image.
                dismissLoading();

                handleError(code);
            }

            @Override
            public void onJsonResult(int statusCode, JSONObject json) {
                dismissLoading();
                // A missing code gives -1, which is shown through the default case.
                int code = json.optInt("code", -1);
                if (code == 20000) {
                    Intent intent = new Intent(ResetPasswordSmsActivity.this, ResetPasswordSmsActivity2.class);
                    // The account goes under resetPasswrodEmail even when it is a phone number,
                    // and the flag goes under resetPasswordIsPhone.
                    intent.putExtra("resetPasswrodEmail", account);
                    intent.putExtra("resetPasswordIsPhone", isChooseMobile);
                    startActivity(intent);
                    finish();
                } else {
                    handleError(code);
                }
            }
        });
    }

    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Besides enabling or disabling the button, this swaps its background between the
            // inactive and active drawables, so the two always change together.
            if (TextUtils.isEmpty(etEmail.getEdittext().getText().toString()) || TextUtils.isEmpty(etCode.getEdittext().getText().toString())) {
                btnNext.setEnabled(false);
                btnNext.setBackgroundResource(R.drawable.btn_reset_passwd);
            } else {
                btnNext.setEnabled(true);
                btnNext.setBackgroundResource(R.drawable.shape_radius50_stroke_blue);
            }
        }
    };


    // Maps the server's error codes to field errors, then fetches a new validation code
    private void handleError(int errorCode) {
        // 20253 and 40110 mark the account field and 40120 marks the code field. Any other code,
        // including -1, shows the generic text with the number appended.
        switch (errorCode) {
            case 20253:
                etEmail.showError(getString(R.string.yi_user_error_email_not_exist));
                break;
            case 40110:
                etEmail.showError(getString(R.string.yi_user_error_email_not_activated));
                break;
            case 40120:
                etCode.showError(getString(R.string.yi_user_error_code));
                break;
            default:
                getHelper().showMessage(getString(R.string.yi_user_error_unknown) + errorCode);
        }
        // Each failure fetches a new image, and every outcome of that fetch clears the typed code.
        refreshCode();
    }


    /**
     * A single request returns the image bytes directly, so there is no code id to store, unlike
     * the email flow. On success the bytes are decoded, with the error image as the fallback when
     * decoding returns null. Both outcomes hide the spinner and clear the code field.
     */
    private void refreshCode() {
        pbLoading.setVisibility(View.VISIBLE);
        CloudApiClient client = new CloudApiClient(null, null);
        client.getValidationCode(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                pbLoading.setVisibility(View.INVISIBLE);
                Drawable drawable = CameraUtil.decodeDrawable(getResources(), bytes);
                if (drawable != null) {
                    ivCode.setImageDrawable(drawable);
                } else {
                    ivCode.setImageResource(R.drawable.ic_code_error);
                }
                etCode.getEdittext().setText("");
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                pbLoading.setVisibility(View.INVISIBLE);
                ivCode.setImageResource(R.drawable.ic_code_error);
                etCode.getEdittext().setText("");
            }
        });
    }

}
