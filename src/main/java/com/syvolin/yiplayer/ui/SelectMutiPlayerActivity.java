package com.syvolin.yiplayer.ui;

import android.os.Bundle;

import com.syvolin.base.ui.BaseActivity;
import com.syvolin.yiplayer.R;

/**
 * Where the user picks the cameras of the multi-camera screen: shows SelectMutiPlayerFragment,
 * which gets this screen's extras (QUARTER_INFO) as its arguments.
 */
public class SelectMutiPlayerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_muti_player);
        if (savedInstanceState == null) {
            SelectMutiPlayerFragment fragment = new SelectMutiPlayerFragment();
            fragment.setArguments(getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.flSelectContainer, fragment).commit();
        }
    }
}
