/*
 * Shows the user brush welcome layout on a white screen without the title baseline, and opens the
 * download screen when Next is pressed.
 */
package com.dorvania.yicamera.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dorvania.yicamera.R;
import com.syvolin.base.ui.SimpleBarRootActivity;

public class UserBrushWelcomeActivity extends SimpleBarRootActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_brush_welcome);
        setTitle(R.string.user_brush);
        hideBaseLine(true);
        setBackground(R.color.white);
        findView(R.id.btnNext).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only btnNext is handled, and other ids do nothing.
        switch (v.getId()) {
            case R.id.btnNext:
                startActivity(new Intent(this, UserBrushDownloadActivity.class));
                break;
        }
    }
}
