/*
 * Phone-number login screen: the account field turns the next button on and off, a tap on it
 * checks the trimmed number and asks CloudApiClient for an SMS code, and a success response opens
 * FindPassWordTwoStepActivity with that number. Other links open AccountLoginActivity, close the
 * screen, or show two policy pages in WebViewActivity. onCreate must inflate the layout before
 * initViews looks views up by id, and initViews must run before any click or text event reaches
 * handlers that use those fields. A LoginSuccessEvent posted on RxBus finishes the activity, and
 * the subscription handle is disposed in onDestroy.
 */
package com.dorvania.yicamera.login;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.WebViewActivity;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.event.login.LoginSuccessEvent;
import com.dorvania.yicamera.http.CloudApiClient;
import com.dorvania.yicamera.http.YiJsonHttpResponseHandler;
import com.dorvania.yicamera.util.ClickFilter;
import com.dorvania.yicamera.util.ValidatorUtil;
import com.syvolin.base.RxBus;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.syvolin.log.AntsLog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import org.json.JSONObject;

public class IdentifyingLoginActivity extends SimpleBarRootActivity {

    private TextView thirdPartyLoginText;
    private TextView smsLoginText;
    private TextView privacyPolicyText,separatorText,termsText;
    private TextView nextButton;
    private EditText accountEditText;
    private TextView signUpText;
    private boolean isRegister;
    /**
     * Kept so onDestroy can dispose the bus subscription, which AutoDispose also binds to the
     * scope provider.
     */
    private Disposable loginSubscription;

    private TextWatcher accountTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Reads the field rather than s; text of only spaces still turns the button on, and
            // isMobileValid then rejects it after trimming.
            if (TextUtils.isEmpty(accountEditText.getText().toString())) {
                nextButton.setEnabled(false);
            } else {
                nextButton.setEnabled(true);
            }
        }
    };

    private void initEvents() {
        subscribeLoginEvent();
    }

    private void openPrivacyPolicy(View unusedView) {
        WebViewActivity.launch(IdentifyingLoginActivity.this, getString(R.string.privacy_policy), "http://www.vendor.example/app/policy_chn.html");
    }

    /**
     * Any LoginSuccessEvent closes the screen, whatever it carries; the throws clause lets it
     * serve as the subscriber lambda body.
     */
    private void onLoginEvent(LoginSuccessEvent loginEvent) throws Exception {
        finish();
    }

    // Closes this screen once a login event arrives on the bus
    private void subscribeLoginEvent() {
        // observeOn moves delivery to the main thread, so finish() runs on the UI thread whichever
        // thread posted the event.
        loginSubscription = RxBus.getInstance().toObservable(LoginSuccessEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .as(com.uber.autodispose.AutoDispose.autoDisposable(getScopeProvider()))
                .subscribe(loginEvent -> IdentifyingLoginActivity.this.onLoginEvent(loginEvent));    }

    private void openTermsOfUse(View unusedView) {
        WebViewActivity.launch(IdentifyingLoginActivity.this, getString(R.string.terms_of_use), "http://www.vendor.example/app/agreement.html");
    }

    private void initViews() {
        accountEditText = (EditText) findView(R.id.et_account);
        accountEditText.addTextChangedListener(accountTextWatcher);

        nextButton = (TextView) findView(R.id.tv_next);
        // The activity itself is the listener, so taps are routed through onClick by view id.
        nextButton.setOnClickListener(this);

        signUpText = (TextView) findView(R.id.tvSignUp);

        thirdPartyLoginText = (TextView) findView(R.id.tv_third);
        thirdPartyLoginText.setOnClickListener(this);
        smsLoginText = (TextView) findView(R.id.tv_sms_login);
        smsLoginText.setOnClickListener(this);

        privacyPolicyText = (TextView) findView(R.id.tv_01);
        separatorText = (TextView) findView(R.id.tv_);
        termsText = (TextView) findView(R.id.tv_02);
        privacyPolicyText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        privacyPolicyText.setOnClickListener(this::openTermsOfUse);
        separatorText.setText("&");
        termsText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        termsText.setOnClickListener(this::openPrivacyPolicy);
    }

    /**
     * Checks the trimmed text, and sendSmsCode is called with the same trimmed text, so leading or
     * trailing spaces do not reach the request.
     */
    private boolean isMobileValid() {
        if (!ValidatorUtil.isValidPhone(accountEditText.getText()
                .toString().trim())) {
            getHelper().showMessage(getString(R.string.yi_user_error_mobile_format));
            return false;
        }
        return true;
    }

    public void sendSmsCode(final String phoneNumber, String countryCode, String codeType) {
        // Expects UserManager to hold a user; if getUser() returned null, this line would throw
        // before any request is made.
        CloudApiClient api = new CloudApiClient(UserManager.getInstance().getUser().getUserToken(),UserManager.getInstance().getUser().getUserTokenSecret());
        api.callApi(phoneNumber, countryCode, codeType, new YiJsonHttpResponseHandler() {
            @Override
            public void onYiSuccess(int statusCode, JSONObject response) {
                AntsLog.e("===", "doGetSmsValidationCode onSuccess statusCode=" + response);
                // A missing or non-integer code gives -1, which falls through to the unknown-error
                // message.
                int code = response.optInt("code", -1);
                if (code == 20000) {
                    // Only code 20000 moves on; the next screen receives the trimmed number and
                    // isLogin set to true.
                    Intent mIntent = new Intent(IdentifyingLoginActivity.this, FindPassWordTwoStepActivity.class);
                    mIntent.putExtra("number", phoneNumber);
                    mIntent.putExtra("isLogin", true);
                    startActivity(mIntent);
                } else if (code == 40120) {
                    getHelper().showMessage(getResources().getString(R.string.yi_user_error_sms_validation_code));
                } else if (code == 41502) {
                    getHelper().showMessage(getResources().getString(R.string.yi_user_error_sms_send_failed));
                }else if(code==20264){
                    getHelper().showMessage(getResources().getString(R.string.account_phone_login_sms_limit));
                }
                else {
                    getHelper().showMessage(getResources().getString(R.string.yi_user_error_unknown));
                }
            }

            @Override
            public void onYiFailure(int statusCode, String responseString) {
                AntsLog.e("===", "doGetSmsValidationCode onYiFailure statusCode=" + responseString);
                // HTTP or transport failures show the generic unknown-error message without
                // looking at statusCode.
                getHelper().showMessage(R.string.yi_user_error_unknown);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The base handler runs first for every tap, before the ids handled here.
        super.onClick(v);
        switch (v.getId()) {

            case R.id.tv_next:
                // A rejected tap returns before validation, so no message is shown and no request
                // is sent.
                if(!ClickFilter.canClick())
                    return;
                if (isMobileValid()) {
                    // The country code is sent empty and the code type as "0"; the number is
                    // trimmed the same way isMobileValid checked it.
                    sendSmsCode(accountEditText.getText().toString().trim(), "", "0");
                }
                break;
            case R.id.tv_sms_login:
                Intent smsLoginIntent = new Intent(this, AccountLoginActivity.class);
                startActivity(smsLoginIntent);
                break;
            case R.id.tv_third:
                // Closing returns to whichever activity started this one.
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_identifying_login);
        isRegister = getIntent().getBooleanExtra("isRegister", false);
        setTitle("手机号登录注册");
        initViews();
        initEvents();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers a destroy that happens before initEvents assigned the handle.
        if (loginSubscription != null) {
            loginSubscription.dispose();
        }
    }
}
