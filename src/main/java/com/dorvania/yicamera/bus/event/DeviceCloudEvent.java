package com.dorvania.yicamera.bus.event;

import com.dorvania.yicamera.bean.DeviceInfo;

/**
 * Posted when the device search picks a camera for its cloud page.
 */
public class DeviceCloudEvent {
    public final DeviceInfo deviceInfo;

    public DeviceCloudEvent(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }
}
