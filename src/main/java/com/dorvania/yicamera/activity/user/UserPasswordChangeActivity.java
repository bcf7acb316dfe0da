/*
 * Lets the signed-in user change their account password by entering the old password and the new
 * one twice. A shared text watcher enables saving only when all three fields are non-empty. On
 * save, checkValidation runs local checks in a fixed order and shows the first failure on the
 * relevant field. Only then is changePassword called with the user's token pair. Code 20000 from
 * the server opens ChangePasswordOKActivity and closes this screen; any other code, or a request
 * failure, goes through handleError.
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
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.bean.User;
import com.dorvania.yicamera.http.CloudApiClient;
import com.dorvania.yicamera.http.JsonResponseHandler;
import com.dorvania.yicamera.region.RegionConfig;
import com.dorvania.yicamera.util.ValidatorUtil;
import com.dorvania.yicamera.view.EdittextLayout;

import org.json.JSONObject;

public class UserPasswordChangeActivity extends SimpleBarRootActivity implements EdittextLayout.OnPasswordEyeClickListener {
    private Button btnSave;
    private EdittextLayout etOldPassword;
    private EdittextLayout etNewPassword1;
    private EdittextLayout etNewPassword2;

    /**
     * One instance is attached to all three fields, so each keystroke re-checks every field, not
     * just the one edited.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Only emptiness is checked here; matching, reuse of the old password and strength are
            // left to checkValidation at save time.
            if (TextUtils.isEmpty(etOldPassword.getEdittext().getText().toString())
                    || TextUtils.isEmpty(etNewPassword1.getEdittext().getText().toString())
                    || TextUtils.isEmpty(etNewPassword2.getEdittext().getText().toString())) {
                btnSave.setEnabled(false);
                btnSave.setBackgroundResource(R.drawable.btn_reset_passwd);
            } else {
                btnSave.setEnabled(true);
                btnSave.setBackgroundResource(R.drawable.shape_radius50_stroke_blue);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_change_password);
        setTitle(getString(R.string.account_password_reset));

        etOldPassword = (EdittextLayout) findViewById(R.id.etOldPassword);
        InputFilter[] oldInputFilters = new InputFilter[1];
        // Each field gets its own filter array built from the same password_max_length resource,
        // so the old password is capped at the same length as the new ones.
        oldInputFilters[0] = new InputFilter.LengthFilter(getResources().getInteger(R.integer.password_max_length));
        etOldPassword.getEdittext().setFilters(oldInputFilters);

        etNewPassword1 = (EdittextLayout) findViewById(R.id.etNewPassword1);
        InputFilter[] inputFilters1 = new InputFilter[1];
        inputFilters1[0] = new InputFilter.LengthFilter(getResources().getInteger(R.integer.password_max_length));
        etNewPassword1.getEdittext().setFilters(inputFilters1);

        etNewPassword2 = (EdittextLayout) findViewById(R.id.etNewPassword2);
        InputFilter[] inputFilters2 = new InputFilter[1];
        inputFilters2[0] = new InputFilter.LengthFilter(getResources().getInteger(R.integer.password_max_length));
        etNewPassword2.getEdittext().setFilters(inputFilters2);

        btnSave = (Button) findViewById(R.id.btnSave);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSave();
            }
        });
        // Starts disabled because all three fields start empty.
        btnSave.setEnabled(false);

        etOldPassword.getEdittext().addTextChangedListener(textWatcher);
        etNewPassword1.getEdittext().addTextChangedListener(textWatcher);
        etNewPassword2.getEdittext().addTextChangedListener(textWatcher);
        // Tapping the show-password control on any of the three fields reports the same statistics
        // event through onPasswordEyeClicked.
        etOldPassword.setOnPasswordEyeClickListener(this);
        etNewPassword1.setOnPasswordEyeClickListener(this);
        etNewPassword2.setOnPasswordEyeClickListener(this);

        TextView passwordFormatText = (TextView) findView(R.id.passwordFormatText);
        // The format hint shown under the fields depends on region, matching the extra China-only
        // strength check in checkValidation.
        if (RegionConfig.isChinaCountry()) {
            passwordFormatText.setText(R.string.account_regist_passwordFormat);
        } else {
            passwordFormatText.setText(R.string.yi_user_password_format);
        }
    }

    @Override
    public void onPasswordEyeClicked() {
        StatisticHelper.reportPasswordEyeClick(getApplication(), StatisticHelper.PasswordEyeClickEvent.PASSWORD_EYE_UPDATE);
    }

    /**
     * Returns false at the first failing rule, so only one error shows at a time. For example, new
     * passwords "abc1" and "abd1" stop at the mismatch check on the second field and are never
     * strength-checked.
     */
    private boolean checkValidation() {
        String oldPassword = etOldPassword.getEdittext().getText().toString();
        if (TextUtils.isEmpty(oldPassword)) {
            etOldPassword.showError(getString(R.string.account_regist_password));
            return false;
        }
        String newPassword1 = etNewPassword1.getEdittext().getText().toString();
        String newPassword2 = etNewPassword2.getEdittext().getText().toString();
        // Empty new passwords are not tested separately; the watcher already keeps the button
        // disabled while any field is empty.
        if (!newPassword1.equals(newPassword2)) {
            etNewPassword2.showError(getString(R.string.account_err_enterNotMatch));
            return false;
        }
        // By this point both new entries are equal, so comparing the second one with the old
        // password is the same as comparing the first.
        if (newPassword2.equals(oldPassword)) {
            etNewPassword1.showError(getString(R.string.account_err_passwordSame));
            return false;
        }
        if (!ValidatorUtil.isStrongPassword(newPassword1)) {
            etNewPassword1.showError(getString(R.string.account_err_passwordFormt));
            // A format failure is also reported as a statistics event; the other checks report
            // nothing.
            StatisticHelper.reportInternationalLogin(getApplication(), StatisticHelper.InternationalLoginEvent.INCORRECT_PASSWORD_FORMAT);
            return false;
        }

        // In the China region a password that passes isStrongPassword can still be rejected when
        // checkPasswordStrength returns -1.
        if (RegionConfig.isChinaCountry() && ValidatorUtil.checkPasswordStrength(newPassword1) == -1) {
            etNewPassword1.showError(getString(R.string.account_yi_user_password_weak));
            return false;
        }
        return true;
    }

    /**
     * Receives either the request-level code from onResult or the "code" field from a JSON reply.
     * Only 20261 is shown inline on the old-password field; every other value falls to a generic
     * network message.
     */
    private void handleError(int code) {
        switch (code) {
            // wrong old password
            case 20261:
                etOldPassword.showError(getString(R.string.account_err_password));
                break;
            default:
                getHelper().showMessage(getString(R.string.account_err_network));
                break;
        }
    }

    private void onSave() {
        if (!checkValidation()) return;
        showLoading();
        User user = UserManager.getInstance().getUser();
        CloudApiClient cloudApiClient = new CloudApiClient(user.getUserToken(), user.getUserTokenSecret());
        // Reads the field text again rather than reusing the strings checked in checkValidation;
        // no edit can happen in between because this runs in the same click.
        cloudApiClient.changePassword(user.getUserAccount(), etOldPassword.getEdittext().getText().toString(), etNewPassword1.getEdittext().getText().toString(), new JsonResponseHandler() {
            @Override
            public void onResult(int code, String msg) {
                dismissLoading();
                handleError(code);
            }

            @Override
            public void onJsonResult(int code, JSONObject response) {
                // A reply with no "code" field becomes -1 and is reported through handleError's
                // default branch.
                int result = response.optInt("code", -1);
                dismissLoading();
                if (result == 20000) {
                    Intent intent = new Intent();
                    // The confirmation screen takes its message from the "text1" extra.
                    intent.putExtra("text1", getString(R.string.account_password_resetSuccessful));
                    intent.setClass(UserPasswordChangeActivity.this, ChangePasswordOKActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    handleError(result);
                }
            }
        });
    }
}
