/*
 * Reads the e-mail and password passed in the intent under USER_EMAIL and USER_PASSWORD, and shows
 * the e-mail in the sent notice. Both buttons go through the activity's own onClick. Resend shows
 * a loading indicator and calls the cloud API, and whichever handler callback runs hides it and
 * shows a message. Sign-in just closes the screen.
 */
package com.dorvania.yicamera.activity.login;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.http.CloudApiClient;
import com.dorvania.yicamera.http.JsonResponseHandler;
import com.syvolin.base.ui.SimpleBarRootActivity;

import org.json.JSONObject;

/**
 * Shown after an e-mail sign-up: tells where the activation mail went, sends it again on request
 * with the new account's e-mail and password, and leads back to sign-in.
 */
public class VerificationEmailActivity extends SimpleBarRootActivity {
    private String email;
    private String password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verification_email);
        setTitle(R.string.account_regist_YI);
        email = getIntent().getStringExtra("USER_EMAIL");
        password = getIntent().getStringExtra("USER_PASSWORD");
        ((TextView) findView(R.id.tvVerificationEmail)).setText(
                String.format(getString(R.string.account_layout_activation_sent), email));
        findView(R.id.btnResend).setOnClickListener(this);
        findView(R.id.btnSignIn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // super.onClick runs first for every click; the switch then acts only on the two buttons
        // registered in onCreate.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btnResend:
                resend();
                break;
            case R.id.btnSignIn:
                finish();
                break;
        }
    }

    private void resend() {
        showLoading();
        new CloudApiClient(null, null).resendActivationCode("", email, password, new JsonResponseHandler() {
            @Override
            public void onResult(int code, String response) {
                dismissLoading();
                getHelper().showMessage(R.string.yi_user_error_unknown);
            }

            @Override
            public void onJsonResult(int code, JSONObject response) {
                dismissLoading();
                // Only a code field of 20000 counts as resent. Any other value, or a missing field
                // read as -1, shows the unknown-error message.
                getHelper().showMessage(response.optInt("code", -1) == 20000
                        ? R.string.account_layout_activation_resent : R.string.yi_user_error_unknown);
            }
        });
    }
}
