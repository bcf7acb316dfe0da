package com.dorvania.yicamera.activity.camera;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

/**
 * A multi-view window's camera in full screen: the camera's player for the "uid" and
 * "is_need_pin_code" given, turned to landscape as the player's own full-screen button turns it.
 */
public class MutiPlayerLandscapeActivity extends CameraPlayerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }
}
