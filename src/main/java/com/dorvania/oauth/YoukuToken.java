package com.dorvania.oauth;

/**
 * The user's access token on the video platform, which its upload calls carry.
 */
public class YoukuToken {
    private String access_token;

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }
}
