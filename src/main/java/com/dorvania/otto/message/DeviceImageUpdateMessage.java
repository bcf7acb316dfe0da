package com.dorvania.otto.message;

import com.dorvania.yicamera.bean.DeviceInfo;

/**
 * Posted on the bus when the older player has kept a camera's last picture, so that a list showing
 * the camera can show it.
 */
public class DeviceImageUpdateMessage {
    private final DeviceInfo deviceInfo;

    public DeviceImageUpdateMessage(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }
}
