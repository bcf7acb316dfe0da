/*
 * Central table of int codes for activity requests and their results, grouped by the thousands
 * digit: 1xxx for PIN check and playback, 2xxx for device and alarm settings, 3xxx for invite and
 * sharing, 4xxx for cloud services, 5xxx for login, 6xxx for the user profile, 7xxx for live cover
 * and channel, 8000 for clip audio, 9000 and 9001 for AI and region choice, and 10000 to 10002 for
 * device tests and the diary. Every value is distinct, so comparing a returned code against these
 * constants matches exactly one. All values stay below 65536, within the 16-bit range Android
 * fragments accept for request codes.
 */
package com.syvolin.babycam.util;

/**
 * 该类是用来统一管理resultCode的
 */
public class ActivityResultConst {

    /**
     * sdcard设置返回
     */
    public static final int SDCARD_SETTING_REQUEST_CODE = 2001;

    /**
     * 云服务界面
     */
    public static final int MY_CLOUD_REQUEST_CODE = 2002;

    /**
     * 设置设置PIN码
     */
    public static final int PINCODE_SET_REQUEST_CODE = 2003;

    /**
     * 修改PIN码
     */
    public static final int PINCODE_RESET_REQUEST_CODE = 2004;

    /**
     * 清除PIN码
     */
    public static final int PINCODE_CLEAR_REQUEST_CODE = 2005;

    /**
     * 设置时区
     */
    public static final int REQUEST_TIMEZONE = 2006;

    /**
     * 白天黑夜模式
     */
    public static final int REQUEST_DAYNIGHT = 2007;

    /**
     * 分辨率
     */
    public static final int REQUEST_RESOLUTION = 2008;

    /**
     * 红外夜视设置
     */
    public static final int REQUEST_INFRARED = 2009;

    /**
     * 重复录制设置
     */
    public static final int REPEAT_REQUEST = 2010;

    /**
     * 自定义报警设置
     */
    public static final int ALARM_CUSTOMIZE_REQUEST = 2011;

    /**
     * 侦测区域设置
     */
    public static final int ALARM_REGION_SET_REQUEST_CODE = 2012;

    /**
     * 侦测灵敏度设置
     */
    public static final int ALARM_SENSITIVITY_REQUEST_CODE = 2013;

    /**
     * 侦测报警频率
     */
    public static final int ALARM_FEQUENCY_REQUEST_CODE = 2014;

    /**
     * 报警间隔设置(时间设置页面)
     */
    public static final int ALARM_TIME_REQUEST_CODE = 2015;

    /**
     * 国际版报警间隔时间
     */
    public static final int ALARM_TIME_INTERNATIONAL_REQUEST_CODE = 2016;

    /**
     * 更改设备昵称
     */
    public static final int UPDATE_DEVICE_NICKNAME_REQUEST_CODE = 2017;

    /**
     * 视频备份
     */
    public static final int VIDEO_BACKUP_REQUEST_CODE = 2018;

    /**
     * 摄像头改名重置密码
     */
    public static final int CAMERA_NAME_RESET_REQUEST_CODE = 2019;

    /**
     * 声音灵敏度选择
     */
    public static final int ALARM_SOUND_SENSITIVITY_REQUEST_CODE = 2020;

    /**
     * 开启浮窗权限
     */
    public static final int OVERLAY_PERMISSION_REQ_CODE = 2021;

    /**
     * 打开指纹锁权限
     */
    public static final int PINCODE_FINGERPRINT_CODE = 2022;

    /**
     * 直播录制时长选择
     */
    public static final int LIVE_CUSTOMER_TIME = 2023;

    /**
     * 如何绑定千里直播机
     */
    public static final int N10_BING_HELP = 2024;
    /**
     * 手动绑定千里直播机
     */
    public static final int N10_BING_CONNECT = 2025;

    /**
     * QR扫码添加设备
     */
    public static final int REQUEST_CODE_DEVICE_QR_SCAN = 2026;
    /**
     * Last of the contiguous 2001 to 2027 run of device and alarm setting codes; a new code in
     * this group would take 2028 so the run keeps no gaps or clashes.
     */
    public static final int ALARM_DURATION_REQUEST_CODE = 2027;


    /**
     * 跳转选择地区
     */
    public static final int ADDRESS_REQUEST_CODE = 9001;

    /**
     * 用户名修改
     */
    public static final int USER_NAME_CHANGED_REQUEST_CODE = 6001;

    /**
     * 用户头像相机跳转
     */
    public static final int USER_CAMERA_REQUEST_CODE = 6003;

    /**
     * 用户头像相册
     */
    public static final int USER_ALBUM_REQUEST_CODE = 6004;

    /**
     * 用户详情
     */
    public static final int USER_DETAIL_REQUEST_CODE = 6002;


    /**
     * 用户邮箱绑定
     */
    public static final int USER_EMAIL_BIND_REQUEST_CODE = 6006;

    /**
     * 用户登录页面，选择国籍、地区
     */
    public static final int SYVOLIN_LOGIN_REQUEST_CODE = 5001;
    /**
     * The login flow codes continue from 5001 with registration, then area and country selection;
     * 5005 is the next unused value in this block.
     */
    public static final int SYVOLIN_REGISTER_REQUEST_CODE = 5002;
    public static final int SYVOLIN_LOGIN_AREA_SELECT_REQUEST_CODE = 5003;
    public static final int SYVOLIN_LOGIN_COUNTRY_SELECT_REQUEST_CODE = 5004;


    /**
     * 验证PinCode
     */
    public static final int CHECK_PINCODE = 1001;

    /**
     * 视频播放
     */
    public static final int VIDEO_PLAY = 1002;

    /**
     * 用户邀请
     */
    public static final int USER_INVITED = 3001;

    /**
     * 相册分享
     */
    public static final int ALBUM_SHARE_INTENT = 3002;


    /**
     * 宝宝日记info更新
     */
    public static final int BABY_DIARY_INFO_REQUEST_CODE = 10002;

    /**
     * 设备告警测试结果
     */
    public static final int DEVICE_WARN_REQUEST_CODE = 10000;

    /**
     * 设备录制参数修改
     */
    public static final int DEVICE_RECORD_DURATION_REQUEST_CODE = 10001;


    /**
     * 直播封面相机
     */
    public static final int LIVE_ICON_CAMERA_REQUEST_CODE = 7001;
    /**
     * 直播封面相册
     */
    public static final int LIVE_ICON_ALBUM_REQUEST_CODE = 7002;
    /**
     * 直播频道选择
     */
    public static final int LIVE_CHOOSE_CHANNEL_CODE = 7003;

    /**
     *消息报警声音
     */
    public static final int USER_MESSAGE_WARNING_TONE = 6007;

    /**
     * 裁剪
     */
    public static final int USER_CROP_REQUEST_CODE = 6005;

    /**
     * 视频音频属性选择
     */
    public static final int VIDEO_CLIP_AUDIO_CHOOSE_REQUEST_CODE=8000;


    /**
     * AI功能选择
     */
    public static final int AI_FUNCTION_SETTING_REQUEST_CODE = 9000;


    /**
     * 云服务统计区域
     */
    public static final int CLOUD_PEOPLE_STATISTICS_REGION_SET_REQUEST_CODE = 4002;
    /**
     * 云服务统计时间
     */
    public static final int CLOUD_PEOPLE_STATISTICS_TIME_REQUEST_CODE = 4003;
    /**
     * 云服务统计区域防抖提示
     */
    public static final int CLOUD_PEOPLE_STATISTICS_REGION_GUIDE = 4004;
    /**
     * 云服务订单详情
     */
    public static final int CLOUD_ORDER_DETAIL_REQUEST_CODE = 4005;
    /**
     * 国际化云服务
     */
    public static final int CLOUD_INTERNATIONAL_SERVICE_CHOOSE_PRODUCT = 4006;
    /**
     * 国际化订阅详情
     */
    public static final int CLOUD_INTERNATIONAL_SUBSCRIPTION_ORDER = 4007;
    /**
     * 国际化订阅详情的云服务
     */
    public static final int CLOUD_INTERNATIONAL_SUBSCRIPTION_CLOUD = 4008;
    /**
     * 国际化取消订阅
     */
    public static final int CLOUD_INTERNATIONAL_SUBSCRIPTION_CANCEL = 4009;
    /**
     * 国际化订阅套餐选择优惠券
     */
    public static final int CLOUD_SELECT_MY_COUPON = 4010;
    /**
     * Follows the coupon code 4010, so the cloud block now spans 4001 to 4011 and a new cloud code
     * would start at 4012.
     */
    public static final int CLOUD_SELECT_AI_INDEX = 4011;
    /**
     * Declared last although it opens the 4xxx cloud block; declaration order has no effect, only
     * the value matters.
     */
    public static final int CLOUD_STORAGE_REQUEST_CODE = 4001;

}
