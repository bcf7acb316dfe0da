/*
 * Holds one user a device is shared with, plus a time value, parsed from JSON. TimeComparator
 * sorts lists of these with the largest time first, and toString gives a short log line with id,
 * nickname and time.
 */
package com.dorvania.yicamera.bean.deviceshare;

import java.util.Comparator;

import org.json.JSONObject;

public class ShareUserInfo {

    private String userId;
    private String nickName;
    private String imageUrl;
    private long time;

    /**
     * Returns null for a null object. Absent strings become empty and an absent time becomes 0,
     * which sorts after every positive time under TimeComparator.
     */
    public static ShareUserInfo parseFromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        ShareUserInfo info = new ShareUserInfo();

        info.userId = jsonObject.optString("userid");
        info.nickName = jsonObject.optString("nickname");
        info.imageUrl = jsonObject.optString("image");
        info.time = jsonObject.optLong("time");

        return info;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("userId=");
        b.append(userId);
        b.append(" nickName=");
        b.append(nickName);
        b.append(" time=");
        b.append(time);
        return b.toString();
    }

    /**
     * Raw Comparator: compare casts both arguments, so passing anything but ShareUserInfo throws
     * ClassCastException.
     */
    public static class TimeComparator implements Comparator {

        @Override
        public int compare(Object a, Object b) {
            return compareByTime((ShareUserInfo) a, (ShareUserInfo)b);
        }

        /**
         * Returns 0 when both times are equal.
         */
        public int compareByTime(ShareUserInfo a, ShareUserInfo b) {
            // Sorts in descending order. Times 5 and 3 give -1, putting the 5 first; times 3 and 5
            // fall through to 1.
            if (a.getTime() > b.getTime()) {
                return -1;
            }
            return a.getTime() == b.getTime() ? 0 : 1;
        }
    }

}
