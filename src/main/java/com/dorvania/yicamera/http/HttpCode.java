/*
 * Gathers integer result codes as public static final constants, grouped by their comments into
 * general and token codes, password checks, device-UID codes and device-sharing codes 41401 to
 * 41407. Being compile-time constants, their values are inlined into the classes that use them, so
 * changing a value needs those classes recompiled.
 */
package com.dorvania.yicamera.http;

@SuppressWarnings("unused")
public class HttpCode {

    //20200 账号为空
    public static final int EMPTY_CODE = 20200;
    //20000 成功返回, 20201 HMAC不存在
    public static final int SUCCESS_CODE = 20000, V2_HMAC_REQUIRED_CODE = 20201, DEVICE_IS_NOT_YOU = 20202,
            V2_APP_REJECT_CODE = 20274, NEW_NOT_XIAMMI_USER_LOGIN = 30301, V3_ADD_FORBIDDEN_CODE = 30302;
    public static final int BIND_TIMEOUT = 20272;
    //小米登陆返回
    public static final int XIAO_MI_SUCCESS_CODE = 0, XIAO_MI_TOKEN_TIMEOUT = 96008;
    /**
     * Negative, so it cannot equal any of the positive codes declared here.
     */
    public static final int FAILTURE_CODE = -10002;
    //20253 账号不存在, 20231 Token缺失或非法
    public static final int ACCOUNT_NOT_EXISTS = 20253, TOKEN_INVAID = 20231, ACCOUNT_REQUIRED_CODE = 20250;
    /**
     * Also negative, and distinct from FAILTURE_CODE's -10002.
     */
    public static final int MI_HOME_FAILURE_OAUTH_IDENTIFY_FAILURE = -13;
    // 密码校验接口
    public static final int PASSWORD_INVALID_CODE = 20261;
    // 密码校验接口
    public static final int PASSWORD_INVAID = 30103, PASSWORD_EXCEED_MAX_RETRY = 30104, PASSWORD_EXPIERED = 30105;
    //20254 账号存在
    public static final int ACCOUNT_IS_EXIST_CODE = 20254;
    //20240 IUID为空， 20241 IUID不存在, 20243 IUID 被他人添加
    public static final int UID_REQUIRED_CODE = 20240, UID_INVALID_BY_CACHE_CODE = 20241, UID_NOT_EXIST_CODE = 20242, UID_ISADDED_BY_OTHER_CODE = 20243;

    //分享设备
    public static final int DEVSHARE_INVITE_TOKEN_EXPIRED = 41401, DEVSHARE_EXCEED_MAX_COUNT = 41402, DEVSHARE_DEVICE_EXISTED = 41403,
            DEVSHARE_INVITE_TOKEN_INVALID = 41404, DEVSHARE_INVITE_TOKEN_EMPTY = 41405, DEVSHARE_DEVICE_NOT_EXIST = 41406, DEVSHARE_NOT_AUTHORIZED = 41407;
}
