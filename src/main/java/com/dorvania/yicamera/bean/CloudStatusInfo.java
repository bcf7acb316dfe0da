package com.dorvania.yicamera.bean;

/**
 * A camera's cloud state on the server: its video backup to the cloud (state 1: on).
 */
public class CloudStatusInfo {
    public BackupService backupService;
    /** The camera's uid (set by DeviceManager.queryServerDeviceInfo; the answer names none). */
    public String mDid;

    public static class BackupService {
        public int state;
    }
}
