package com.dorvania.yicamera.bean;

/**
 * A camera of the account in the cloud device list (CloudOrderRepository.loadCloudDevices): its
 * uid, model, snapshot and service state (0: no plan, 1: expired, 2: in service).
 */
public class CloudDeviceInfo {
    public String uid;
    public String model;
    public String imagePath;
    public int serviceState;
}
