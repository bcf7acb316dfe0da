/*
 * Turns one camera's server-side JSON into typed settings. parse stores the uid and reads did,
 * timezone and language. It then creates fresh default holders and hands each the appParam object
 * so it can read its own keys. The power-on and power-off schedules read their sub-objects under
 * schedule_power and also receive this object. appParam stays on the instance, and the holders'
 * update methods write into an object of that kind.
 */
package com.dorvania.yicamera.bean;

import org.json.JSONObject;

public class DeviceServerInfo {
    public static final String POWER_SCHEDULE_KEY = "schedule_power";

    public String did;
    public String uid;
    public String model;
    public String language;
    public VideoRecordConfig recordConfig;

    public ServerDeviceInfoPeopleStatistics peopleStatistics;
    public RouterBackupConfig routerBackup;
    public String timezone;
    public ServerDeviceInfoPowerSchedule powerOnSchedule;
    public ServerDeviceInfoPowerSchedule powerOffSchedule;

    public JSONObject appParam;

    public void parse(String uid, JSONObject jsonObject) {
        this.uid = uid;
        // With a null object only uid changes; the other fields keep what they held before.
        if (jsonObject != null) {
            this.did = jsonObject.optString("did");
            this.timezone = jsonObject.optString("timezone");
            this.language = jsonObject.optString("language");

            peopleStatistics = new ServerDeviceInfoPeopleStatistics();
            routerBackup = new RouterBackupConfig();
            powerOnSchedule = ServerDeviceInfoPowerSchedule.getDefaultServerDeviceInfoPowerSchedule("schedule_power_on");
            powerOffSchedule = ServerDeviceInfoPowerSchedule.getDefaultServerDeviceInfoPowerSchedule("schedule_power_off");
            recordConfig = new VideoRecordConfig();

            appParam = jsonObject.optJSONObject("appParam");
            // An absent appParam becomes an empty object, so each holder below parses its defaults
            // instead of hitting null.
            if (appParam == null) {
                appParam = new JSONObject();
            }
            peopleStatistics.parse(appParam);
            routerBackup.parse(appParam);
            recordConfig.parse(appParam);
            JSONObject scheduleJObject = appParam.optJSONObject(POWER_SCHEDULE_KEY);
            // Without schedule_power both schedules keep the defaults built above.
            if (scheduleJObject != null) {
                JSONObject powerOnJObject = scheduleJObject.optJSONObject("schedule_power_on");
                JSONObject powerOffJObject = scheduleJObject.optJSONObject("schedule_power_off");
                powerOnSchedule.parse(powerOnJObject, this);
                powerOffSchedule.parse(powerOffJObject, this);
            }
        }
    }

}
