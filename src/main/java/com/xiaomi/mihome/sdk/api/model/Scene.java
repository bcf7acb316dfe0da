/*
 * Scene data whose mSetting JSON object doubles as the store for alarm switch settings.
 * setAlertSwitchToSetting writes the values as strings, and getAlertSwitchFromSetting parses them
 * back into an AlertSwitch, creating mSetting on first write if needed.
 */
package com.xiaomi.mihome.sdk.api.model;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 场景信息类
 */
public class Scene {
    /**
     * 家庭的id
     */
    public String mHomeId;
    /**
     * 场景的uid
     */
    public String mUid;
    /**
     * 场景的标识
     */
    public String mIdentify;
    /**
     * 授权信息
     */
    public JSONArray mAuthed;
    /**
     * 场景名称
     */
    public String mName;
    /**
     * 用户sw的id
     */
    public String mUsId;
    /**
     * 场景st的id
     */
    public String mStId;
    /**
     * 场景setting内容
     */
    public JSONObject mSetting;

    /**
     * Returns a new AlertSwitch every call, never null. If mSetting is null, every field keeps the
     * AlertSwitch defaults.
     */
    public AlertSwitch getAlertSwitchFromSetting(){
        AlertSwitch alertSwitch = new AlertSwitch();
        try {
            if (mSetting !=null){
                // optInt yields 0 for a missing key and also coerces a numeric string such as "1",
                // which matches what the setter stores.
                alertSwitch.mEnableAlarm = mSetting.optInt("enable_alarm");
                // optString gives "" for a missing key, so parseInt throws and the catch stops
                // here. Fields assigned earlier keep their parsed values, and later ones keep
                // their defaults; for example, a missing alarm_start_min leaves mStartMin,
                // mEndHour, mEndMin at 0 and mIsUploadAlertVideo at "1".
                alertSwitch.mStartHour = Integer.parseInt(mSetting.optString("alarm_start_hour"));
                alertSwitch.mStartMin = Integer.parseInt(mSetting.optString("alarm_start_min"));
                alertSwitch.mEndHour = Integer.parseInt(mSetting.optString("alarm_end_hour"));
                alertSwitch.mEndMin = Integer.parseInt(mSetting.optString("alarm_end_min"));

                // Reached only when all four times parsed; a missing key then replaces the default
                // "1" with "".
                alertSwitch.mIsUploadAlertVideo = mSetting.optString("isUploadAlertVideo");
                alertSwitch.mRouterDeviceid = mSetting.optString("router_deviceid");
            }
        }catch (Exception e){
        }
        return alertSwitch;
    }

    /*
    * 设置setting
    */
    public void setAlertSwitchToSetting(String enableAlarm, String isUploadAlertVideo, String alarm_start_hour, String alarm_start_min,
                                        String alarm_end_hour, String alarm_end_min){
        // Writes into the existing mSetting, so keys not passed here survive. An empty or null
        // time or video argument leaves any stored value unchanged.
        try {
            if (mSetting == null){
                mSetting = new JSONObject();
            }
            // enable_alarm is written without the empty check that the other keys get.
            mSetting.put("enable_alarm", enableAlarm);
            if(!TextUtils.isEmpty(isUploadAlertVideo)) {
                mSetting.put("isUploadAlertVideo", isUploadAlertVideo);
            }
            if(!TextUtils.isEmpty(alarm_start_hour)) {
                mSetting.put("alarm_start_hour", alarm_start_hour);
            }
            if(!TextUtils.isEmpty(alarm_start_min)) {
                mSetting.put("alarm_start_min", alarm_start_min);
            }
            if(!TextUtils.isEmpty(alarm_end_hour)) {
                mSetting.put("alarm_end_hour", alarm_end_hour);
            }
            if(!TextUtils.isEmpty(alarm_end_min)) {
                mSetting.put("alarm_end_min", alarm_end_min);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }



}
