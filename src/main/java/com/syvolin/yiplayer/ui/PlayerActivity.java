package com.syvolin.yiplayer.ui;

import android.os.Bundle;

import com.syvolin.base.ui.BaseActivity;
import com.syvolin.yiplayer.R;

/**
 * The player screen (route "/iot/video_player"): shows PlayerFragment, which gets this screen's
 * extras as its arguments.
 */
public class PlayerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        if (savedInstanceState == null) {
            PlayerFragment fragment = new PlayerFragment();
            fragment.setArguments(getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.flPlayerContainer, fragment).commit();
        }
    }
}
