/*
 * Holds the state of each camera function shown to the user, with Status for each feature and
 * ConStatus for the connection. The defaults are LOADING for SD card, alarm, firmware and battery,
 * which are fetched; CAN_USE for wifi and recording; TO_USE for cloud; CLOSED for talk and night
 * vision; and CONNECTING for the connection. The raw device info response and the parsed
 * DeviceInfo are kept beside these states.
 */
package com.dorvania.yicamera.bean;

import com.tutk.IOTC.AVIOCTRLDEFs;

public class FunctionStatusInfo {
    public enum Status{
        /**
         * 可以使用
         */
        CAN_USE,
        /**
         * 去使用
         */
        TO_USE,
        /**
         * 打开
         */
        OPENED,
        /**
         * 关闭
         */
        CLOSED,
        /**
         * 购买
         */
        BOUGHT,
        /**
         * 未购买
         */
        NOT_BUY,
        /**
         * 加载中
         */
        LOADING,
        /**
         * 需要重新加载
         */
         NEED_RELOAD,
        /**
         * 播放端对讲方式
         */
        TALK_MODE_SPEAK,
        /**
         * 听筒对讲方式
         */
        TALK_MODE_PHONE,
        /**
         * 离线
         */
        OFF_LINE,
    }

    public enum ConStatus{
        /**
         * 连接中
         */
        CONNECTING,
        /**
         * 连接成功
         */
        SUCCESS,
        /**
         * 连接失败
         */
        FAIL,
        /**
         * 带验证码的uid
         */
        HAVE_PIN_CODE,
    }

    public Status sdCardStatus = Status.LOADING;
    public Status cloudStatus = Status.TO_USE;
    public Status wifiStatus = Status.CAN_USE;
    public Status talkStatus = Status.CLOSED;
    public Status alarmStatus = Status.LOADING;
    public Status nightVisionStatus = Status.CLOSED;
    public Status firmwareStatus = Status.LOADING;
    public Status recordStatus = Status.CAN_USE;
    public Status batteryStatus = Status.LOADING;

    public AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp deviceInfoResp;
    public DeviceInfo deviceInfo;

    public ConStatus connectStatus = ConStatus.CONNECTING;

}
