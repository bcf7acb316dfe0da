/*
 * Activity that calls the SimpleBarRootActivity setup and then shows the
 * activity_under_construction layout, adding no other behaviour of its own.
 */
package com.dorvania.yicamera.activity.user;

import android.os.Bundle;

import com.dorvania.yicamera.R;
import com.syvolin.base.ui.SimpleBarRootActivity;

public class UnderConstructionActivity extends SimpleBarRootActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_under_construction);
    }

}
