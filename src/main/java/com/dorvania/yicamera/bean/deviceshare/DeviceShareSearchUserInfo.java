/*
 * Holds one user found by a device-share user search. An instance is built from a JSON object by
 * parseFromJson and then read or changed through plain getters and setters; the class implements
 * Serializable.
 */
package com.dorvania.yicamera.bean.deviceshare;

import java.io.Serializable;

import org.json.JSONObject;

public class DeviceShareSearchUserInfo implements Serializable {

    private String userId;
    private String nickName;
    private String imageUrl;

    /**
     * Returns null for a null object. Otherwise each absent key leaves its field as an empty
     * string, because optString gives "" rather than null for a missing key.
     */
    public static DeviceShareSearchUserInfo parseFromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        DeviceShareSearchUserInfo info = new DeviceShareSearchUserInfo();
        info.userId = jsonObject.optString("userid");
        info.nickName = jsonObject.optString("nickname");
        info.imageUrl = jsonObject.optString("image");

        return info;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getNickName() {
        return nickName;
    }

    public String getUserId() {
        return userId;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

}
