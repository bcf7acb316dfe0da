/*
 * Describes one device-share invitation together with the inviting user's id, nickname and image.
 * Instances come from parseFromJson, travel between Android components as a Parcelable, and sort
 * with the most recently updated first through compareTo.
 */
package com.dorvania.yicamera.bean.deviceshare;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * Implements raw Comparable, so compareTo accepts any Object and throws ClassCastException if it
 * is not an InvitationInfoInviter.
 */
public class InvitationInfoInviter implements Parcelable, Comparable {
    public String id;
    public int type;
    public int state;
    public String shareToken;
    public String shareBy;
    public String shareTo;
    public long createdTime;
    public long updatedTime;
    public String userId;
    public String nickName;
    public String imageUrl;

    /**
     * Returns null for a null object. Absent string keys become empty strings and absent numeric
     * keys become 0, so a partial object still yields an instance.
     */
    public static InvitationInfoInviter parseFromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        InvitationInfoInviter info = new InvitationInfoInviter();

        info.id = jsonObject.optString("id");
        info.type = jsonObject.optInt("type");
        info.state = jsonObject.optInt("state");
        info.shareToken = jsonObject.optString("share_token");
        info.shareBy = jsonObject.optString("share_by");
        info.shareTo = jsonObject.optString("share_to");
        info.createdTime = jsonObject.optLong("created_time");
        info.updatedTime = jsonObject.optLong("updated_time");
        info.userId = jsonObject.optString("userid");
        info.nickName = jsonObject.optString("nickname");
        info.imageUrl = jsonObject.optString("image");

        return info;
    }

    public InvitationInfoInviter() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding, removing or reordering
     * a field in one method without the other shifts every later value.
     */
    protected InvitationInfoInviter(Parcel in) {
        id = in.readString();
        type = in.readInt();
        state = in.readInt();
        shareToken = in.readString();
        shareBy = in.readString();
        shareTo = in.readString();
        createdTime = in.readLong();
        updatedTime = in.readLong();
        userId = in.readString();
        nickName = in.readString();
        imageUrl = in.readString();
    }

    /**
     * Orders by descending updatedTime. With 200 against 100 it returns -1, so the record updated
     * at 200 sorts first; equal times return 0.
     */
    public int compareByUpdatedTime(InvitationInfoInviter another) {
        if (updatedTime > another.updatedTime) {
            return -1;
        } else if (updatedTime < another.updatedTime) {
            return 1;
        }
        return 0;
    }

    @Override
    public int compareTo(Object another) {
        return compareByUpdatedTime((InvitationInfoInviter) another);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeInt(type);
        dest.writeInt(state);
        dest.writeString(shareToken);
        dest.writeString(shareBy);
        dest.writeString(shareTo);
        dest.writeLong(createdTime);
        dest.writeLong(updatedTime);
        dest.writeString(userId);
        dest.writeString(nickName);
        dest.writeString(imageUrl);
    }

    /**
     * Parcel-based code looks up this CREATOR to rebuild instances; createFromParcel delegates to
     * the protected Parcel constructor.
     */
    public static final Creator<InvitationInfoInviter> CREATOR = new Creator<InvitationInfoInviter>() {
        @Override
        public InvitationInfoInviter createFromParcel(Parcel in) {
            return new InvitationInfoInviter(in);
        }

        @Override
        public InvitationInfoInviter[] newArray(int size) {
            return new InvitationInfoInviter[size];
        }
    };

}
