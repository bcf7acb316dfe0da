package com.dorvania.camera.sdk;

/**
 * Called when a connection reports a password error state, instead of the normal error callback.
 */
public interface PasswordInvalidProcesser {
    void onPasswordInvalid(AntsCamera camera);
}
