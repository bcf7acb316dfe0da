/*
 * Account profile holder whose fields are all strings, including the numeric user id, which
 * callers must parse themselves.
 */
package com.xiaomi.mihome.sdk.api.model;

/**
 * miAccount信息类
 */
public class MiAccountProfile {
    /**
     * miAccount的userid
     */
    public String mUserId;
    /**
     * miAccount的用户名
     */
    public String mName;
    /**
     * miAccount的用户性别
     */
    public String mSex;
    /**
     * miAccount的用户头像
     */
    public String mIconOrig;
    /**
     * Further avatar addresses kept beside mIconOrig; each is set and read independently.
     */
    public String mIcon;
    public String mIcon90;
    public String mIcon75;
    public String mIcon320;
    public String mIcon120;
}
