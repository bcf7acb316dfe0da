/*
 * Hosts the baby voice list in a bare FrameLayout, with no layout file.
 */
package com.syvolin.babycam.voice;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.syvolin.base.ui.BaseActivity;

/**
 * The baby voice page: the list of recorded voices (BabyVoiceListFragment).
 */
public class BabyVoiceActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(android.R.id.widget_frame);
        setContentView(container);
        // After a recreation the fragment manager restores the list itself, and adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(container.getId(), new BabyVoiceListFragment()).commit();
        }
    }
}
