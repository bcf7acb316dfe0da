/*
 * Runs the first step of sign-up, password reset or forgotten password, chosen by the int extra
 * "type", which also picks the title. The user enters a phone number, prefilled from the current
 * user, and requests an SMS code; that starts a 60-second CountDownTimer guarding the send button.
 * One TextWatcher on both fields caps the phone at 11 characters and enables the next button once
 * both fields hold text. The next button passes type, the code (extra "yzm") and the phone (extra
 * "phonenumber") to SettingpasswordActivity without checking the code here.
 */
package com.dorvania.yicamera.login;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvania.yicamera.R;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.http.CloudApiClient;
import com.dorvania.yicamera.http.JsonResponseHandler;
import com.dorvania.yicamera.util.ValidatorUtil;
import com.dorvania.yicamera.view.EdittextLayout;
import com.syvolin.log.AntsLog;

import org.json.JSONObject;

public class RegisterStepOneActivity extends SimpleBarRootActivity {
    private final String TAG = RegisterStepOneActivity.class
            .getSimpleName();
    private EdittextLayout etEmail, etPassword;
    private TextView tvSendVerifyCode;
    private TextView btnSignIn;
    private CountDownTimer timer;
    /**
     * initView reads this once from the launching intent, and onClick forwards it unchanged to the
     * next step; the default 0 keeps the sign-up title.
     */
    private int type;
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        // Runs for edits in either field but inspects only the phone field.
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Phone numbers are limited to 11 digits
            String email = etEmail.getEdittext().getText()
                    .toString();
            // Example: pasting "138000000001" (12 digits) keeps the first 11. setText re-enters
            // this watcher, which then sees 11 characters and stops, so the recursion ends after
            // one level.
            if (email.length() > 11) {
                etEmail.getEdittext().setText(email.substring(0, 11));
                etEmail.getEdittext().requestFocus();
                // setText moves the cursor to the start, so it is put back at the end.
                etEmail.getEdittext().setSelection(
                        etEmail.getEdittext().getText().length());
            }

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!TextUtils.isEmpty(etEmail.getEdittext().getText().toString())
                    && !TextUtils.isEmpty(etPassword.getEdittext().getText().toString())) {
                btnSignIn.setEnabled(true);
            } else {
                btnSignIn.setEnabled(false);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_register_step_one);
        initView();
    }

    private void initView() {
        // Values other than 1 and 2 fall through the switch and keep the sign-up title.
        type = getIntent().getIntExtra("type", 0);
        String title = getResources().getString(R.string.yi_user_sign_up);
        switch (type) {
            case 1:
                title = getResources().getString(R.string.account_password_reset);
                break;
            case 2:
                title = getResources().getString(R.string.account_forgetpassword);

                break;
        }
        setTitle(title);
        etEmail = (EdittextLayout) findView(R.id.etEmail);
        // Prefills from the current user's mobile, so getUser() must return a user here.
        etEmail.getEdittext().setText(UserManager.getInstance().getUser().getUserMobile());
        etEmail.getEdittext().setInputType(InputType.TYPE_CLASS_NUMBER);
        etPassword = (EdittextLayout) findView(R.id.etPassword);
        tvSendVerifyCode = (TextView) findView(R.id.tvSendVerifyCode);
        tvSendVerifyCode.setOnClickListener(this::onClick);
        btnSignIn = (TextView) findView(R.id.btnSignIn);
        btnSignIn.setOnClickListener(this);
        btnSignIn.setEnabled(false);
        // The watcher is attached after the prefill, so the prefilled number is neither trimmed
        // nor counted toward enabling the button until the user edits a field.
        etEmail.getEdittext().addTextChangedListener(textWatcher);
        etPassword.getEdittext().addTextChangedListener(textWatcher);
        etPassword.getRightIcon().setVisibility(View.INVISIBLE);
        // PASSWORD (0x80) OR VISIBLE_PASSWORD (0x90) gives 0x90, so the code is shown in plain
        // text; the typeface is set after the input type for the same reason.
        etPassword.getEdittext().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD
                | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        etPassword.getEdittext().setTypeface(Typeface.SANS_SERIF);
        etPassword.getEdittext().setSelected(true);
    }

    private boolean isEditTextEmpty() {
        return TextUtils.isEmpty(etEmail.getEdittext().getText().toString())
                || TextUtils.isEmpty(etPassword.getEdittext().getText().toString());
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btnSignIn:
                // Both values are trimmed before they are passed on; the code is only verified by
                // the reset request on the next screen.
                Intent intent = new Intent(this, SettingpasswordActivity.class);
                intent.putExtra("type", type);
                intent.putExtra("yzm", etPassword.getEdittext().getText().toString().trim());
                intent.putExtra("phonenumber", etEmail.getEdittext().getText().toString().trim());
                startActivity(intent);
                break;
            case R.id.tvSendVerifyCode:
                if (ValidatorUtil.isValidPhone(etEmail.getEdittext().getText().toString())) {
                    tvSendVerifyCode.setEnabled(false);
                    initTimer();
                    // Uses validation type "3" for every value of type.
                    doGetSmsValidationCode("3");
                } else {
                    // Separates an empty field, which gets the hint text, from a malformed number,
                    // which gets the format error.
                    if (TextUtils.isEmpty(etEmail.getEdittext().getText().toString())) {
                        etEmail.showError(getString(R.string.yi_user_phone_num_hint));
                    } else {
                        etEmail.showError(getString(R.string.yi_user_error_mobile_format));
                    }
                }
                break;
        }
    }

    private void initTimer() {
        timer = new CountDownTimer(60000, 1000) {
            public void onTick(long millisUntilFinished) {
                tvSendVerifyCode.setEnabled(false);
                // The text is white in both tick and finish, so only the label and the enabled
                // state show the countdown.
                tvSendVerifyCode.setTextColor(Color.WHITE);
                long lastTime = (millisUntilFinished / 1000);
                if (lastTime > 0) {
                    tvSendVerifyCode.setText(lastTime + "s");
                }

            }

            public void onFinish() {
                tvSendVerifyCode.setEnabled(true);
                tvSendVerifyCode.setText(getResources().getString(R.string.account_sendCode));
                tvSendVerifyCode.setTextColor(Color.WHITE);
            }
        }.start();

    }

    public void doGetSmsValidationCode(final String smsValidationType) {
        Log.e("==", "获取验证码");
        String userPhone = etEmail.getEdittext().getText().toString().trim();
        String userToken = UserManager.getInstance().getUser().getUserToken();
        String secretKey = UserManager.getInstance().getUser().getUserTokenSecret();
        // The client is built from the current user's token and secret; the phone comes from the
        // field, trimmed, and the user id is empty.
        CloudApiClient syvoLinApiClient = new CloudApiClient(userToken, secretKey);
        syvoLinApiClient.getSmsValidationCode(userPhone, "", smsValidationType,
                new JsonResponseHandler() {
                    @Override
                    public void onResult(int code, String message) {
                        AntsLog.d("===", "doGetSmsValidationCode onYiFailure statusCode=" + message);
                        Toast.makeText(RegisterStepOneActivity.this,
                                R.string.yi_user_error_unknown, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onJsonResult(int code, JSONObject object) {
                        AntsLog.d("===", "doGetSmsValidationCode onSuccess statusCode=" + object);
                        // A missing or non-numeric "code" becomes -1 and falls to the
                        // unknown-error toast.
                        int result_code = object.optInt("code", -1);
                        switch (result_code) {
                            case 20000:
                                break;
                            case 40120:
                                Toast.makeText(RegisterStepOneActivity.this,
                                        R.string.yi_user_error_sms_validation_code, Toast.LENGTH_SHORT).show();
                                break;
                            case 41502:
                                Toast.makeText(RegisterStepOneActivity.this,
                                        R.string.yi_user_error_sms_send_failed, Toast.LENGTH_SHORT).show();
                                break;
                            case 20264:
                                Toast.makeText(RegisterStepOneActivity.this,
                                        R.string.account_phone_login_sms_limit, Toast.LENGTH_SHORT).show();
                                break;
                            // This screen also handles 40112 and shows the code-expired message
                            // for it.
                            case 40112:
                                Toast.makeText(RegisterStepOneActivity.this,
                                        R.string.yi_user_security_code_expire, Toast.LENGTH_SHORT).show();
                                break;
                            default:
                                Toast.makeText(RegisterStepOneActivity.this,
                                        R.string.yi_user_error_unknown, Toast.LENGTH_SHORT).show();
                                break;
                        }
                    }

                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
    }

}
