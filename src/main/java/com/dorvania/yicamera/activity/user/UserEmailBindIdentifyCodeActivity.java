/*
 * Second step of changing the bound email: it reads the new address passed as LOGIN_EMAIL, takes
 * the verification code the user enters, and submits both through getSecurityProp with the user's
 * token pair. On the success code it stores the email returned by the server in the in-memory User
 * and finishes with RESULT_OK, which makes UserEmailBindChangeActivity finish as well. The OK
 * button is enabled only while the code field has text.
 */
package com.dorvania.yicamera.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import com.dorvania.yicamera.R;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.bean.User;
import com.dorvania.yicamera.http.CloudApiClient;
import com.dorvania.yicamera.http.JsonResponseHandler;
import com.dorvania.yicamera.view.EdittextLayout;
import com.syvolin.log.AntsLog;

import org.json.JSONObject;

public class UserEmailBindIdentifyCodeActivity extends SimpleBarRootActivity implements EdittextLayout
        .OnPasswordEyeClickListener {
    public static final String TAG = "UserEmailBindIdentifyCodeActivity";

    private EdittextLayout etEmailCode;
    private Button btnOK;

    /**
     * Set only from the launching intent and sent unchanged with each submission.
     */
    private String email;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_email_bind_identify_code);
        setTitle(getString(R.string.user_email_bind));

        Intent intent = getIntent();
        if (intent != null) {
            email = intent.getStringExtra("LOGIN_EMAIL");
        }
        AntsLog.d(TAG, "email=" + email);

        etEmailCode = (EdittextLayout) findViewById(R.id.etEmailCode);
        // The code field reuses the email_max_length resource as its length cap.
        etEmailCode.getEdittext().setFilters(new InputFilter[]{new InputFilter.LengthFilter(getResources().getInteger
                (R.integer.email_max_length))});


        // The layout's btnSave id is bound here under the field name btnOK.
        btnOK = (Button) findViewById(R.id.btnSave);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSave();
            }
        });

        btnOK.setEnabled(false);
        etEmailCode.getEdittext().addTextChangedListener(textWatcher);
    }

    private void doModifyUserEmail(final String newEmail, final String vcode) {
        showLoading();
        User user = UserManager.getInstance().getUser();
        CloudApiClient cloudApiClient = new CloudApiClient(user.getUserToken(), user.getUserTokenSecret());
        cloudApiClient.getSecurityProp(user.getUserAccount(), newEmail, vcode, new JsonResponseHandler() {
            @Override
            public void onJsonResult(int statusCode, JSONObject response) {
                AntsLog.d(TAG, "doModifyUserEmail onYiSuccess response=" + response);
                dismissLoading();
                // A missing code reads as -1 and ends in the generic error message.
                int code = response.optInt("code", -1);

                if (code == 20000) {
                    // The email is taken from the response's data object rather than from the
                    // locally held address.
                    UserManager.getInstance().getUser().setUserEmail(response.optJSONObject("data").optString
                            ("email"));
                    Intent intent = new Intent();
                    // UserEmailBindChangeActivity waits for RESULT_OK under request code 6006
                    // before it finishes.
                    setResult(RESULT_OK, intent);
                    finish();
                } else if (code == 50107) {
                    // 50107 shows a dialog message, while 40111 marks the code field so the user
                    // can retype the code.
                    getHelper().showMessage(R.string.yi_user_error_email_binded);
                } else if (code == 40111) {
                    etEmailCode.showError(getString(R.string.yi_user_error_code));
                } else {
                    getHelper().showMessageText(getString(R.string.yi_user_error_unknown));
                }

            }

            @Override
            public void onResult(int statusCode, String response) {
                // Any failure ends the loading state and shows the generic error; the screen stays
                // open for another try.
                dismissLoading();
                getHelper().showMessageText(getString(R.string.yi_user_error_unknown));
                AntsLog.d(TAG, "doModifyUserEmail onYiSuccess onYiFailure=" + response);
            }
        });

    }

    private void onSave() {
        // The code is trimmed before sending, and the stored email goes with it unchanged.
        String identifyCode = etEmailCode.getEdittext().getText().toString().trim();
        doModifyUserEmail(email, identifyCode);
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (TextUtils.isEmpty(etEmailCode.getEdittext().getText().toString())) {
                btnOK.setEnabled(false);
            } else {
                btnOK.setEnabled(true);
            }
        }
    };

    /**
     * Required by EdittextLayout.OnPasswordEyeClickListener; the body is empty.
     */
    @Override
    public void onPasswordEyeClicked() {
    }

}
