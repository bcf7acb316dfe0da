package com.dorvania.yicamera.bus.event;

/**
 * Posted by the camera list when its refresh of the devices has answered.
 */
public class RefreshResultEvent {
    private final boolean success;

    public RefreshResultEvent(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
