package com.dorvania.yicamera.activity.camera;

/**
 * A multi-view window's camera full screen (route "/muti/fullscreen", the window's full-screen
 * button): the multi-view's full-screen screen, which opens the camera's player in landscape.
 */
public class JumpFullscreenActivity extends MutiPlayerFullscreenActivity {
}
