/*
 * Turns one JSON entry into a DeviceInfo2 by copying each field from its JSON key. Absent keys
 * fall back to empty text, 0 or false, and to null for "extra".
 */
package com.dorvania.yicamera.mihome;

import org.json.JSONObject;

/**
 * Reads the device entries of the Mi Home cloud's device lists.
 */
public class DeviceUtil {

    /** The device of one list entry, or null when the entry names no device id. */
    public static DeviceInfo2 parseDeviceInfo(JSONObject json) {
        // An entry whose "did" is missing or empty is dropped: {"name":"cam"} gives null, so
        // callers must skip null results.
        if (json == null || json.optString("did", "").isEmpty()) {
            return null;
        }
        DeviceInfo2 info = new DeviceInfo2();
        info.did = json.optString("did");
        info.token = json.optString("token");
        info.latitude = json.optDouble("latitude", 0);
        info.longitude = json.optDouble("longitude", 0);
        info.name = json.optString("name");
        info.model = json.optString("model");
        info.localIp = json.optString("localip");
        info.productId = json.optString("pid");
        info.mac = json.optString("mac");
        info.ssid = json.optString("ssid");
        info.isOnline = json.optBoolean("isOnline");
        info.isBinded = json.optBoolean("isBinded");
        info.isShared = json.optBoolean("isShared");
        info.deviceKey = json.optString("device_key");
        info.deviceSecret = json.optString("device_secret");
        info.parentDid = json.optString("parent_id");
        info.parentModel = json.optString("parent_model");
        info.rssi = json.optInt("rssi");
        // "extra" is kept as the JSON object itself, and is null when it is absent or not an
        // object.
        info.extraInfo = json.optJSONObject("extra");
        return info;
    }
}
