package com.syvolin.base.bean;

/**
 * The camera type that the device data source hands out; the same view as IDeviceInfo, which
 * the cloud module names.
 */
public interface DeviceInfo2 extends IDeviceInfo {
}
