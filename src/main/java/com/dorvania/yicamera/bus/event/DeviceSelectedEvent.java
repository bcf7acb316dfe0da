package com.dorvania.yicamera.bus.event;

import com.dorvania.yicamera.bean.DeviceInfo;

/**
 * Posted when the device search picks a camera for its messages.
 */
public class DeviceSelectedEvent {
    public final DeviceInfo deviceInfo;

    public DeviceSelectedEvent(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }
}
