/*
 * Screen that only inflates the activty_fanli layout when created, with no fields, listeners or
 * other behaviour of its own.
 */
package com.dorvania.yicamera.activity.fanli;

import android.os.Bundle;

import com.dorvania.yicamera.R;
import com.syvolin.base.ui.BaseActivity;

public class FanliActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activty_fanli);
        getSupportFragmentManager().beginTransaction();
    }
}
