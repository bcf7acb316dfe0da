/*
 * Final step of account deletion: it collects the account password, asks for confirmation, sends
 * the password through UserManager.updateUserAccount and, on the success callback, logs out and
 * restarts at the region's login screen. The delete button is enabled only while the password
 * field has text, and textWatcher keeps it in step. The email is captured in onCreate, before
 * logout, so it can still be handed to the login screen afterwards. Failures are split between a
 * field error for a wrong password and a general message.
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
import com.dorvania.yicamera.activity.login.LoginPlatformInternationalActivity;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.http.api.ResultCallback;
import com.dorvania.yicamera.activity.login.LoginPlatformActivity;
import com.dorvania.yicamera.region.RegionConfig;
import com.dorvania.yicamera.view.EdittextLayout;
import com.syvolin.base.ui.DialogButtonListener;
import com.syvolin.base.ui.SimpleDialogFragment;

public class UserAccountDeletePasswordActivity extends SimpleBarRootActivity {
    private static final String TAG = "UserAccountDeletePasswordActivity";

    Button btnDelete;
    EdittextLayout etPassword;

    /**
     * Captured in onCreate, before logout2 runs, and later passed to the login screen as the
     * user_account_delete_success extra.
     */
    String userEmail;
    String password;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_account_password);
        setTitle(R.string.yi_user_current_account_delete);
        setBaseLineTitleBarColor(getResources().getColor(R.color.windowBackground));


        userEmail = UserManager.getInstance().getUser().getUserEmail();

        btnDelete = findView(R.id.btnDelete);
        etPassword = findView(R.id.etPassword);
        // Caps typed input at the password_max_length integer resource; setFilters replaces any
        // filters the field already had.
        etPassword.getEdittext().setFilters(new InputFilter[]{new InputFilter.LengthFilter(getResources().getInteger(R
                .integer.password_max_length))});
        etPassword.getEdittext().addTextChangedListener(textWatcher);
        // Starts disabled because the field is empty; textWatcher enables it once text appears.
        btnDelete.setEnabled(false);

        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDelete();
            }
        });

    }

    private void onDelete() {

        // Stored in a field so the dialog callback below can read it; trim drops leading and
        // trailing spaces before the value is sent.
        password = etPassword.getEdittext().getText().toString().trim();

        getHelper().showConfirmDialog(R.string.yi_user_current_account_delete_confirm, new DialogButtonListener() {
            @Override
            public void onPositiveClick(SimpleDialogFragment fragment) {
                // The loading indicator covers the request, and each of the two result callbacks
                // dismisses it.
                showLoading();
                UserManager.getInstance().updateUserAccount(password, new ResultCallback<Boolean>() {
                    @Override
                    public void onResult(int result, Boolean data) {
                        dismissLoading();

                        // The order is logout, then starting the login screen, then finish, so the
                        // login screen is opened only after the local logout call.
                        UserManager.getInstance().logout2(getApplicationContext());

                        // The login screen is chosen by region: LoginPlatformActivity when
                        // RegionConfig.isChinaCountry() is true, otherwise
                        // LoginPlatformInternationalActivity.
                        Intent intent = new Intent(UserAccountDeletePasswordActivity.this, RegionConfig.isChinaCountry() ?  LoginPlatformActivity.class: LoginPlatformInternationalActivity.class);
                        // CLEAR_TASK only takes effect together with NEW_TASK; together they drop
                        // the whole back stack, so Back cannot return to the account screens.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("user_account_delete_success", userEmail);
                        startActivity(intent);
                        finish();
                    }

                    @Override
                    public void onResult(int errorCode, Bundle requestHolder) {
                        dismissLoading();

                        // 20261: wrong password
                        if (errorCode == 20261) {
                            // The error is shown on the password field so the user can retype and
                            // press delete again; any other code gets a generic failure message.
                            etPassword.showError(getString(R.string.yi_user_error_password));
                        } else {
                            getHelper().showMessage(R.string.yi_user_current_account_delete_failure);
                        }

                    }
                });
            }

            @Override
            public void onNegativeClick(SimpleDialogFragment fragment) {

            }
        });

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
            // The button is enabled exactly when the field holds at least one character.
            if (TextUtils.isEmpty(etPassword.getEdittext().getText().toString())) {
                btnDelete.setEnabled(false);
            } else {
                btnDelete.setEnabled(true);
            }
        }
    };


}
