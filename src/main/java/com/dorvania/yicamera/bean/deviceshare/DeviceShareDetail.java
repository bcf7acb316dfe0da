package com.dorvania.yicamera.bean.deviceshare;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A user who accepted a share of one of this user's cameras: who they are, when they were invited,
 * how often and when they last watched, and the rights granted (ShareFlags bits, as text). Times
 * are in seconds.
 */
public class DeviceShareDetail implements Parcelable {
    public String userId;
    public String nickname;
    public String avatarUrl;
    public long inviteTime;
    public int visitCount;
    public long lastVisitTime;
    public String rights;

    /**
     * Returns null for null input. Missing strings become empty, and missing numbers become 0.
     */
    public static DeviceShareDetail parseFromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        DeviceShareDetail detail = new DeviceShareDetail();
        detail.userId = jsonObject.optString("userid");
        detail.nickname = jsonObject.optString("nickname");
        detail.avatarUrl = jsonObject.optString("image");
        detail.inviteTime = jsonObject.optLong("invite_time");
        detail.visitCount = jsonObject.optInt("visit_count");
        detail.lastVisitTime = jsonObject.optLong("last_visit_time");
        detail.rights = jsonObject.optString("rights");
        return detail;
    }

    public DeviceShareDetail() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected DeviceShareDetail(Parcel in) {
        userId = in.readString();
        nickname = in.readString();
        avatarUrl = in.readString();
        inviteTime = in.readLong();
        visitCount = in.readInt();
        lastVisitTime = in.readLong();
        rights = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(nickname);
        dest.writeString(avatarUrl);
        dest.writeLong(inviteTime);
        dest.writeInt(visitCount);
        dest.writeLong(lastVisitTime);
        dest.writeString(rights);
    }

    public static final Creator<DeviceShareDetail> CREATOR = new Creator<DeviceShareDetail>() {
        @Override
        public DeviceShareDetail createFromParcel(Parcel in) {
            return new DeviceShareDetail(in);
        }

        @Override
        public DeviceShareDetail[] newArray(int size) {
            return new DeviceShareDetail[size];
        }
    };
}
