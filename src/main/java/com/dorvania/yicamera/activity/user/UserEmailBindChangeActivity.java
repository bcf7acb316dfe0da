/*
 * First step of changing the bound email: it takes a new address and the account password,
 * validates them locally, then calls requestEditSecurityProp with the current user's token pair.
 * On the success code it opens UserEmailBindIdentifyCodeActivity with the new address and waits
 * for its result. When that screen returns RESULT_OK this one finishes too, so both leave
 * together. The save button follows only the email field, and the server's code value chooses
 * which field or message shows an error.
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
import com.dorvania.yicamera.util.ValidatorUtil;
import com.dorvania.yicamera.view.EdittextLayout;
import com.syvolin.log.AntsLog;

import org.json.JSONObject;

public class UserEmailBindChangeActivity extends SimpleBarRootActivity implements EdittextLayout
        .OnPasswordEyeClickListener {
    public static final String TAG = "UserEmailBindChangeActivity";
    private EdittextLayout etNewEmail, etPassword;
    private Button btnSave;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_email_bind_change);
        setTitle(getString(R.string.user_email_bind));


        etNewEmail = (EdittextLayout) findViewById(R.id.etNewEmail);
        // Length caps come from integer resources; setFilters replaces any filters the layout
        // already set.
        etNewEmail.getEdittext().setFilters(new InputFilter[]{new InputFilter.LengthFilter(getResources().getInteger
                (R.integer.email_max_length))});

        etPassword = (EdittextLayout) findViewById(R.id.etPassword);
        etPassword.getEdittext().setFilters(new InputFilter[]{new InputFilter.LengthFilter(getResources().getInteger
                (R.integer.password_max_length))});
        etPassword.setOnPasswordEyeClickListener(this);


        btnSave = (Button) findViewById(R.id.btnSave);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSave();
            }
        });

        // Disabled until the email field has text; only the email field has a watcher, so typing a
        // password does not change this.
        btnSave.setEnabled(false);
        etNewEmail.getEdittext().addTextChangedListener(textWatcher);
    }

    /**
     * Checks in order: the email must be non-empty and well formed, otherwise an error goes on the
     * email field and false is returned; then the password must be non-empty. An empty password
     * returns false without showing any error.
     */
    private boolean checkValidation() {
        String newEmail = etNewEmail.getEdittext().getText().toString().trim();
        String password = etPassword.getEdittext().getText().toString().trim();
        boolean result = !TextUtils.isEmpty(newEmail) && ValidatorUtil.isValidEmail(newEmail);

        if (!result) {
            etNewEmail.showError(getString(R.string.yi_user_error_input_email_format));
            return false;
        }

        if (TextUtils.isEmpty(password)) {
            return false;
        }

        return true;
    }

    private void getEmailCode(final String newEmail, String password) {
        showLoading();
        User user = UserManager.getInstance().getUser();
        // A new client is built per request from the stored token and token secret of the current
        // user.
        CloudApiClient cloudApiClient = new CloudApiClient(user.getUserToken(), user.getUserTokenSecret());
        cloudApiClient.requestEditSecurityProp(user.getUserAccount(), newEmail, password, new JsonResponseHandler() {
            @Override
            public void onJsonResult(int statusCode, JSONObject response) {
                AntsLog.d(TAG, "getEmailCode onYiSuccess response=" + response);
                dismissLoading();
                // A response without a numeric code reads as -1 and falls through to the generic
                // unknown-error branch.
                int code = response.optInt("code", -1);

                // 20000 is the branch that moves on to code entry; 50107 marks the email field and
                // 20261 the password field.
                if (code == 20000) {
                    Intent intent = new Intent(UserEmailBindChangeActivity.this, UserEmailBindIdentifyCodeActivity
                            .class);
                    // The LOGIN_EMAIL key must match the one UserEmailBindIdentifyCodeActivity
                    // reads in its onCreate.
                    intent.putExtra("LOGIN_EMAIL", newEmail);
                    // Request code 6006 must match the check in onActivityResult, or this screen
                    // will not close after a successful bind.
                    startActivityForResult(intent, 6006);
                } else if (code == 50107) {
                    etNewEmail.showError(getString(R.string.yi_user_error_email_binded));
                } else if (code == 20261) {
                    // 20261: wrong password
                    etPassword.showError(getString(R.string.yi_user_error_password));
                } else {
                    getHelper().showMessageText(getString(R.string.yi_user_error_unknown));
                }

            }

            @Override
            public void onResult(int statusCode, String response) {
                AntsLog.d(TAG, "getEmailCode onYiFailure response=" + response);
                dismissLoading();
                getHelper().showMessageText(getString(R.string.yi_user_error_unknown));
            }
        });
    }


    /**
     * The trimmed values are read again after validation, so the request sends exactly what was
     * checked.
     */
    private void onSave() {
        boolean result = checkValidation();

        if (!result) return;

        String newEmail = etNewEmail.getEdittext().getText().toString().trim();
        String password = etPassword.getEdittext().getText().toString().trim();

        getEmailCode(newEmail, password);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the code screen closes this one; any other result leaves
        // the form as it was filled in.
        if (requestCode == 6006 && resultCode == RESULT_OK) {
            finish();
        }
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
            // Besides the enabled flag, the background drawable is swapped so that the state is
            // visible.
            if (TextUtils.isEmpty(etNewEmail.getEdittext().getText().toString())) {
                btnSave.setEnabled(false);
                btnSave.setBackgroundResource(R.drawable.btn_reset_passwd);
            } else {
                btnSave.setEnabled(true);
                btnSave.setBackgroundResource(R.drawable.shape_radius50_stroke_blue);
            }
        }
    };

    /**
     * Required by EdittextLayout.OnPasswordEyeClickListener; nothing extra happens here.
     */
    @Override
    public void onPasswordEyeClicked() {
    }

}
