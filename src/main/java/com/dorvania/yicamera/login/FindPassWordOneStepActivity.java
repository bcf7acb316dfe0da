/*
 * First screen of password recovery: it takes a phone number and enables next only while the field
 * is non-empty. When next is tapped it checks the phone format, opens FindPassWordTwoStepActivity
 * with the number, and closes itself. It sets no isLogin extra, so the second screen runs in
 * recovery mode and requests an SMS code on open.
 */
package com.dorvania.yicamera.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.util.ClickFilter;
import com.dorvania.yicamera.util.ValidatorUtil;
import com.syvolin.base.ui.SimpleBarRootActivity;

public class FindPassWordOneStepActivity extends SimpleBarRootActivity {

    private TextView accountInput;
    private TextView nextView;

    private TextWatcher accountWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Each keystroke checks only whether the field is empty; the phone format is validated
            // later, in onClick.
            nextView.setEnabled(!TextUtils.isEmpty(accountInput.getText().toString()));
        }
    };

    private void initViews() {
        accountInput = (TextView) findView(R.id.et_account);
        accountInput.addTextChangedListener(accountWatcher);
        nextView = (TextView) findView(R.id.tv_next);
        nextView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Tapping next returns early, without leaving the screen, when ClickFilter refuses the
        // click or ValidatorUtil rejects the number; only a rejected number shows the format
        // error.
        if (v.getId() == R.id.tv_next) {
            if (!ClickFilter.isClickAllowed()) {
                return;
            } else if (!ValidatorUtil.isValidPhone(accountInput.getText().toString())) {
                getHelper().showMessage(getString(R.string.yi_user_error_mobile_format));
                return;
            }
            Intent intent = new Intent();
            // The key must stay "number", because the second screen reads it with
            // getStringExtra("number") and masks it straight away.
            intent.putExtra("number", accountInput.getText().toString());
            intent.setClass(FindPassWordOneStepActivity.this, FindPassWordTwoStepActivity.class);
            startActivity(intent);
            // Finishing removes this screen, so going back from step two does not return here.
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_password_onestep);
        setTitle(R.string.find_password);
        initViews();
    }
}
