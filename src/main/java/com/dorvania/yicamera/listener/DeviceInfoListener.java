/*
 * Single-method callback through which an implementer is asked to request device info.
 */
package com.dorvania.yicamera.listener;

public interface DeviceInfoListener {
    void requestDeviceInfo();
}
