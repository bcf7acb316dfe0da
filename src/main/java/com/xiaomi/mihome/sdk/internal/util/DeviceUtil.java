package com.xiaomi.mihome.sdk.internal.util;

import android.net.wifi.ScanResult;

import com.xiaomi.mihome.sdk.api.model.Device;

import org.json.JSONObject;

/**
 * Reads the device entries of the open API's device lists, the miio mDNS service names
 * ("model-with-dashes_miio" + did) and the device uid of a device's own access point.
 */
public class DeviceUtil {

    /** The device of one list entry, or null when the entry names no device id. */
    public static Device parseFromJSON(JSONObject json) {
        if (json == null || json.optString("did", "").isEmpty()) {
            return null;
        }
        Device device = new Device();
        device.mDid = json.optString("did");
        device.mToken = json.optString("token");
        device.mLatitude = json.optDouble("latitude", 0);
        device.mLongitude = json.optDouble("longitude", 0);
        device.mName = json.optString("name");
        device.mModel = json.optString("model");
        device.mLocalIp = json.optString("localip");
        device.mProductId = json.optString("pid");
        device.mMac = json.optString("mac");
        device.mSsid = json.optString("ssid");
        device.mIsOnline = json.optBoolean("isOnline");
        device.mIsBinded = json.optBoolean("isBinded");
        device.mIsShared = json.optBoolean("isShared");
        device.mParentDid = json.optString("parent_id");
        device.mParentModel = json.optString("parent_model");
        device.mRssi = json.optInt("rssi");
        device.mExtra = json.optJSONObject("extra");
        return device;
    }

    /** The did of a miio mDNS service name, or null when the name is not one. */
    public static String getDidFromMdns(String name) {
        int i = name == null ? -1 : name.lastIndexOf("_miio");
        return i < 0 ? null : name.substring(i + "_miio".length());
    }

    /** The model of a miio mDNS service name (dashes back to dots), or null when the name is not one. */
    public static String getModelFromMdns(String name) {
        int i = name == null ? -1 : name.lastIndexOf("_miio");
        return i < 0 ? null : name.substring(0, i).replace('-', '.');
    }

    /** The uid sent to smart config for a device's own access point: its MAC, the BSSID. */
    public static String getDeviceUid(ScanResult scanResult) {
        return scanResult.BSSID;
    }
}
