/*
 * Wraps a DeviceInfo2 reference stored as passed to the constructor and never reassigned.
 */
package com.dorvania.yicamera.event;

import com.syvolin.base.bean.DeviceInfo2;

public class DeviceInfoWrapper {

    private DeviceInfo2 info;

    public DeviceInfoWrapper(DeviceInfo2 info) {
        this.info = info;
    }

    public DeviceInfo2 getInfo() {
        return info;
    }


}
