/*
 * Hosts a CloudMyFragment in this screen's fragment container, built from the launching intent's
 * "uid", "model" and "is_need_pin_code" extras.
 */
package com.syvolin.cloud.newCloud.activity;

import android.os.Bundle;

import com.syvolin.base.ui.BaseActivity;
import com.syvolin.cloud.R;
import com.syvolin.cloud.newCloud.fragment.CloudMyFragment;

public class CloudMyActivity extends BaseActivity {
    public static final String TAG = "CloudMyActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cl_activity_cloud_my);
        CloudMyFragment fragment = CloudMyFragment.newInstance(getIntent().getStringExtra("uid"),
                getIntent().getStringExtra("model"),
                getIntent().getBooleanExtra("is_need_pin_code", false));
        // replace removes whatever fragment already occupies fragment_container, so only this one
        // is shown; the pin-code flag falls back to false when the extra is absent.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment)
                .commit();
    }
}
