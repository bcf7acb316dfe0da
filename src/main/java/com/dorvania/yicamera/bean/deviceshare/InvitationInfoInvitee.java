package com.dorvania.yicamera.bean.deviceshare;

import org.json.JSONObject;

import java.util.Comparator;

/**
 * A camera share invitation received by this user, as the server lists it and as the message
 * table keeps it. state: 1 waiting, 2 accepted, 3 share cancelled, 4 declined; read: 0 unread,
 * 1 read. Times are in seconds. dateTitle is set only on the date header rows that the message
 * list puts between invitations.
 */
public class InvitationInfoInvitee {
    public String id;
    public String uid;
    public String deviceName;
    public int type;
    public int state;
    public String shareToken;
    public String shareBy;
    public String shareTo;
    public int expireIn;
    public long createdTime;
    public long updatedTime;
    public String userId;
    public String nickname;
    public String img;
    public int read;
    public String dateTitle;

    /**
     * Returns null for null input. Missing strings become empty, and missing numbers become 0.
     */
    public static InvitationInfoInvitee parseFromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        InvitationInfoInvitee info = new InvitationInfoInvitee();
        info.id = jsonObject.optString("id");
        info.uid = jsonObject.optString("uid");
        info.deviceName = jsonObject.optString("device_name");
        info.type = jsonObject.optInt("type");
        info.state = jsonObject.optInt("state");
        info.shareToken = jsonObject.optString("share_token");
        info.shareBy = jsonObject.optString("share_by");
        info.shareTo = jsonObject.optString("share_to");
        info.expireIn = jsonObject.optInt("expire_in");
        info.createdTime = jsonObject.optLong("created_time");
        info.updatedTime = jsonObject.optLong("updated_time");
        info.userId = jsonObject.optString("userid");
        info.nickname = jsonObject.optString("nickname");
        info.img = jsonObject.optString("image");
        return info;
    }

    /**
     * Newest invitation first, by the time it was sent.
     */
    public static class InvitationTimeComparator implements Comparator<InvitationInfoInvitee> {
        @Override
        public int compare(InvitationInfoInvitee a, InvitationInfoInvitee b) {
            return Long.compare(b.createdTime, a.createdTime);
        }
    }
}
