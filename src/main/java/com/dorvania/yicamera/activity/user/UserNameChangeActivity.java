/*
 * Lets the signed-in user edit their nickname and send it to the cloud account service. A text
 * watcher keeps the save button disabled while the field is empty or still equals the nickname
 * held by UserManager. onSave trims the input, calls CloudApiClient with the user's token pair,
 * and on server code 20000 hands the new nickname back to the calling screen as a result extra
 * before closing.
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

import org.json.JSONObject;

public class UserNameChangeActivity extends SimpleBarRootActivity {
    private Button btnSave;
    private EdittextLayout etNickname;

    /**
     * Registered on the nickname field, so it runs on every edit, including the programmatic
     * setText in onCreate.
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
            // Compares the untrimmed text, so "  " enables the button, and onSave then trims it to
            // "" and shows the input error instead of calling the server.
            if (TextUtils.isEmpty(etNickname.getEdittext().getText().toString()) ||
                    etNickname.getEdittext().getText().toString().equals(UserManager.getInstance().getUser().getUserNickName())) {
                btnSave.setEnabled(false);
                // The enabled state and the background are switched together so the button always
                // looks the way it behaves.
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
        setContentView(R.layout.activity_user_change_name);
        setTitle(getString(R.string.profile_nickname));
        etNickname = (EdittextLayout) findViewById(R.id.tvNickname);
        InputFilter[] inputFilters = new InputFilter[1];
        // Caps typed or pasted input at the nickname_max_length resource; longer input is cut off
        // by the filter rather than rejected later.
        inputFilters[0] = new InputFilter.LengthFilter(getResources().getInteger(R.integer.nickname_max_length));
        etNickname.getEdittext().setFilters(inputFilters);
        btnSave = (Button) findViewById(R.id.btnSave);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSave();
            }
        });
        // Starts disabled; the setText below fires the watcher, which keeps it disabled because
        // the text matches the stored nickname.
        btnSave.setEnabled(false);
        etNickname.getEdittext().addTextChangedListener(textWatcher);

        User user = UserManager.getInstance().getUser();
        etNickname.getEdittext().setText(user.getUserNickName());
        // Places the cursor after the prefilled nickname so typing appends to it.
        etNickname.getEdittext().setSelection(user.getUserNickName().length());
    }

    private void onSave() {
        final String nickname = etNickname.getEdittext().getText().toString().trim();

        if (TextUtils.isEmpty(nickname)) {
            etNickname.showError(getString(R.string.yi_user_error_nickname_input));
            return;
        }

        showLoading();
        User user = UserManager.getInstance().getUser();
        CloudApiClient cloudApiClient = new CloudApiClient(user.getUserToken(), user.getUserTokenSecret());
        // The two nulls leave the other profile properties out of this update; only the nickname
        // is sent.
        cloudApiClient.updateUserProp(user.getUserAccount(), nickname, null, null, new JsonResponseHandler() {
            @Override
            public void onResult(int code, String msg) {
                // Request-level failure: the loading indicator is cleared and a generic
                // save-failed message shown, with the screen left open for another try.
                dismissLoading();
                getHelper().showMessage(getString(R.string.yi_user_save_fail));
            }

            @Override
            public void onJsonResult(int code, JSONObject response) {
                // A reply with no "code" field falls back to -1 and so takes the failure branch.
                int result = response.optInt("code", -1);
                dismissLoading();
                if (result == 20000) {
                    getHelper().showMessage(getString(R.string.yi_user_save_ok));
                    Intent intent = new Intent();
                    // The caller reads the saved nickname from the "nickname" extra; the result is
                    // set before finish so it is delivered.
                    intent.putExtra("nickname", nickname);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    getHelper().showMessage(getString(R.string.yi_user_save_fail));
                }
            }
        });
    }
}
