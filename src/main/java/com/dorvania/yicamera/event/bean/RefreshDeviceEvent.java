package com.dorvania.yicamera.event.bean;

/**
 * Posted when the device list must reload: whether a gateway was added, and its kind (0 none, 1
 * n10, 2 n20/n30).
 */
public class RefreshDeviceEvent {
    public boolean added;
    public int kind;

    public RefreshDeviceEvent() {
    }

    public RefreshDeviceEvent(boolean added, int kind) {
        this.added = added;
        this.kind = kind;
    }
}
