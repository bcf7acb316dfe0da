package com.dorvania.yicamera.base;

import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.AntsCameraManage;

/**
 * The app's cameras as the screens see them, over the camera layer's AntsCameraManage: the main
 * screens open them when the app comes to the foreground and close them after it has been in the
 * background a while.
 */
public class CameraFactory {

    /** The app is in the foreground again: the user's cameras connect. */
    public static void onAppForeground() {
        AntsCameraManage.openAllCamera();
    }

    public static void closeAll() {
        AntsCameraManage.closeAllCamera();
    }

    /** Closes every camera but the given one, which stays connected. */
    public static void closeAllExcept(AntsCamera camera) {
        AntsCameraManage.closeAllCameraExcludeUid(camera.getUID());
    }
}
