package com.dorvania.yicamera.activity.camera;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

/**
 * A multi-view window's camera in full screen, for a camera that the V2 player plays: that player
 * for the "uid" and "is_need_pin_code" given, turned to landscape.
 */
public class MutiPlayerLandscapeV2Activity extends CameraPlayerV2Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }
}
