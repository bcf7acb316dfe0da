/*
 * Holds the result of creating a share invitation: its id, the share token and a URL. It is parsed
 * from JSON and then read or replaced through plain getters and setters.
 */
package com.dorvania.yicamera.bean.deviceshare;

import org.json.JSONObject;

public class ShareInvitationLink {

    private String invitationId;
    private String url;
    private String shareToken;

    /**
     * Returns null for a null object. Each absent key leaves its field as an empty string rather
     * than null.
     */
    public static ShareInvitationLink parseFromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        ShareInvitationLink link = new ShareInvitationLink();

        link.invitationId = jsonObject.optString("invitationid");
        link.shareToken = jsonObject.optString("share_token");
        link.url = jsonObject.optString("url");

        return link;
    }

    public String getInvitationId() {
        return invitationId;
    }

    public void setInvitationId(String invitationId) {
        this.invitationId = invitationId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getShareToken() {
        return shareToken;
    }

    public void setShareToken(String shareToken) {
        this.shareToken = shareToken;
    }
}
