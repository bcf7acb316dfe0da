/*
 * Runs an email sign-up screen. Four input fields and an agreement toggle decide whether the
 * sign-up button is enabled, and a shared TextWatcher and the agreement's click handler both
 * recompute that state. The validation code image is loaded in two requests: refreshCode fetches
 * an id, then refreshCodeImg downloads the image bytes for that id. Submitting validates the
 * fields locally, then sends the entered values and the current validationCodeId to the cloud
 * client's register call. Success forwards the credentials to the verification screen, while every
 * error branch loads a fresh code image.
 */
package com.dorvania.yicamera.activity.login;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.http.CloudApiClient;
import com.dorvania.yicamera.http.JsonResponseHandler;
import com.dorvania.yicamera.http.api.HttpClientFactory;
import com.dorvania.yicamera.region.RegionConfig;
import com.dorvania.yicamera.util.CameraUtil;
import com.dorvania.yicamera.util.ValidatorUtil;
import com.dorvania.yicamera.view.EdittextLayout;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.Date;

import cz.msebera.android.httpclient.Header;
import org.json.JSONObject;

/**
 * Implements the password-eye listener so both password fields report eye taps through
 * onPasswordEyeClicked.
 */
public class UserRegisterActivity extends SimpleBarRootActivity implements EdittextLayout.OnPasswordEyeClickListener {

    private EdittextLayout etEmail, etPassword, etConfirmPassword, etCode;

    private ImageView ivCode;
    private ProgressBar pbLoading;
    private TextView btnSignup;
    private TextView tvAgreement;
    /**
     * Replaced each time refreshCode gets a JSON body, and empty if that body lacks the key. A
     * failed refresh keeps the previous id, which is null before the first success.
     */
    private String validationCodeId;
    /**
     * Captured only in onUserRegister so that jumpToResultActivity can forward the submitted
     * credentials.
     */
    private String email;
    private String password;
    /**
     * Set in onCreate and read in onDestroy to measure how long the screen was open.
     */
    private Date startDate;

    private TextView mTvHint;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate so it applies to the views inflated below.
        setTheme(R.style.CameraConnectionTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_register);

        setTitle(getResources().getString(R.string.account_regist_YI));
        setBaseLineTitleBarColor(getResources().getColor(R.color.white));

        mTvHint = findView(R.id.tv_hint);
        etEmail = findViewById(R.id.etEmail);
        etEmail.getEdittext().setFilters(new InputFilter[] { new InputFilter.LengthFilter(
                getResources().getInteger(R.integer.email_max_length)
        ) });

        etPassword = findViewById(R.id.etPassword);
        etConfirmPassword = findView(R.id.etConfirmPassword);
        etPassword.getEdittext().setFilters(new InputFilter[] { new InputFilter.LengthFilter(
                getResources().getInteger(R.integer.password_max_length)
        ) });
        etConfirmPassword.getEdittext().setFilters(new InputFilter[] { new InputFilter.LengthFilter(
                getResources().getInteger(R.integer.password_max_length)
        ) });

        etCode = findViewById(R.id.etCode);
        // Caps the code at 4 characters, matching the exact-length check in checkValidation.
        etCode.getEdittext().setFilters(new InputFilter[] { new InputFilter.LengthFilter(
                4
        ) });

        ivCode = findViewById(R.id.ivCode);
        pbLoading = findViewById(R.id.pbLoading);

        etPassword.setOnPasswordEyeClickListener(this);
        etConfirmPassword.setOnPasswordEyeClickListener(this);

        btnSignup = findViewById(R.id.btnSignup);
        // Stays disabled until afterTextChanged sees all four fields non-empty with the agreement
        // selected.
        btnSignup.setEnabled(false);
        btnSignup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onUserRegister();
            }
        });
        ivCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshCode();
            }
        });
        tvAgreement = findViewById(R.id.tvAgreement);
        // The agreement starts selected, so at first only filled fields are needed to enable
        // sign-up.
        tvAgreement.setSelected(true);
        // Makes the URL spans in the agreement text tappable.
        tvAgreement.setMovementMethod(LinkMovementMethod.getInstance());
        tvAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean preSelected = tvAgreement.isSelected();
                tvAgreement.setSelected(!preSelected);
                // The button changes only when every field has text; otherwise it is already
                // disabled. Example: all fields filled and agreement selected, a tap gives
                // preSelected true, so the button is disabled.
                if (!isEditTextEmpty()) {
                    btnSignup.setEnabled(!preSelected);
                }
            }
        });
        stripUnderlines(tvAgreement);
        etEmail.getEdittext().addTextChangedListener(textWatcher);
        etPassword.getEdittext().addTextChangedListener(textWatcher);
        etConfirmPassword.getEdittext().addTextChangedListener(textWatcher);
        etCode.getEdittext().addTextChangedListener(textWatcher);

        startDate = new Date();
        // Loads the first code image as soon as the screen opens.
        refreshCode();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Date endDate = new Date();
        // Reports the elapsed time in milliseconds.
        StatisticHelper.reportRegisterTime(getApplication(), endDate.getTime() - startDate.getTime());
        startDate = null;
    }

    private void jumpToResultActivity() {
        Intent intent = new Intent(this, VerificationEmailActivity.class);
        intent.putExtra("USER_EMAIL", email);
        intent.putExtra("USER_PASSWORD", password);
        startActivity(intent);
        // finish removes the form, so going back from the verification screen does not return to
        // it.
        finish();
    }

    private void onUserRegister() {
        // The loading indicator appears only after the local checks pass.
        if (!checkValidation()) return;
        showLoading();
        email = etEmail.getEdittext().getText().toString().trim();
        // Unlike email and code, the password is not trimmed, so surrounding spaces count as part
        // of it.
        password = etPassword.getEdittext().getText().toString();
        String code = etCode.getEdittext().getText().toString().trim();
        String locale = RegionConfig.resolveLocaleTag();
        CloudApiClient cloudApiClient = new CloudApiClient(null, null);
        HttpClientFactory.registerAppVersion(UserRegisterActivity.this);
        // Both callbacks clear the loading indicator. onResult hands its value straight to
        // handleError. onJsonResult treats server code 20000 as success, and a missing "code"
        // becomes -1, which takes handleError's default branch.
        cloudApiClient.registerUser(email, password, locale, code, validationCodeId, new JsonResponseHandler() {
            @Override
            public void onResult(int value, String errorMsg) {
                dismissLoading();
                handleError(value);
            }

            @Override
            public void onJsonResult(int value, JSONObject json) {
                dismissLoading();
                int code = json.optInt("code", -1);
                if (code == 20000) {
                    jumpToResultActivity();
                } else {
                    handleError(code);
                }
            }
        });
    }

    /**
     * Server codes 20254 and 50107 are shown under the email field, and 40120 under the code
     * field. Any other value shows a generic message. Every branch loads a new code image.
     */
    private void handleError(int value) {
        switch (value) {
            case 20254:
            case 50107:
                etEmail.showError(getString(R.string.yi_user_error_email_registered));
                refreshCode();
                break;
            case 40120:
                etCode.showError(getString(R.string.yi_user_error_code));
                refreshCode();
                break;
            default:
                getHelper().showMessage(getString(R.string.yi_user_error_unknown));
                refreshCode();
                break;
        }
    }

    private boolean checkValidation() {
        String emailEditable = etEmail.getEdittext().getText().toString().trim();
        // Besides ValidatorUtil's test, this rejects addresses containing "@." or "..", so
        // "a@.com" fails.
        boolean check = ValidatorUtil.isValidEmail(emailEditable) && emailEditable != null && !emailEditable.contains("@.") && !emailEditable.contains("..");
        if (!check) {
            etEmail.showError(getString(R.string.yi_user_error_email_format));
            return false;
        }
        String password = etPassword.getEdittext().getText().toString();
        String confirm_password = etConfirmPassword.getEdittext().getText().toString();

        // A weak password also turns the hint banner orange, to point at the password rules.
        boolean check2 = ValidatorUtil.isStrongPassword(password);
        if (!check2) {
            etPassword.showError(getString(R.string.yi_user_error_password_format));
            //统计
            StatisticHelper.reportInternationalLogin(getApplication(), StatisticHelper.InternationalLoginEvent.INCORRECT_PASSWORD_FORMAT);
            mTvHint.setBackgroundResource(R.drawable.shape_radius5_color_orange);
            mTvHint.setTextColor(Color.argb(0xFF, 0xFF, 0x79, 0x6D));
            return false;
        }
        // An exact comparison, so the confirmation must match character for character.
        if (!password.equals(confirm_password)) {
            etConfirmPassword.showError(getString(R.string.yi_user_error_password_not_match));
            return false;
        }

        String code = etCode.getEdittext().getText().toString().trim();
        // Checked after trimming, so exactly four characters besides surrounding spaces are
        // required.
        if (code.length() != 4) {
            etCode.showError(getString(R.string.yi_user_error_code_input));
            return false;
        }
        return true;
    }

    private void refreshCode() {
        // The spinner stays visible through both requests and is hidden only by a failure path or
        // once the image request finishes.
        pbLoading.setVisibility(View.VISIBLE);
        CloudApiClient cloudApiClient = new CloudApiClient(null, null);
        cloudApiClient.getValidationCodeId(new JsonResponseHandler() {

            @Override
            public void onResult(int value, String errorMsg) {
                pbLoading.setVisibility(View.INVISIBLE);
                ivCode.setImageResource(R.drawable.ic_code_error);
                etCode.getEdittext().setText("");
            }

            @Override
            public void onJsonResult(int value, JSONObject json) {
                // A null body is handled like a failed request: error image and cleared input.
                if (json != null) {
                    validationCodeId = json.optString("validationCodeId");
                    refreshCodeImg(validationCodeId);
                } else {
                    pbLoading.setVisibility(View.INVISIBLE);
                    ivCode.setImageResource(R.drawable.ic_code_error);
                    etCode.getEdittext().setText("");
                }
            }
        });
    }

    private void refreshCodeImg(String validationCodeId) {
        CloudApiClient cloudApiClient = new CloudApiClient(null, null);
        cloudApiClient.getValidationCodeById(validationCodeId, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                pbLoading.setVisibility(View.INVISIBLE);
                // Bytes that cannot be decoded into a drawable show the error image instead.
                Drawable codeDrawable = CameraUtil.decodeDrawable(getResources(), bytes);
                if (codeDrawable != null) {
                    ivCode.setImageDrawable(codeDrawable);
                } else {
                    ivCode.setImageResource(R.drawable.ic_code_error);
                }
                // The input is cleared whenever a new image or an error appears, so an answer
                // typed for the old image is not sent with the new id.
                etCode.getEdittext().setText("");
            }

            @Override
            public void onFailure(int statusCode, Header[] header, byte[] bytes, Throwable throwable) {
                pbLoading.setVisibility(View.INVISIBLE);
                ivCode.setImageResource(R.drawable.ic_code_error);
                etCode.getEdittext().setText("");
            }
        });
    }

    /**
     * Swaps each URLSpan for one that draws without an underline, keeping the same URL and range.
     * Text that is not Spannable is left unchanged.
     */
    private void stripUnderlines(TextView textView) {
        if (textView == null) return;
        if (!(textView.getText() instanceof Spannable)) return;

        Spannable s = (Spannable) textView.getText();
        URLSpan[] spans = s.getSpans(0, s.length(), URLSpan.class);
        for (URLSpan span : spans) {
            int start = s.getSpanStart(span);
            int end = s.getSpanEnd(span);
            s.removeSpan(span);
            span = new URLSpanNoUnderline(span.getURL());
            // Flag 0 re-attaches the span over its original start and end.
            s.setSpan(span, start, end, 0);
        }
        // Sets the modified Spannable back on the view so it shows the new spans.
        textView.setText(s);
    }

    private class URLSpanNoUnderline extends URLSpan {
        public URLSpanNoUnderline(String url) {
            super(url);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // The superclass applies the link colour and underline, and the underline is then
            // turned off.
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }
    }

    /**
     * True if any field is empty. The text is not trimmed, so a field holding only spaces counts
     * as filled.
     */
    private boolean isEditTextEmpty() {
        return TextUtils.isEmpty(etEmail.getEdittext().getText().toString())
                || TextUtils.isEmpty(etPassword.getEdittext().getText().toString())
                || TextUtils.isEmpty(etConfirmPassword.getEdittext().getText().toString())
                || TextUtils.isEmpty(etCode.getEdittext().getText().toString());
    }

    /**
     * One watcher is shared by all four fields, so a change in any of them re-evaluates the
     * button.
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
            // The button is enabled only when every field has text and the agreement is selected.
            if ((isEditTextEmpty()) || !tvAgreement.isSelected()) {
                btnSignup.setEnabled(false);
            } else {
                btnSignup.setEnabled(true);
            }
        }
    };

    @Override
    public void onPasswordEyeClicked() {
        // Records that the eye toggle was tapped on the registration screen, whichever password
        // field it came from.
        StatisticHelper.reportPasswordEyeClick(getApplication(), StatisticHelper.PasswordEyeClickEvent.PASSWORD_EYE_REGISTER);
    }
}
