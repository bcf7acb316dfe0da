package com.syvolin.cloud.newCloud.activity;

import android.os.Bundle;

import com.syvolin.base.ui.BaseActivity;
import com.syvolin.cloud.R;

/**
 * The cloud management screen (route "/cloud/management"): hosts a CloudManageFragment. The
 * "NEW_PAYMENT" extra, set after a payment, has the fragment open the manage page of the first order.
 */
public class CloudManagementActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cl_activity_cloud_management);
        if (savedInstanceState == null) {
            CloudManageFragment fragment = new CloudManageFragment();
            fragment.setJumpNewFlag(getIntent().getBooleanExtra("NEW_PAYMENT", false));
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment)
                    .commit();
        }
    }
}
