/*
 * Hosts an AlertFragment in the alertFrame container under a hidden title bar, choosing the
 * panorama page type when the launching intent has IS_PANORAMA set to true and the message page
 * type otherwise, including when the extra is missing.
 */
package com.dorvania.yicamera.activity.message;

import android.os.Bundle;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dorvania.yicamera.R;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.dorvania.yicamera.fragment.AlertFragment;

public class AlertActivity extends SimpleBarRootActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert);
        hideTitleBar(false);

        boolean isPanorama = getIntent().getBooleanExtra("IS_PANORAMA", false);

        AlertFragment alertFragment = new AlertFragment();
        alertFragment.setAlertPageType(isPanorama ? AlertFragment.ALERT_PAGE_PANORAMA : AlertFragment.ALERT_PAGE_MESSAGE);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // replace swaps out any fragment already in the frame rather than stacking a second one on
        // top.
        transaction.replace(R.id.alertFrame, alertFragment);
        transaction.commit();
    }
}
