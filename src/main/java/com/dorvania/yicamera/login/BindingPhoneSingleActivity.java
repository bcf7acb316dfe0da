/*
 * Binds a phone number to the signed-in account in two steps: the user asks for an SMS code, then
 * submits the phone number and that code. onCreate connects both fields to one TextWatcher, which
 * enables the submit button only while both fields hold text, and sends clicks on both buttons to
 * onClick. A send-code click disables the send button and starts a 60-second CountDownTimer that
 * re-enables it. That timer is the state shared by onClick, initTimer and onDestroy. The bind
 * request is signed with the current user's token and secret, and the server's result code decides
 * which message appears and whether the screen closes.
 */
package com.dorvania.yicamera.login;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvania.yicamera.R;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.http.AccountApi;
import com.dorvania.yicamera.http.CloudApiClient;
import com.dorvania.yicamera.http.JsonResponseHandler;
import com.dorvania.yicamera.util.ClickFilter;
import com.dorvania.yicamera.util.ValidatorUtil;
import com.dorvania.yicamera.view.EdittextLayout;

import org.json.JSONException;
import org.json.JSONObject;

public class BindingPhoneSingleActivity extends SimpleBarRootActivity {
    /**
     * onClick reads the phone number from etEmail and the SMS verification code from etPassword.
     */
    private EdittextLayout etEmail, etPassword;
    private TextView tvSendVerifyCode;
    private TextView btnSignIn;
    /**
     * initTimer replaces this on each send-code click, and onDestroy cancels it so later ticks do
     * not touch views of a destroyed activity.
     */
    private CountDownTimer timer;
    private String auth_refresh_token;

    /**
     * Both fields share this watcher, so an edit in either one re-evaluates the submit button.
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
            // Example: phone "13800000000" with an empty code keeps the button disabled, and
            // typing one code character enables it.
            if (!isEditTextEmpty()) {
                btnSignIn.setEnabled(true);
            } else {
                btnSignIn.setEnabled(false);
            }
        }
    };

    /**
     * TextUtils.isEmpty checks length only, so whitespace-only text counts as filled.
     */
    private boolean isEditTextEmpty() {
        return TextUtils.isEmpty(etEmail.getEdittext().getText().toString())
                || TextUtils.isEmpty(etPassword.getEdittext().getText().toString());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone_single);
        btnSignIn = (TextView) findView(R.id.btnSignIn);
        btnSignIn.setOnClickListener(this);
        // The button starts disabled because both fields are empty at creation; only the watcher
        // turns it on.
        btnSignIn.setEnabled(false);
        etEmail = (EdittextLayout) findView(R.id.etEmail);
        etPassword = (EdittextLayout) findView(R.id.etPassword);
        etEmail.getEdittext().addTextChangedListener(textWatcher);
        etPassword.getEdittext().addTextChangedListener(textWatcher);
        etPassword.getRightIcon().setVisibility(View.INVISIBLE);
        // Input variations are a field, not independent flags: PASSWORD (0x80) OR VISIBLE_PASSWORD
        // (0x90) gives 0x90, so the code stays visible; the typeface is set afterwards because
        // changing the input type can change it.
        etPassword.getEdittext().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD
                | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        etPassword.getEdittext().setTypeface(Typeface.SANS_SERIF);
        etPassword.getEdittext().setSelected(true);
        tvSendVerifyCode = (TextView) findView(R.id.tvSendVerifyCode);

        tvSendVerifyCode.setOnClickListener(this);
    }


    private void bindPhone(String phoneNum, String verifyCode) {
        // getUser() is dereferenced directly, so a user must be loaded in UserManager before this
        // runs.
        AccountApi accountApi = new AccountApi(UserManager.getInstance().getUser().getUserToken(), UserManager.getInstance().getUser().getUserTokenSecret());
        accountApi.bindMobile(phoneNum, verifyCode, new JsonResponseHandler() {
            @Override
            public void onResult(int code, String message) {
                Toast.makeText(BindingPhoneSingleActivity.this,
                        getResources().getString(R.string.yi_user_error_unknown), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onJsonResult(int code, JSONObject object) {
                try {
                    // getString also turns a numeric code such as 20000 into "20000", so the
                    // string cases match either form; a missing key throws and is only printed.
                    String resultCode = object.getString("code");
                    switch (resultCode) {
                        // Only success closes the screen; every other case leaves the form open
                        // for another attempt.
                        case "20000":
                            getHelper().showMessage("绑定手机号成功");
                            finish();
                            break;
                        case "20272":
                            getHelper().showMessage("时间超时(时间戳)");
                            break;
                        case "41503":
                            getHelper().showMessage("手机号码不能为空");
                            break;
                        case "40124":
                            getHelper().showMessage("手机号码已存在");
                            break;
                        case "40125":
                            getHelper().showMessage("账户系统绑定失败");
                            break;
                        case "40120":
                            getHelper().showMessage("短信验证码校验失败");
                            break;
                        // Codes not listed here show nothing to the user.
                        default:
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btnSignIn:
                // ClickFilter drops rapid repeat taps before any input is read.
                if (!ClickFilter.isClickAllowed()) {
                    return;
                }
                boolean isValidPhone = ValidatorUtil.isValidPhone(etEmail.getEdittext().getText().toString());
                String verifyCode = etPassword.getEdittext().getText().toString();
                // The empty-code toast comes first; if the phone then fails
                // ValidatorUtil.isValidPhone, no request is made and no message is shown.
                if (TextUtils.isEmpty(verifyCode)) {
                    Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (isValidPhone) {
                    bindPhone(etEmail.getEdittext().getText().toString(), verifyCode);
                }
                break;
            case R.id.tvSendVerifyCode:
                // The button is disabled and the countdown started before the request, so a second
                // tap cannot fire meanwhile; only the timer's onFinish re-enables it, whatever the
                // request returns.
                if (ValidatorUtil.isValidPhone(etEmail.getEdittext().getText().toString())) {
                    tvSendVerifyCode.setEnabled(false);
                    initTimer();
                    // The request carries an empty user id and validation type "1".
                    doGetSmsValidationCode(etEmail.getEdittext().getText().toString(), "", "1");
                } else {
                    etEmail.showError(getString(R.string.yi_user_error_mobile_format));
                }
                break;
        }
    }

    private void initTimer() {
        // Runs for 60000 ms in total with a tick every 1000 ms.
        timer = new CountDownTimer(60000, 1000) {
            public void onTick(long millisUntilFinished) {
                tvSendVerifyCode.setEnabled(false);
                tvSendVerifyCode.setTextColor(Color.parseColor("#b0b0bd"));
                // Example: 59,400 ms left gives 59, shown as "59s"; once under 1000 ms the value
                // is 0, so the label keeps "1s" until onFinish.
                long lastTime = (millisUntilFinished / 1000);
                if (lastTime > 0) {
                    tvSendVerifyCode.setText(lastTime + "s");
                }

            }

            public void onFinish() {
                tvSendVerifyCode.setEnabled(true);
                tvSendVerifyCode.setText(getResources().getString(R.string.account_sendCode));
                tvSendVerifyCode.setTextColor(Color.parseColor("#267BDF"));
            }
        }.start();

    }

    public void doGetSmsValidationCode(String phoneNumber, String userId,
                                       final String smsValidationType) {
        // The client is built from the phone number and the user id passed in, not from the user's
        // token.
        CloudApiClient syvoLinApiClient = new CloudApiClient(phoneNumber, userId);
        syvoLinApiClient.getSmsValidationCode(phoneNumber, userId, smsValidationType,
                new JsonResponseHandler() {
                    @Override
                    public void onResult(int code, String message) {
                        Toast.makeText(BindingPhoneSingleActivity.this,
                                getResources().getString(R.string.yi_user_error_unknown), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onJsonResult(int code, JSONObject object) {
                        // optInt returns -1 when "code" is missing or not numeric, which lands in
                        // the default branch and shows the unknown-error toast.
                        int result_code = object.optInt("code", -1);
                        switch (result_code) {
                            // Success shows nothing; the running countdown is the only feedback.
                            case 20000:
                                break;
                            case 40120:
                                Toast.makeText(BindingPhoneSingleActivity.this,
                                        getResources().getString(R.string.yi_user_error_sms_validation_code), Toast.LENGTH_SHORT).show();
                                break;
                            case 41502:
                                Toast.makeText(BindingPhoneSingleActivity.this,
                                        getResources().getString(R.string.yi_user_error_sms_send_failed), Toast.LENGTH_SHORT).show();
                                break;
                            case 20264:
                                Toast.makeText(BindingPhoneSingleActivity.this,
                                        getResources().getString(R.string.account_phone_login_sms_limit), Toast.LENGTH_SHORT).show();
                                break;
                            default:
                                Toast.makeText(BindingPhoneSingleActivity.this,
                                        getResources().getString(R.string.yi_user_error_unknown), Toast.LENGTH_SHORT).show();
                                break;
                        }
                    }

                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // timer stays null if send-code was never tapped.
        if (timer != null) {
            timer.cancel();
        }
    }

}
