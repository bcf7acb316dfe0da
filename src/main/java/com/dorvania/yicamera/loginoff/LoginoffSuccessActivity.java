package com.dorvania.yicamera.loginoff;

import android.content.Intent;
import android.os.Bundle;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.login.LoginPlatformActivity;
import com.dorvania.yicamera.base.UserManager;
import com.syvolin.base.ui.SimpleBarRootActivity;

/**
 * Tells the user that the account is deleted; its button (and back) signs out and leaves for the
 * sign-in screen, as a new task.
 */
public class LoginoffSuccessActivity extends SimpleBarRootActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loginoff_success);
        setTitle(R.string.yi_user_current_account_delete);
        findViewById(R.id.btnOk).setOnClickListener(v -> toLogin());
    }

    @Override
    public void onBackPressed() {
        toLogin();
    }

    private void toLogin() {
        UserManager.getInstance().logout2(this);
        Intent intent = new Intent(this, LoginPlatformActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
