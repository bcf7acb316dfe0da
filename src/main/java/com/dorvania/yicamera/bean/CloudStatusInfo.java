package com.dorvania.yicamera.bean;

/**
 * A camera's cloud state on the server: its video backup to the cloud (state 1: on).
 */
public class CloudStatusInfo {
    public BackupService backupService;

    public static class BackupService {
        public int state;
    }
}
