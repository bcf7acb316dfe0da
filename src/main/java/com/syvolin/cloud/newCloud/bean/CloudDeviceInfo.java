package com.syvolin.cloud.newCloud.bean;

/**
 * One camera in the user's cloud device list: its uid (eiNumber) and its cloud status.
 */
public class CloudDeviceInfo {
    private String eiNumber;
    private DeviceCloudInfo deviceCloudStatus;

    public String getEiNumber() {
        return eiNumber;
    }

    public DeviceCloudInfo getDeviceCloudStatus() {
        return deviceCloudStatus;
    }
}
