package com.dorvania.yicamera.activity.message;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.dorvania.yicamera.R;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.dorvania.yicamera.fragment.AlertFragment;

/**
 * Hosts an AlertFragment, passing along whether the alerts are panorama alerts.
 */
public class AlertActivity extends SimpleBarRootActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert);
        setTitleBarVisible(true);

        // Defaults to false when the caller omits the extra.
        boolean isPanorama = getIntent().getBooleanExtra("IS_PANORAMA", false);

        AlertFragment alertFragment = new AlertFragment();
        alertFragment.setPanorama(isPanorama);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // replace() ensures only one AlertFragment sits in alertFragment's frame.
        transaction.replace(R.id.alertFrame, alertFragment);
        transaction.commit();
    }
}
