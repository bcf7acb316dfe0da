/*
 * Plain data holder for one user entry, with nickname, avatar and share time.
 */
package com.dorvania.yicamera.bean;

public class ShareUserInfo {
    public String userID;
    public String nickName;
    public String avatar;
    public String sharedTime;
}
