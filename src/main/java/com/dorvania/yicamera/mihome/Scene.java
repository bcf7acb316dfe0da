/*
 * Cloud-side scene record, filled in by MiHomeRemoteApi.listScenes and sent back through
 * editScene. Its alarm settings live as strings inside the mSetting JSON object, and the two
 * methods map them to and from an AlertSwitch. It is Serializable, and so are its setting and
 * authed fields.
 */
package com.dorvania.yicamera.mihome;

import android.text.TextUtils;

import com.xiaomi.mihome.sdk.api.model.AlertSwitch;

import java.io.Serializable;

public class Scene implements Serializable{
    public String mUsId;
    public String mUid;
    public String mStId;
    public String mHomeId;
    public String mName;
    public String mIdentify;
    public SettingJSONObject mSetting;
    public AuthedJSONArray mAuthed;

    public Scene() {
    }

    /**
     * Reads alarm settings into a fresh AlertSwitch, parsing each hour and minute from a string. A
     * missing or non-numeric value throws NumberFormatException, which is swallowed: fields set
     * before it keep their values, and later ones keep their defaults. Example: if
     * "alarm_end_hour" is absent, the enable flag and start time are filled and everything from
     * the end hour on is not.
     */
    public AlertSwitch getAlertSwitchFromSetting() {
        AlertSwitch alertSwitch = new AlertSwitch();

        try {
            if (mSetting != null) {
                alertSwitch.mEnableAlarm = mSetting.optInt("enable_alarm");
                alertSwitch.mStartHour = Integer.parseInt(mSetting.optString("alarm_start_hour"));
                alertSwitch.mStartMin = Integer.parseInt(mSetting.optString("alarm_start_min"));
                alertSwitch.mEndHour = Integer.parseInt(mSetting.optString("alarm_end_hour"));
                alertSwitch.mEndMin = Integer.parseInt(mSetting.optString("alarm_end_min"));
                alertSwitch.mIsUploadAlertVideo = mSetting.optString("isUploadAlertVideo");
                alertSwitch.mRouterDeviceid = mSetting.optString("router_deviceid"); // 路由器的did
            }
        } catch (Exception e) {
        }
        return alertSwitch;
    }

    /**
     * Writes alarm settings into mSetting, creating it when absent. enable_alarm is always
     * written, while every other value is written only when non-empty, so an empty argument keeps
     * the value already stored.
     */
    public void setAlertSwitchToSetting(String enable_alarm, String isUploadAlertVideo, String alarm_start_hour, String alarm_start_min, String alarm_end_hour, String alarm_end_min) {
        try {
            if (mSetting == null)
                mSetting = new SettingJSONObject();

            mSetting.put("enable_alarm", enable_alarm);
            if (!TextUtils.isEmpty(isUploadAlertVideo))
                mSetting.put("isUploadAlertVideo", isUploadAlertVideo);
            if (!TextUtils.isEmpty(alarm_start_hour))
                mSetting.put("alarm_start_hour", alarm_start_hour);
            if (!TextUtils.isEmpty(alarm_start_min))
                mSetting.put("alarm_start_min", alarm_start_min);
            if (!TextUtils.isEmpty(alarm_end_hour))
                mSetting.put("alarm_end_hour", alarm_end_hour);
            if (!TextUtils.isEmpty(alarm_end_min))
                mSetting.put("alarm_end_min", alarm_end_min);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
