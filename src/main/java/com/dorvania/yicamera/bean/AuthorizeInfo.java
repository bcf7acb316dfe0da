package com.dorvania.yicamera.bean;

/**
 * 授权信息model
 */
public class AuthorizeInfo {

    public String token;

    public String tokenSecret;

    public String userId;

    public String nickname;

    public String gender;

    public String icon;

    public long expiresTime;

    public long expiresIn;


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
