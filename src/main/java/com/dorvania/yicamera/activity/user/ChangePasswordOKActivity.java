/*
 * Shows up to three result lines passed in the starting Intent, then sends the user back to the
 * login screen. Each of the TEXT1 to TEXT3 extras that is present is set on its text view and made
 * visible; an absent extra leaves its view as the layout defines it. The return button, the back
 * key and the toolbar navigation icon all call logOut. logOut ends the session, starts the login
 * activity in a cleared new task and finishes this one.
 */
package com.dorvania.yicamera.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.dorvania.yicamera.activity.login.LoginPlatformInternationalActivity;
import com.dorvania.yicamera.base.UserManager;

public class ChangePasswordOKActivity extends SimpleBarRootActivity {
    private TextView tv1;
    private TextView tv2;
    private TextView tv3;
    /**
     * Intent extra keys a caller uses to fill the three lines; a key left out leaves its line
     * unchanged.
     */
    public static final String TEXT1 = "text1";
    public static final String TEXT2 = "text2";
    public static final String TEXT3 = "text3";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_result);
        setTitleBarBackground(R.color.white);
        Intent intent = getIntent();
        String text1 = intent.getStringExtra(TEXT1);
        String text2 = intent.getStringExtra(TEXT2);
        String text3 = intent.getStringExtra(TEXT3);
        tv1 = findViewById(R.id.text1);
        tv2 = findViewById(R.id.text2);
        tv3 = findViewById(R.id.text3);
        if (text1 != null) {
            tv1.setText(text1);
            tv1.setVisibility(View.VISIBLE);
        }
        if (text2 != null) {
            tv2.setText(text2);
            tv2.setVisibility(View.VISIBLE);
        }
        if (text3 != null) {
            tv3.setText(text3);
            tv3.setVisibility(View.VISIBLE);
        }
        findView(R.id.btnReturn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logOut();
            }
        });
    }


    private void logOut() {
        UserManager.getInstance().logout2(getApplicationContext());
        Intent intent = new Intent(this, LoginPlatformInternationalActivity.class);
        // NEW_TASK together with CLEAR_TASK removes every activity in the task, so the login
        // screen is the only one left.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super has already begun finishing this activity; logOut still runs afterwards and starts
        // the login screen.
        logOut();
    }

    @Override
    public void onNavigationIconClick(View view) {
        super.onNavigationIconClick(view);
        logOut();
    }


}
