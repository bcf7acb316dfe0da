package com.dorvania.yicamera.activity.camera;

import android.os.Bundle;

import com.dorvania.yicamera.R;
import com.syvolin.base.ui.SimpleBarRootActivity;

/**
 * What the camera asks of the Wi-Fi it joins (a 2.4 GHz network, a name and password the camera
 * can read), opened from the Wi-Fi setup screen.
 */
public class WifiRequirementActivity extends SimpleBarRootActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_requirement);
        setTitle(R.string.wifi_requirement_title);
    }
}
