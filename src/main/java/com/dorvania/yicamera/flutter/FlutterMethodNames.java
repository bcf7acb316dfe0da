/*
 * Holds the call names Flutter sends on flutter_native_channel. handleMethodCall switches on these
 * constants, so each value must match the Dart string exactly, case included
 * (CloudUploadSwitchEvent starts with a capital). A name missing from the switch gets
 * notImplemented.
 */
package com.dorvania.yicamera.flutter;

public class FlutterMethodNames {
    //app 服务器列表
    public static final String GET_APP_LOCATION_SERVER = "getAppLocationServer";

    //获取用户信息
    public static final String GET_USER = "getUser";

    //自定义事件统计 -key，-value 一一对应
    public static final String ON_EVENT = "onEvent";

    //自定义事件统计 -key，-value 一一对应，-value是long类型
    public static final String ON_CALCULATE_EVENT = "onCalculateEvent";

    //检查是否存在有效套餐
    public static final String HAS_VALID_SERVICE = "hasValidService";

    //刷新用户信息
    public static final String REFRESH_USER_INFO_SERVER = "refreshUserInfoServer";

    //重置当天的任务领取标记
    public static final String PUT_BOOLEAN_ATTEND_TASK_INFO_LIST = "putBooleanAttendTaskInfoList";

    //返回最近7天，是否存在套餐
    public static final String NOT_EMPTY_SERVICE = "notEmptyService";

    //设置NearlysevendayBean( 最近7天的套餐数据列表 )
    public static final String SET_NEARBY_SEVEN_DAY_BEAN = "setNearbySevenDayBean";

    //app强制同步摄像头
    public static final String TRIGGER_CAMERA_SYNC_FROM_SERVER = "triggerCameraSyncFromServer";

    //套餐更新，查询服务列表
    public static final String QUERY_SERVICE_LIST = "queryServiceList";

    //套餐更新，查询设备的套餐
    public static final String QUERY_DEVICE_CLOUD_LIST = "queryDeviceCloudList";

    //套餐更新，查询设备的套餐
    public static final String QUERY_DEVICE_CLOUD_INFO = "queryDeviceCloudInfo";

    //查询云存储免费信息
    public static final String GET_CLOUD_FREE_INFO = "getCloudFreeInfo";

    //通知云上传按钮切换
    public static final String CLOUD_UPLOAD_SWITCH_EVENT = "CloudUploadSwitchEvent";

    //客人-删除调
    public static final String REMOVE_DEVICE_BY_INVITEE = "removeDeviceByInvitee";

    //读取偏好设置字符串
    public static final String PREFERENCE_UTIL_GET_STRING = "preferenceUtilGetString";


    //写入/移除偏好设置字符串
    public static final String PREFERENCE_UTIL_SET_STRING = "preferenceUtilSetString";
    /**
     * Unlike the set call, which replies under "Status", remove replies under "result".
     */
    public static final String PREFERENCE_UTIL_REMOVE_STRING = "preferenceUtilRemoveString";

    //读取偏好设置 boolean
    public static final String PREFERENCE_UTIL_GET_BOOL = "preferenceUtilGetBool";

    //控制摄像头音乐
    public static final String MUSIC_ACTION = "musicAction";

    //合成宝宝视频
    public static final String MAKE_VIDEO = "makeVideo";

    //合成路径图片视频
    public static final String MAKE_PATH_LIST_TO_VIDEO = "makePathListToVideo";

    /**
     * Handled with the baby_path argument through processSingleVideo, replying with "video_path".
     */
    public static final String PPAV = "ppav";

    /**
     * Takes a uid and replies with a boolean "result" that is false for unknown or offline
     * devices.
     */
    public static final String GET_DEVICE_ONLINE = "getDeviceOnline";

    /**
     * Replies whether the GPS location provider is enabled.
     */
    public static final String CHECK_LOCATION_IS_OPEN = "checkLocationIsOpen";

    // 获取国内test
    public static final String GET_TEST_URL_CHINA = "getTestUrlChina";

    // 获取当前Ssid
    public static final String GET_CURRENT_WIFI_NAME = "getCurrentWifiName";
}
