/*
 * Represents one login session on a user's account, filled from a server JSON object. Its
 * comparator orders sessions by loginTime, earliest first.
 */
package com.dorvania.yicamera.bean;

import java.util.Comparator;

import org.json.JSONObject;

/**
 * 登录设备对象
 */
public class LoginDevice {
    public int count = 0;
    public String key;
    public String userId;
    public String devName;
    public String devId;
    public String devType;
    public String devOSVersion;
    public String loginIp;
    public long loginTime;
    public int enabled;
    public String note = "";
    public boolean mobile;

    /**
     * Builds key from userId and loginTime, so "u42" at 1700 gives "u42_1700", and two logins by
     * the same user at the same time share a key. count and note keep their existing values.
     */
    public void fillFromJson(JSONObject json) {
        userId = json.optString("userId");
        devName = json.optString("devName");
        devType = json.optString("devType");
        devOSVersion = json.optString("devOSVersion");
        loginTime = json.optLong("loginTime");
        loginIp = json.optString("loginIp");
        enabled = json.optInt("enabled");
        key = userId + "_" + loginTime;

        devId = json.optString("devId");
        // The JSON key is isMobile while the field is mobile; optBoolean yields false when the key
        // is absent.
        mobile = json.optBoolean("isMobile");
    }

    public static class LoginTimeComparator implements Comparator {
        /**
         * Returns 0 when the login times are equal.
         */
        public int compareLoginTime(LoginDevice d1, LoginDevice d2) {
            if (d1.loginTime > d2.loginTime) {
                return 1;
            } else if (d1.loginTime < d2.loginTime) {
                return -1;
            } else {
                return 0;
            }
        }

        @Override
        public int compare(Object lhs, Object rhs) {
            // Both casts are unchecked: an argument that is not a LoginDevice throws
            // ClassCastException, and a null one fails when its loginTime is read.
            return compareLoginTime((LoginDevice) lhs, (LoginDevice) rhs);
        }
    }
}
