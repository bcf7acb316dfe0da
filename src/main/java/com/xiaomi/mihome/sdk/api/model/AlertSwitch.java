package com.xiaomi.mihome.sdk.api.model;

/**
 * 云警报开关
 */
public class AlertSwitch {
    /**
     * 报警开关,0为关,1为开
     */
    public int mEnableAlarm = 0;
    /**
     * 报警起始小时时间
     */
    public int mStartHour = 0;
    /**
     * 报警起始分钟时间
     */
    public int mStartMin = 0;
    /**
     * 报警截止小时时间
     */
    public int mEndHour = 0;
    /**
     * 报警截止分钟时间
     */
    public int mEndMin = 0;
    /**
     * 是否拍摄视频，0：否，1:是
     */
    public String mIsUploadAlertVideo = "1";
    /**
     *  关联的wifi路由器
     */
    public String mRouterDeviceid = "";
}
