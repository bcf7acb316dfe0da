/*
 * Holds a list of DeviceInfo; getDevices returns the same list reference given to the constructor,
 * so later changes to that list show through.
 */
package com.dorvania.yicamera.event;

import com.dorvania.yicamera.bean.DeviceInfo;

import java.util.List;

public class DeviceListHolder {

    private List<DeviceInfo> devices;
    public DeviceListHolder(List<DeviceInfo> devices) {
        this.devices = devices;
    }

    public List<DeviceInfo> getDevices() {
        return devices;
    }
}
