package com.syvolin.camera.sdk;

/**
 * Called when a camera refuses the password, instead of the listener's error callback; it is
 * expected to fetch the current password and give it to the camera (AntsCamera.updatePassword),
 * or to end with AntsCamera.receivePasswordError.
 */
public interface PasswordInvalidProcesser {
    void onPasswordInvalid(AntsCamera camera);
}
