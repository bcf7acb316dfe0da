package com.syvolin.yiplayer;

import java.util.HashMap;

/**
 * Posted when the cameras of the multi-camera screen change: devices holds the camera of each
 * window (0 to 3) that was chosen, or is empty when the choice is to be read again.
 */
public class DeviceListEvent {
    public final HashMap<Integer, Device> devices;

    public DeviceListEvent() {
        this(new HashMap<>());
    }

    public DeviceListEvent(HashMap<Integer, Device> devices) {
        this.devices = devices;
    }

    public HashMap<Integer, Device> getDevices() {
        return devices;
    }
}
