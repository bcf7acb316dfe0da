/*
 * Hosts an AlertFragment in the flUserMsgTip container and configures it from two intent extras.
 * alertPageType is applied only when given, with -1 meaning absent. canReturn defaults to false
 * and decides whether the fragment shows a back button.
 */
package com.dorvania.yicamera.activity.user;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.dorvania.yicamera.R;
import com.syvolin.base.ui.BaseActivity;
import com.dorvania.yicamera.fragment.AlertFragment;

public class UserMessageActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_message);
        AlertFragment alertFragment = new AlertFragment();
        int alertPageType = getIntent().getIntExtra("alertPageType", -1);
        // When the extra is absent, the fragment keeps its own default page type.
        if (alertPageType != -1) {
            alertFragment.setAlertPageType(alertPageType);
        }
        boolean isReturn = getIntent().getBooleanExtra("canReturn", false);
        alertFragment.isShowBackBtn(isReturn);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace swaps out whatever fragment is already in the container, so only one alert
        // fragment is shown there.
        transaction.replace(R.id.flUserMsgTip, alertFragment);
        transaction.commit();
    }
}
