package com.syvolin.camera.sdk;

/**
 * The alarm sounds a camera plays; the ordinal is the code the camera and the server take.
 * L_DEFAULT is the camera's own sound, L_user_defined one the user recorded.
 */
public enum AlarmType {
    L_DEFAULT, L_user_defined
}
