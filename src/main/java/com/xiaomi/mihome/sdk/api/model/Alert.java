package com.xiaomi.mihome.sdk.api.model;

/**
 * 报警信息类
 */
public class Alert {
    /**
     * 报警用户的did
     */
    public String mDid;
    /**
     * 报警用户的uid, 在平安家庭使用此字段处理拍照,拍视频
     */
    public String mUid;

    /**
     * 分类,比如微光报警,区域报警等等
     */
    public int mCategory;
    /**
     * 报警类型,不同的设备不同取值范围
     */
    public String mType;
    /**
     * 报警值
     */
    public String mValueName;
    /**
     * 报警时间
     */
    public long mTime;

    /**
     * 云存储key值.作用同mVideoUrl. 二者必居其一
     */
    public String mKey;

    /**
     * 报警视频的url
     */
    public String mVideoUrl;
    /**
     * 报警视频的访问密码,平安家庭专用
     */
    public String videoPassword;
    /**
     * 报警视频的过期时间,单位unix时间
     */
    public long mVideoOutTime;
    /**
     * 报警图片的url地址
     */
    public String mImageUrl;
    /**
     * 报警图片的访问密码,平安家庭专用
     */
    public String photoPassword;

    /**
     * 报警图片的过期时间,平安家庭专用,单位unix时间
     */
    public long mImageOutTime;
}
