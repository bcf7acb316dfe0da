/*
 * Holds a camera's alert push settings and can be serialized to pass between components. A new
 * instance starts with mFlag "0", hours 8 to 18, interval 2 and mIsVideo "1".
 */
package com.dorvania.yicamera.bean;

import com.dorvania.yicamera.mihome.Scene;

import java.io.Serializable;

public class AlertSwitchInfo implements Serializable{
    public final static int ALLDAY = 24;

    public String mFlag = "0"; //移动侦测推送开关

    public int mStart = 8; //开始时间

    public int mEnd = 18; //结束时间

    public String mRate;

    public int pushinterval = 2; //推送间隔时间

    public String mIsVideo = "1"; //是否关联截图

    public String mIsWeixin = "-1"; //是否绑定微信

    public Scene mScene; //联动场景

    public String pushFlagVideo = "0";

    public String pushFlagAudio = "1";

    public int eventVideoDuration;

    public String timePeriods;

    public int eventTriggerInterval;

    /**
     * Leaves out mRate, mIsVideo, mIsWeixin, mScene and timePeriods, and puts quotes around the
     * two int fields eventVideoDuration and eventTriggerInterval.
     */
    @Override
    public String toString() {
        return "AlertSwitchInfo{" +
                "mFlag='" + mFlag + '\'' +
                ", mStart=" + mStart +
                ", mEnd=" + mEnd +
                ", pushinterval=" + pushinterval +
                ", pushFlagVideo='" + pushFlagVideo + '\'' +
                ", pushFlagAudio='" + pushFlagAudio + '\'' +
                ", eventVideoDuration='" + eventVideoDuration + '\'' +
                ", eventTriggerInterval='" + eventTriggerInterval + '\'' +
                '}';
    }

}
