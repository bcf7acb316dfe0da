/*
 * Second step of phone verification, run in one of two modes chosen by the isLogin extra. In
 * recovery mode it requests an SMS code on open, and next forwards the code and number to
 * SettingpasswordActivity. In login mode next sends the number and code to loginRegisterByMobile,
 * copies the returned account into the shared User, opens the home page in a fresh task and
 * reports the app version. A 60 second CountDownTimer locks the resend button, and the button's
 * label text decides whether a resend is allowed.
 */
package com.dorvania.yicamera.login;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.MainActivity;
import com.dorvania.yicamera.activity.login.WelcomeGuideActivity;
import com.dorvania.yicamera.AppStateManager;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.bean.User;
import com.dorvania.yicamera.http.AccountApi;
import com.dorvania.yicamera.http.CloudApiClient;
import com.dorvania.yicamera.http.YiJsonHttpResponseHandler;
import com.dorvania.yicamera.region.RegionConfig;
import com.dorvania.yicamera.util.ClickFilter;
import com.syvolin.base.bean.SimpleObserver;
import com.syvolin.base.util.PreferenceHelper;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.syvolin.cloud.config.ParamsConst;
import com.syvolin.cloud.newCloud.manager.CloudManager;
import com.syvolin.log.AntsLog;

import io.reactivex.android.schedulers.AndroidSchedulers;

import org.json.JSONObject;

public class FindPassWordTwoStepActivity extends SimpleBarRootActivity {

    /**
     * Read from the "number" extra in onCreate, and required there, because initViews masks it at
     * once.
     */
    private String phoneNumber;
    private TextView nextView, getCodeView, phoneNumberView;
    private EditText codeInput;
    private CountDownTimer countDownTimer;
    /**
     * False unless the caller sets the "isLogin" extra; it selects login or password-recovery
     * behaviour in onClick and onCreate.
     */
    private boolean isLogin;

    private TextWatcher codeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Next is enabled only while the code field has text.
            nextView.setEnabled(!TextUtils.isEmpty(codeInput.getText().toString()));
        }
    };

    private void startCountDown() {
        // Runs for 60,000 ms with a tick every 1,000 ms: onTick shows the whole seconds left and
        // onFinish restores the plain resend label.
        countDownTimer = new CountDownTimer(1 * 60 * 1000, 1 * 1000) {
            @Override
            public void onFinish() {

                // Restores the exact resource string with no suffix, which is the value onClick
                // compares against before it allows another request.
                getCodeView.setEnabled(true);
                getCodeView.setText(getResources().getString(R.string.profile_delete_account_pop_unbind_SMS_resend));
                getCodeView.setTextColor(Color.parseColor("#267BDF"));

            }

            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division drops the fraction, so 45,300 ms shows "45s". A tick with under
                // 1,000 ms left gives 0 and is skipped, leaving the label as it is until onFinish.
                if (millisUntilFinished / 1000 > 0) {
                    getCodeView.setEnabled(false);
                    getCodeView.setTextColor(Color.parseColor("#b0b0bd"));
                    String codeTxt = getResources().getString(R.string.profile_delete_account_pop_unbind_SMS_resend);
                    getCodeView.setText(codeTxt + " （" + millisUntilFinished / 1000 + "s）");
                }
            }

        };
        countDownTimer.start();
    }

    /**
     * Maps a server error code to a message for the user. 40111 and 40120 share the
     * verification-code message, and any unlisted code, including the -1 used when a response has
     * no code, gets the unknown-error message. Called from both the failure callback and any
     * success response whose code is not 20000.
     */
    private void showLoginError(int errorCode) {

        switch (errorCode) {
            case 40110:
                getHelper().showMessage(getString(R.string.yi_user_error_email_not_activated));
                break;
            case 40111:
            case 40120:
                getHelper().showMessage(getString(R.string.account_err_verifyCode));

                break;
            case 20253:
                getHelper().showMessage(getString(R.string.yi_user_error_email_not_exist));

                break;
            case 20261:
                getHelper().showMessage(getString(R.string.yi_user_error_password));

                break;
            case 20264:
                getHelper().showMessage(getString(R.string.account_phone_login_sms_limit));

                break;
            default:
                getHelper().showMessage(getString(R.string.yi_user_error_unknown));
        }
    }

    private void login(final String account, String pwd) {
        showLoading();
        // Built with a null token and secret, unlike getSmsValidationCode, which passes the stored
        // user's token pair.
        CloudApiClient phoneVerifyApi = new CloudApiClient(null, null);
        phoneVerifyApi.loginRegisterByMobile(account, pwd, new YiJsonHttpResponseHandler() {
            @Override
            public void onYiFailure(int i, String s) {
                dismissLoading();
                showLoginError(i);
            }

            @Override
            public void onYiSuccess(int i, JSONObject jsonObject) {
                dismissLoading();
                // the login response carries the user token, so only its result code is logged
                AntsLog.d("response", jsonObject == null ? "null" : "code=" + jsonObject.optInt("code", -1));
                // A missing code reads as -1 and ends in showLoginError's unknown-error message.
                int code = jsonObject.optInt("code", -1);
                if (code == 20000) {
                    PreferenceHelper.getInstance().putString("LAST_USER_ACCOUNT", account);
                    // Fills the shared User from UserManager in place, so later getUser calls in
                    // this class see the new account and token.
                    User user = UserManager.getInstance().getUser();
                    JSONObject dataObj = jsonObject.optJSONObject("data");
                    user.setUserAccount(dataObj.optString("userid"));
                    user.setUserEmail(dataObj.optString("email"));
                    user.setUserNickName(dataObj.optString("name"));
                    user.setUserIcon(dataObj.optString("img"));
                    user.setUserMobile(dataObj.optString("mobile"));
                    user.setUserToken(dataObj.optString("token"));
                    user.setUserTokenSecret(dataObj.optString("token_secret"));
                    user.setUserType("20");
                    // Must run after setUserAccount, because it compares the stored LAST_USER_ID
                    // with the account just set.
                    checkLastUser();
                    boolean isNewClient = dataObj.optBoolean("flag");
                    // Written before openHomePage, so that method reads the new-client flag here
                    // to choose between the welcome guide and MainActivity.
                    getHelper().putBoolean("FIRST_LOGIN_FLAG", isNewClient);
                    AppStateManager.getInstance().onLoginSuccess();
                    // Starts a cloud state query, observes it on the main thread and ignores the
                    // result, since onNext does nothing.
                    CloudManager.getInstance().queryCloudState(ParamsConst.CloudConfig.getCloudParam())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new SimpleObserver<Boolean>() {
                                @Override
                                public void onNext(Boolean result) {
                                }
                            });
                    // openHomePage finishes this activity, but reportAppVersion still runs
                    // afterwards in the same callback and reads the account filled in above.
                    openHomePage();
                    reportAppVersion();
                } else {
                    showLoginError(code);
                }
            }
        });
    }

    private void initViews() {
        phoneNumberView = (TextView) findView(R.id.tv_number);
        // The regex keeps the first three and last four digits of an 11-digit run and stars the
        // middle four, so 12345678901 shows as 123****8901; shorter numbers are shown unchanged.
        phoneNumberView.setText(phoneNumber.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
        codeInput = (EditText) findView(R.id.et_code);
        nextView = (TextView) findView(R.id.tv_next);
        nextView.setOnClickListener(this);
        getCodeView = (TextView) findView(R.id.tv_get_code);
        getCodeView.setOnClickListener(this);
        codeInput.addTextChangedListener(codeWatcher);
    }

    /**
     * Sends the account, the version name, the region and locale settings and the stored city code
     * to the server, and ignores the response either way.
     */
    private void reportAppVersion() {
        String versionName;
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "";
            e.printStackTrace();
        }
        // An unknown package or an empty version name skips the report entirely.
        if (TextUtils.isEmpty(versionName)) {
            return;
        }
        // show_city is "1" only for a dogfood build and "0" otherwise.
        String show_city = RegionConfig.dogfoodBuild ? "1" : "0";
        String app_region = RegionConfig.getSelectedServer();
        String app_ts = RegionConfig.resolveLocaleTag();
        String cityCode = PreferenceHelper.getInstance().getStringOrDefault("KEY_CITY_CODE", "");
        new AccountApi().reportAppInfo(UserManager.getInstance().getUser().getUserAccount(), versionName, show_city, app_region, app_ts, cityCode, new YiJsonHttpResponseHandler() {
            @Override
            public void onYiFailure(int i, String s) {

            }

            @Override
            public void onYiSuccess(int i, JSONObject jsonObject) {

            }
        });
    }

    private void openHomePage() {
        // Stores the phone number under a key named by the selected country value, so each country
        // keeps its own entry.
        PreferenceHelper.getInstance().putString(RegionConfig.getSelectedCountry(), phoneNumber);
        Intent intent;
        // login has just written FIRST_LOGIN_FLAG; if the flag were absent, the default of true
        // would open the welcome guide.
        if (getHelper().getBoolean("FIRST_LOGIN_FLAG", true)) {
            intent = new Intent(FindPassWordTwoStepActivity.this, WelcomeGuideActivity.class);
        } else {
            intent = new Intent(FindPassWordTwoStepActivity.this, MainActivity.class);
        }
        // CLEAR_TASK together with NEW_TASK starts the target as the root of a new task and
        // removes the earlier screens from the back stack; CLEAR_TASK has no effect without
        // NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    private void checkLastUser() {
        String lastUserId = PreferenceHelper.getInstance().getString("LAST_USER_ID");
        AntsLog.d("===", "checkLastUser lastUser=" + lastUserId + " user.getUserAccount()=" + UserManager.getInstance().getUser().getUserAccount());
        // When the account just logged in differs from LAST_USER_ID, the saved
        // deviceShareRecentContacts entry is removed; for the same account it is kept.
        if (!lastUserId.equals(UserManager.getInstance().getUser().getUserAccount())) {
            PreferenceHelper.getInstance().remove("deviceShareRecentContacts");
        }
    }

    /**
     * Requests an SMS code with the current user's token pair and an empty area code. onClick
     * sends smsType "0" in login mode and "3" in recovery mode, and a 20000 response shows
     * nothing.
     */
    public void getSmsValidationCode(String number, String areaCode, String smsType) {
        AntsLog.e("===", "doGetSmsValidationCode onSuccess statusCode=" + smsType);
        CloudApiClient phoneVerifyApi = new CloudApiClient(UserManager.getInstance().getUser().getUserToken(), UserManager.getInstance().getUser().getUserTokenSecret());
        phoneVerifyApi.callApi(number, areaCode, smsType, new YiJsonHttpResponseHandler() {
            @Override
            public void onYiFailure(int statusCode, String content) {
                AntsLog.e("===", "doGetSmsValidationCode onYiFailure statusCode=" + content);
                // A failed request shows only the unknown-error message, and the countdown already
                // started by the caller keeps the resend button locked until it ends.
                getHelper().showMessage(R.string.yi_user_error_unknown);
            }

            @Override
            public void onYiSuccess(int statusCode, JSONObject response) {
                AntsLog.e("===", "doGetSmsValidationCode onSuccess statusCode=" + response);
                int code = response.optInt("code", -1);
                if (code != 20000) {
                    // Unlike showLoginError, 40120 here shows the SMS validation message; 41502
                    // and 20264 have their own messages and any other code shows the unknown one.
                    if (code == 40120) {
                        getHelper().showMessage(getResources().getString(R.string.yi_user_error_sms_validation_code));

                    } else if (code == 41502) {
                        getHelper().showMessage(getResources().getString(R.string.yi_user_error_sms_send_failed));

                    } else if (code == 20264) {
                        getHelper().showMessage(getResources().getString(R.string.account_phone_login_sms_limit));

                    } else {
                        getHelper().showMessage(getResources().getString(R.string.yi_user_error_unknown));

                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_next:
                if (!TextUtils.isEmpty(codeInput.getText().toString())) {
                    if (isLogin) {
                        login(phoneNumber, codeInput.getText().toString());
                    } else {
                        //跳转设置密码页面
                        Intent i = new Intent(this, SettingpasswordActivity.class);
                        i.putExtra("yzm", codeInput.getText().toString());
                        i.putExtra("phonenumber", phoneNumber);
                        startActivity(i);
                    }
                } else {
                    getHelper().showMessage("验证码不能为空");
                }
                break;
            case R.id.tv_get_code:
                if (!ClickFilter.isClickAllowed()) {
                    return;
                }
                // Only the plain label set by onFinish passes this check. While the timer counts,
                // the label carries a seconds suffix, so repeated taps send nothing.
                if (TextUtils.equals(getCodeView.getText().toString(), getString(R.string.profile_delete_account_pop_unbind_SMS_resend))) {
                    startCountDown();
                    getSmsValidationCode(isLogin ? phoneNumber : phoneNumber, "", isLogin ? "0" : "3");
                }
                break;
            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_password_twostep);
        setTitle(R.string.verification_code);
        isLogin = getIntent().getBooleanExtra("isLogin", false);
        phoneNumber = getIntent().getStringExtra("number");
        initViews();
        // The countdown starts in both modes, but only recovery mode requests a code from
        // onCreate.
        startCountDown();
        if (!isLogin) {
            getSmsValidationCode(phoneNumber, "", "3");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops its ticks from updating views after the activity is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
}
