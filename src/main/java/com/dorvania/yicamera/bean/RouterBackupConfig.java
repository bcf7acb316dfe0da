/*
 * Keeps router backup settings in the router_backup sub-object of a device's appParam JSON: parse
 * reads four ints from it, and update writes them back, creating the sub-object when absent.
 */
package com.dorvania.yicamera.bean;

import org.json.JSONObject;

public class RouterBackupConfig {
    private static final String ROUTER_BACKUP_KEY = "router_backup";
    private static final String ENABLE_KEY = "enable";
    private static final String RESOLUTION_KEY = "resolution";
    private static final String BACKUP_PERIOD_KEY = "backup_period";
    private static final String USER_PATH_KEY = "user_path";

    public int enable = 0;
    public int resolution = 0;
    public int backupPeriod = 1;
    public int userPath = 0;

    /**
     * When router_backup is absent the fields keep their current values; a key missing inside it
     * sets that field to its default, 1 for backupPeriod and 0 otherwise.
     */
    public void parse(JSONObject jsonObject) {
        JSONObject routerBackupJObject = jsonObject.optJSONObject(ROUTER_BACKUP_KEY);
        if (routerBackupJObject != null) {
            enable = routerBackupJObject.optInt(ENABLE_KEY, 0);
            resolution = routerBackupJObject.optInt(RESOLUTION_KEY, 0);
            backupPeriod = routerBackupJObject.optInt(BACKUP_PERIOD_KEY, 1);
            userPath = routerBackupJObject.optInt(USER_PATH_KEY, 0);
        }
    }

    public void update(JSONObject appParamObject) {
        // The sub-object is changed in place, so other keys in it survive; an exception is
        // printed, not rethrown.
        try {
            JSONObject obj = appParamObject.optJSONObject(ROUTER_BACKUP_KEY);
            if(obj == null) {
                obj = new JSONObject();
            }
            obj.put(ENABLE_KEY, enable);
            obj.put(RESOLUTION_KEY, resolution);
            obj.put(BACKUP_PERIOD_KEY, backupPeriod);
            obj.put(USER_PATH_KEY, userPath);
            appParamObject.put(ROUTER_BACKUP_KEY, obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
