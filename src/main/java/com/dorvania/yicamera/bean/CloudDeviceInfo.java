package com.dorvania.yicamera.bean;

/**
 * A camera of the account in the cloud device list (CloudOrderRepository.loadCloudDevices): its
 * uid, model, snapshot and service state (0: no plan, 1: expired, 2: in service), and, where a
 * subscription's cameras are chosen, its name and whether it is chosen.
 */
public class CloudDeviceInfo implements Comparable<CloudDeviceInfo> {
    public String uid;
    public String model;
    public String imagePath;
    public int serviceState;
    public String nickname;
    public String deviceName;
    public boolean cloudSupported = true;
    public boolean selectable = true;
    public boolean selected;

    /** The cameras that can be chosen first. */
    @Override
    public int compareTo(CloudDeviceInfo another) {
        return Boolean.compare(another.selectable, selectable);
    }
}
