/*
 * Shows the new cloud welcome screen; the next button returns to MainActivity and closes this
 * screen, and the device uid from the launching intent is kept in a field.
 */
package com.dorvania.yicamera.activity.bingdevicesuccess;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.MainActivity;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.syvolin.log.AntsLog;

public class CloudWelcomeNewActivity extends SimpleBarRootActivity {

    private String deviceUid;
    private final String logTag="CloudWelcomeNew";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_welcome_new);
        // Null when the launcher passed no "uid" extra.
        deviceUid = getIntent().getStringExtra("uid");
        AntsLog.e(logTag, "onCreate");
        findView(R.id.tv_next).setOnClickListener(view -> onNextClicked(view));
    }



    private void navigateToMain() {
        Intent intent = new Intent(this, MainActivity.class);
        // With CLEAR_TOP and SINGLE_TOP, a MainActivity already in the task is brought to the
        // front and the activities above it are removed. It then gets the intent through
        // onNewIntent instead of being created again.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    private void onNextClicked(View view) {
        navigateToMain();
    }

    private void releaseResources() {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onNavigationIconClick(View v) {
        super.onNavigationIconClick(v);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseResources();
    }

}
