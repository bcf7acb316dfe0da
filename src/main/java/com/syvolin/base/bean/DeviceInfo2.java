package com.syvolin.base.bean;

/**
 * The camera type that the device data source hands out; the same view as IDeviceInfo, which
 * the cloud module names.
 */
public interface DeviceInfo2 extends IDeviceInfo {
    /** Whether the camera counts for the alert module's features: the user may view it. */
    default boolean isAvailable() {
        return hasViewPermission();
    }

    /** How the camera alerts on motion: 0 on any motion, 1 on people only. */
    default int getMotionAlertType() {
        return 0;
    }
}
