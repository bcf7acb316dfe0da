package com.dorvania.yicamera.mihome;

/**
 * A Mi Home device's firmware state as the cloud's version check tells it: the current and latest
 * versions, whether an update is due or running, and the progress or failure of an update.
 */
public class MiHomeDeviceUpdate {
    public boolean isUpdating;
    public String curr;
    public String latest;
    public String description;
    public int force;
    public boolean updating;
    public int ota_progress;
    public String ota_status;
    public int ota_failed_code;
    public String ota_failed_reason;
}
