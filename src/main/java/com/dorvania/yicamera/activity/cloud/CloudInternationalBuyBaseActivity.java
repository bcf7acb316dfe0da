/*
 * Base for activities in a purchase flow that can close a chain of stacked screens through
 * activity results. finishParentActivity returns RESULT_OK with a "finish_parent_activity" flag
 * and an optional target class name. Each parent built on this class that receives that result in
 * onActivityResult finishes in turn, forwarding the same name, until the result reaches the
 * activity whose class name matches.
 */
package com.dorvania.yicamera.activity.cloud;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.syvolin.base.ui.SimpleBarRootActivity;

public class CloudInternationalBuyBaseActivity extends SimpleBarRootActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void finishParentActivity(String lastActivityName) {
        Intent successIntent = new Intent();
        successIntent.putExtra("finish_parent_activity", true);
        if (!TextUtils.isEmpty(lastActivityName)) {
            successIntent.putExtra("last_activity_name", lastActivityName);
        }
        setResult(RESULT_OK, successIntent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }
        boolean finishParentActivity = data.getBooleanExtra("finish_parent_activity", false);
        String lastActivityName = data.getStringExtra("last_activity_name");
        String thisActivityName = getClass().getName();

        // Example: A starts B, which starts C, each for result. C calls finishParentActivity with
        // A's class name; B's name differs, so B finishes too, and A's matches, so A stays open. A
        // null name never matches, so every parent built on this class closes.
        if (finishParentActivity && !thisActivityName.equals(lastActivityName)) {
            finishParentActivity(lastActivityName);
        }
    }
}
