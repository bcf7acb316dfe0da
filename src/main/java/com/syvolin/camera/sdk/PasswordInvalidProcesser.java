package com.syvolin.camera.sdk;

import java.util.HashMap;

/**
 * Called when a camera refuses the password, instead of the listener's error callback; it is
 * expected to fetch the current password and give it to the camera (AntsCamera.updatePassword),
 * or to end with AntsCamera.receivePasswordError. The SDK also hands it its statistics events
 * (onUmengEvent, onUmengTimeEvent) to report.
 */
public interface PasswordInvalidProcesser {
    void onPasswordInvalid(AntsCamera camera);

    default void onUmengEvent(String eventId, HashMap<String, String> attributes) {
    }

    default void onUmengTimeEvent(String eventId, int duration, HashMap<String, String> attributes) {
    }
}
