/*
 * Shows the password-change screen: on creation it runs the base activity setup and then inflates
 * the activity's layout.
 */
package com.dorvania.yicamera.modifypassword;

import android.os.Bundle;

import com.dorvania.yicamera.R;
import com.syvolin.base.ui.SimpleBarRootActivity;

public class ModifyPasswordActivity extends SimpleBarRootActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_password);
    }
}
