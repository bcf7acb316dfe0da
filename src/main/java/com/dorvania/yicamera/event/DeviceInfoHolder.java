/*
 * Holds one DeviceInfo2 with no setter; the no-argument constructor leaves it null, so getInfo
 * then returns null.
 */
package com.dorvania.yicamera.event;

import com.syvolin.base.bean.DeviceInfo2;

public class DeviceInfoHolder {

    public DeviceInfoHolder() {
    }

    public DeviceInfoHolder(DeviceInfo2 info) {
        this.info = info;
    }

    private DeviceInfo2 info;

    public DeviceInfo2 getInfo() {
        return info;
    }
}
