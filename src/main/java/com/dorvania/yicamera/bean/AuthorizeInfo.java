/*
 * Carries the account details a third-party sign-in returns, copied from a ShareSDK PlatformDb by
 * fromPlatformDb, and prints every field for logging.
 */
package com.dorvania.yicamera.bean;

import cn.sharesdk.framework.PlatformDb;

/**
 * 授权信息model
 */
public class AuthorizeInfo {

    public String token;

    public String tokenSecret;

    public String userId;

    public String nickname;

    /**
     * Left unset by fromPlatformDb, so it is null after that call unless a caller fills it.
     */
    public String gender;

    public String icon;

    /**
     * Not filled by fromPlatformDb, so it stays 0 unless a caller sets it; expiresIn is the value
     * copied from the platform record.
     */
    public long expiresTime;

    public long expiresIn;

    /** The account a platform's sign-in gave (its token, id, name and picture). */
    public static AuthorizeInfo fromPlatformDb(PlatformDb db) {
        AuthorizeInfo info = new AuthorizeInfo();
        info.token = db.getToken();
        info.tokenSecret = db.getTokenSecret();
        info.userId = db.getUserId();
        info.nickname = db.getUserName();
        info.icon = db.getUserIcon();
        info.expiresIn = db.getExpiresIn();
        return info;
    }


    @Override
    public String toString() {
        return "AuthorizeInfo{" +
                "token='" + token + '\'' +
                ", tokenSecret='" + tokenSecret + '\'' +
                ", userID='" + userId + '\'' +
                ", nickname='" + nickname + '\'' +
                ", gender='" + gender + '\'' +
                ", icon='" + icon + '\'' +
                ", expiresTime=" + expiresTime +
                ", expiresIn=" + expiresIn +
                '}';
    }
}
