/*
 * Drives the screen where a user enters the SMS code sent to a phone number, either to bind that
 * number to the signed-in account or to finish a third-party login. onCreate reads the number and
 * an optional refresh token from the Intent, and the presence of that token selects the mode for
 * the whole screen. Without it, the "next" action calls bindPhone with the stored user's token
 * pair. With it, the action goes through sendSmsCode, which logs the user in, fills the shared
 * User, and navigates away. A 60-second CountDownTimer gates the resend button, and the text
 * watcher gates the "next" button.
 */
package com.dorvania.yicamera.login;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvania.yicamera.AppStateManager;
import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.MainActivity;
import com.dorvania.yicamera.activity.login.WelcomeGuideActivity;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.bean.User;
import com.dorvania.yicamera.bus.event.FinishActivityEvent;
import com.dorvania.yicamera.http.AccountApi;
import com.dorvania.yicamera.http.CloudApiClient;
import com.dorvania.yicamera.http.YiJsonHttpResponseHandler;
import com.dorvania.yicamera.region.RegionConfig;
import com.dorvania.yicamera.util.ClickFilter;
import com.syvolin.base.RxBus;
import com.syvolin.base.ui.DialogButtonListener;
import com.syvolin.base.bean.SimpleObserver;
import com.syvolin.base.util.PreferenceHelper;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.syvolin.cloud.config.ParamsConst;
import com.syvolin.cloud.newCloud.manager.CloudManager;
import com.syvolin.log.AntsLog;

import io.reactivex.android.schedulers.AndroidSchedulers;

import org.json.JSONException;
import org.json.JSONObject;

//微信绑定手机号-短信验证码
public class WXBingPhoneSMSCodeActivity extends SimpleBarRootActivity {

    /**
     * Views are looked up in initViews, so they are only usable after onCreate has called it.
     */
    private TextView phoneNumberView, getCodeButton, nextButton;
    private EditText codeInput;
    private CountDownTimer countDownTimer;

    /**
     * The number to bind; initViews calls replaceAll on it, so the "number" extra must be present.
     */
    private String phoneNumber;
    /**
     * When non-empty, the screen is in login mode: the skip menu item is added and "next" goes
     * through sendSmsCode instead of bindPhone.
     */
    private String refreshToken;
    /**
     * Keeps the "next" button enabled only while the code field holds at least one character;
     * onClick still checks for an empty code separately.
     */
    private TextWatcher codeTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (TextUtils.isEmpty(codeInput.getText().toString()))
                nextButton.setEnabled(false);
            else
                nextButton.setEnabled(true);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_password_twostep);
        setTitle(R.string.verification_code);
        phoneNumber = getIntent().getStringExtra("number");
        refreshToken = getIntent().getStringExtra("auth_refresh_token");
        // The skip menu item exists only in login mode, so onMenuItemClick's skip branch can only
        // fire when refreshToken is set.
        if (!TextUtils.isEmpty(refreshToken)) {
            addTextMenu(R.id.jump, R.string.splash_skip, 17, R.color.color_242424);
        }
        initViews();
        // The countdown starts at once, so the resend button is locked for the first minute the
        // screen is shown.
        startCountDown();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops later ticks from writing to this activity's views after it has been
        // destroyed.
        if (countDownTimer != null)
            countDownTimer.cancel();
    }

    private void startCountDown() {
        // Runs for 60 000 ms with a 1 000 ms interval; each tick shows whole seconds left, e.g. 42
        // 500 ms gives 42. The new timer replaces whatever countDownTimer referred to before.
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                final long second = millisUntilFinished / 1000;
                // Integer division can yield 0 on a final tick just under one second; that tick is
                // skipped, and onFinish sets the final state.
                if (second > 0) {
                    getCodeButton.setEnabled(false);
                    getCodeButton.setTextColor(Color.parseColor("#b0b0bd"));
                    String format = getResources().getString(R.string.profile_delete_account_pop_unbind_SMS_resend);
                    getCodeButton.setText(format + " （" + second + "s）");
                }
            }

            @Override
            public void onFinish() {
                // Re-enables resend and drops the seconds suffix, so the button shows only the
                // resend text again.
                getCodeButton.setEnabled(true);
                final String format = getResources().getString(R.string.profile_delete_account_pop_unbind_SMS_resend);
                getCodeButton.setText(format);
                getCodeButton.setTextColor(Color.parseColor("#267BDF"));
            }
        };
        countDownTimer.start();
    }

    private void initViews() {
        phoneNumberView = (TextView) findView(R.id.tv_number);
        // Masks the middle four of an 11-digit run, e.g. "13812345678" becomes "138****5678"; text
        // without such a run is shown unchanged.
        phoneNumberView.setText(phoneNumber.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
        codeInput = (EditText) findView(R.id.et_code);
        nextButton = (TextView) findView(R.id.tv_next);
        nextButton.setOnClickListener(this);
        getCodeButton = (TextView) findView(R.id.tv_get_code);
        getCodeButton.setOnClickListener(this);
        codeInput.addTextChangedListener(codeTextWatcher);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.tv_next:
                // A click that ClickFilter rejects returns before any request is sent.
                if (!ClickFilter.isValidClick()) {
                    return;
                }
                if (!TextUtils.isEmpty(codeInput.getText().toString())) {//校验验证码验证并绑定
                    // In login mode the code is verified through the login request, with the phone
                    // and code included (smsFlag false). Otherwise it is bound to the already
                    // signed-in account.
                    if (!TextUtils.isEmpty(refreshToken)) {
                        sendSmsCode("1", refreshToken, false);
                    } else
                        bindPhone(phoneNumber, codeInput.getText().toString());
                } else {
                    getHelper().showToast("验证码不能为空");
                }
                break;
            case R.id.tv_get_code:
                if (!ClickFilter.isValidClick()) {
                    return;
                }
                // The timer restarts before the request is sent, so the button locks even if the
                // request later fails.
                startCountDown();
                verifySmsCode(phoneNumber, "", "1");
                break;
        }
    }

    private void bindPhone(String phoneNumber, String verifyCode) {
        // Signs the request with the current user's token and token secret, so a user must already
        // be stored in UserManager.
        new AccountApi(UserManager.getInstance().getUser().getUserToken(), UserManager.getInstance().getUser().getUserTokenSecret())
                .bindMobile(phoneNumber, verifyCode, new YiJsonHttpResponseHandler() {
                    @Override
                    public void onYiSuccess(int status, JSONObject json) {
                        try {
                            // getString throws when "code" is missing; the catch below only prints
                            // the exception, and nothing is shown.
                            String errorCode = json.getString("code");
                            switch (errorCode) {
                                case "20000":
                                    getHelper().showToast("绑定手机号成功");
                                    // FinishActivityEvent is posted only in bind mode, to
                                    // subscribers elsewhere in the app; in both modes this screen
                                    // closes itself.
                                    if (TextUtils.isEmpty(refreshToken))
                                        RxBus.getDefault().post(new FinishActivityEvent());
                                    finish();
                                    break;
                                // Codes not listed in this switch produce no feedback at all.
                                case "40120":
                                    getHelper().showToast("短信验证码校验失败");
                                    break;
                                case "41503":
                                    getHelper().showToast("手机号码不能为空");
                                    break;
                                case "20272":
                                    getHelper().showToast("时间超时(时间戳)");
                                    break;
                                case "40124":
                                    // The dialog text depends on the mode: in bind mode it says
                                    // the number is bound to another account, and in login mode it
                                    // says the number is already registered.
                                    StringBuilder sb = new StringBuilder();
                                    if (TextUtils.isEmpty(refreshToken)) {
                                        sb.append(WXBingPhoneSMSCodeActivity.this.phoneNumber);
                                        sb.append("已绑定其他微信,请更换手机号或尝试其他登录方式");
                                    } else {
                                        sb.append("示例账号");
                                        sb.append(WXBingPhoneSMSCodeActivity.this.phoneNumber);
                                        sb.append("已注册，若需绑定此手机号，需要登录此账号并注销后再试");
                                    }
                                    String message = sb.toString();
                                    getHelper().showMessageDialog(message, (DialogButtonListener) null);
                                    break;
                                case "40125":
                                    getHelper().showToast("账户系统绑定失败");
                                    break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onYiFailure(int error, String msg) {

                    }
                });
    }

    /**
     * With smsFlag true (skip), mobile and code are sent as empty strings; otherwise the stored
     * phone and the typed code are sent. The refresh token and areaCode are passed through
     * unchanged.
     */
    private void sendSmsCode(String areaCode, String refresh_token, boolean smsFlag) {
        //跳过时不传手机号和验证码
        String mobile = smsFlag ? "" : phoneNumber;
        String vercode = smsFlag ? "" : codeInput.getText().toString();
        new AccountApi().wechatLogin("", refresh_token, mobile, vercode, "13", areaCode, new YiJsonHttpResponseHandler() {
            @Override
            public void onYiSuccess(int status, JSONObject json) {
                try {
                    AntsLog.e("===", "=response==" + json.optString("code"));
                    // Only "20000" follows the login path; every other listed code shows a toast
                    // and keeps the user on this screen.
                    String code = json.getString("code");
                    if (TextUtils.equals(code, "20000")) {//绑定成功
                        // The success path reads the "data" object fields straight into the shared
                        // User, so a 20000 response is expected to include "data".
                        JSONObject jsonData = json.optJSONObject("data");
                        PreferenceHelper.getInstance().putString("LAST_USER_ACCOUNT", jsonData.optString("account"));
                        User user = UserManager.getInstance().getUser();
                        user.setUserAccount(jsonData.optString("userid"));
                        user.setUserEmail(jsonData.optString("email"));
                        user.setUserNickName(jsonData.optString("name"));
                        user.setUserIcon(jsonData.optString("img"));
                        user.setUserMobile(jsonData.optString("mobile"));
                        user.setUserToken(jsonData.optString("token"));
                        user.setUserTokenSecret(jsonData.optString("token_secret"));
                        // The user type is always set to "20" on this path, whatever the response
                        // contains.
                        user.setUserType("20");
                        // Runs after setUserAccount, so it compares the stored LAST_USER_ID with
                        // the newly logged-in account.
                        clearRecentContacts();
                        jsonData.optBoolean("flag");
                        AppStateManager.getInstance().onLoginSuccess();
                        // The cloud-state query runs in the background; its result is observed on
                        // the main thread and ignored here.
                        CloudManager.getInstance().queryCloudState(ParamsConst.CloudConfig.getCloudParam()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SimpleObserver<Boolean>() {
                            @Override
                            public void onNext(Boolean aBoolean) {
                            }
                        });
                        // Navigation finishes this activity; reportVersionInfo is called after it
                        // and sends its request independently.
                        navigateAfterLogin();
                        reportVersionInfo();
                    } else if (TextUtils.equals(code, "40111")) {
                        getHelper().showToast(getResources().getString(R.string.account_err_verifyCode));
                        //验证码错误
                    } else if (TextUtils.equals(code, "20213")) {
                        getHelper().showToast("参数错误");
                    } else if (TextUtils.equals(code, "20264")) {
                        getHelper().showToast(getResources().getString(R.string.account_phone_login_sms_limit));
                    } else if (TextUtils.equals(code, "40120")) {
                        //SMS校验失败
                        getHelper().showToast(getResources().getString(R.string.account_err_verifyCode));
                    } else if (TextUtils.equals(code, "20314")) {
                        getHelper().showToast(getResources().getString(R.string.account_have_bind_thrid_account));
                    } else if (TextUtils.equals(code, "20301")) {
                        getHelper().showToast("微信accessToken获取失败");
                    } else if (TextUtils.equals(code, "20302")) {
                        getHelper().showToast("微信acessToken刷新失败(要重新授权登录)");
                    } else if (TextUtils.equals(code, "20313")) {
                        getHelper().showToast(getResources().getString(R.string.account_have_bind_yiaccount));
                    } else if (TextUtils.equals(code, "20303")) {
                        getHelper().showToast(getResources().getString(R.string.account_fail_catch_wechat));
                    } else if (TextUtils.equals(code, "20304")) {
                        getHelper().showToast("微信已绑定手机号，请勿重复绑定");
                    } else if (TextUtils.equals(code, "20305")) {
                        getHelper().showToast("手机号已绑定第三方平台,请先解绑或更换手机号");
                    } else if (TextUtils.equals(code, "20306")) {
                        getHelper().showToast("微信绑定手机号失败");
                    } else if (TextUtils.equals(code, "20311")) {
                        getHelper().showToast("微信登录未绑定手机号请绑定手机号后登录");
                    } else if (TextUtils.equals(code, "20307")) {
                        getHelper().showToast("authtype为空");
                    } else if (TextUtils.equals(code, "20202")) {
                        getHelper().showToast("hmac验签错误");
                    } else if (TextUtils.equals(code, "20308")) {
                        getHelper().showToast("auth_token不能为空");
                    } else if (TextUtils.equals(code, "20309")) {
                        getHelper().showToast("第三方用户信息不存在");
                    } else if (TextUtils.equals(code, "20310")) {
                        getHelper().showToast("账号未绑定第三方设备");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onYiFailure(int error, String msg) {
                // Transport failures are only logged; the user sees no message.
                Log.e("===", "请求失败:" + msg);
            }
        });
    }

    private void clearRecentContacts() {
        String lastUserId = PreferenceHelper.getInstance().getString("LAST_USER_ID");
        // The saved share contacts list is removed when a different account logs in, so one user's
        // list is not shown to another.
        if (!lastUserId.equals(UserManager.getInstance().getUser().getUserAccount())) {
            PreferenceHelper.getInstance().remove("deviceShareRecentContacts");
        }
    }

    private void navigateAfterLogin() {
        // Stores the phone number under a key named after the selected country, so each region
        // keeps its own last-used number.
        PreferenceHelper.getInstance().putString(RegionConfig.getSelectedCountry(), phoneNumber);
        // FIRST_LOGIN_FLAG defaults to true, so when it has never been stored the user is sent to
        // the welcome guide instead of the main screen.
        boolean firstLogin = getHelper().getBoolean("FIRST_LOGIN_FLAG", true);
        startActivity(firstLogin ? new Intent(this, WelcomeGuideActivity.class) : new Intent(this, MainActivity.class));
        finish();
    }

    //验证验证码
    public void verifySmsCode(String areaCode, final String phoneNumber, String verifyCode) {
        // Both the client and callApi receive the same areaCode and phoneNumber arguments. The
        // resend button passes the stored number first and an empty string second.
        CloudApiClient phoneVerifyApi = new CloudApiClient(areaCode, phoneNumber);
        phoneVerifyApi.callApi(areaCode, phoneNumber, verifyCode, new YiJsonHttpResponseHandler() {
            @Override
            public void onYiSuccess(int status, JSONObject json) {
                // A missing "code" becomes -1 and falls to the default branch, so it shows the
                // generic unknown-error toast.
                int errorCode = json.optInt("code", -1);
                switch (errorCode) {
                    // Success is silent; the countdown started by the caller is the only feedback.
                    case 20000:
                        break;
                    case 40120:
                        getHelper().showToast(getResources().getString(R.string.yi_user_error_sms_validation_code));
                        break;
                    case 41502:
                        getHelper().showToast(getResources().getString(R.string.yi_user_error_sms_send_failed));
                        break;
                    case 20264:
                        getHelper().showToast(getResources().getString(R.string.account_phone_login_sms_limit));
                        break;
                    default:
                        getHelper().showToast(getResources().getString(R.string.yi_user_error_unknown));
                        break;
                }
            }

            @Override
            public void onYiFailure(int error, String msg) {
                getHelper().showToast(getResources().getString(R.string.yi_user_error_unknown));
            }
        });
    }

    @Override
    public void onMenuItemClick(View view) {
        super.onMenuItemClick(view);
        if (view.getId() == R.id.jump) { //跳过
            // Skip sends the login request without a phone or code (smsFlag true). On success it
            // follows the same login and navigation path as "next".
            sendSmsCode("1", refreshToken, true);
        }
    }

    private void reportVersionInfo() {
        // If the version name cannot be read, it stays empty and the method returns before any
        // network call.
        String appVersion = "";
        try {
            appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(appVersion)) return;
        // Sends "1" when RegionConfig.dogfoodBuild is set and "0" otherwise.
        String mainland = RegionConfig.dogfoodBuild ? "1" : "0";
        // The city code defaults to an empty string when none has been saved.
        String cityCode = PreferenceHelper.getInstance().getString("KEY_CITY_CODE", "");
        // Runs as fire-and-forget: both handlers are empty, so neither the result nor a failure
        // affects the user.
        new AccountApi().reportAppInfo(UserManager.getInstance().getUser().getUserAccount(), appVersion, mainland,
                RegionConfig.getSelectedServer(), RegionConfig.resolveLocaleTag(), cityCode, new YiJsonHttpResponseHandler() {
                    @Override
                    public void onYiSuccess(int i, JSONObject jsonObject) {

                    }

                    @Override
                    public void onYiFailure(int i, String s) {

                    }
                }
                );
    }
}
