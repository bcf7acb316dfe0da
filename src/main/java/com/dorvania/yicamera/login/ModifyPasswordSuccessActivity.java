/*
 * Shows the final screen after a password change. It signs the user out as soon as it is created
 * and offers only a way back to the platform login screen. The confirm button and the back key
 * both start that login screen in a fresh task and finish this one, so no earlier screen of the
 * signed-in session stays on the back stack.
 */
package com.dorvania.yicamera.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.login.LoginPlatformActivity;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.dorvania.yicamera.base.UserManager;
import com.syvolin.log.AntsLog;

public class ModifyPasswordSuccessActivity extends SimpleBarRootActivity {
    private TextView tv_confirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideTitleBar(true);
        // logout2 runs before the layout is set, so the session is cleared even if the user never
        // taps confirm.
        UserManager.getInstance().logout2(getApplicationContext());
        setContentView(R.layout.activity_modify_password_success);
        tv_confirm = (TextView) findView(R.id.tv_confirm);
        tv_confirm.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_confirm://重新登录
                Intent intent = new Intent(this, LoginPlatformActivity.class);
                // CLEAR_TASK takes effect only together with NEW_TASK; combined, they replace the
                // whole task with the login screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
                break;
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 reacts only to the first press, not to auto-repeat from a held key;
        // returning true keeps the default back handling from running.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            AntsLog.e("==", "=点击了返回=");
            Intent intent = new Intent(this, LoginPlatformActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
