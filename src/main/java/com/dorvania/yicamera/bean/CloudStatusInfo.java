package com.dorvania.yicamera.bean;

/**
 * A camera's cloud state on the server: its video backup to the cloud (state 1: on).
 */
public class CloudStatusInfo {
    public BackupService backupService;
    /** The camera's uid (set by DeviceManager.queryServerDeviceInfo; the answer names none). */
    public String mDid;
    /** The camera's cloud plan against its video backup (code 1: the plan can't be turned on). */
    public Conflict conflict;

    public static class Conflict {
        public int code;
    }

    public static class BackupService {
        public int state;
    }
}
