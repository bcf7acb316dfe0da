/*
 * Collects key names, numeric codes and a few fixed values used across the app: keys for saved
 * values and intent extras, login-type codes written as numeric strings, and share-target codes
 * written as ints. The class is final and holds only constants. Every field is a compile-time
 * constant, so its value is copied into any code that reads it when that code is compiled. A
 * changed value therefore takes effect only after the reading code is recompiled.
 */
package com.dorvania.yicamera.constants;

public final class KeyConst {
    /**
     * Has the same string value as INTENT_KEY_WEBLOAD_URL. If both are put into one key-value
     * container, the second write replaces the first under the single key.
     */
    public final static String VIDEO_PATH = "path";
    public final static String IS_VIDEO = "IS_VIDEO";

    public final static String USER_NAME = "USER_NAME";
    public final static String USER_NICKNAME = "USER_NICKNAME";
    public final static String TOKEN = "TOKEN";
    public final static String TOKEN_SECRET = "TOKEN_SECRET";
    public final static String USER_TYPE = "USER_TYPE";
    public final static String XIAOMI_REDIRECT_URL = "http://www.loginvendor.example/authLogin/redirect";
    public final static long XIAOMI_APPID = 0L;

    public final static String USER_XIAOMI_ID = "USER_XIAOMI_ID";

    public final static String TOKEN_TIME = "TOKEN_TIME";

    public final static String WEIXIN_APPID = "YOUR_WEIXIN_APP_ID";
    public final static String ALARM_FLAG = "ALARM_FLAG";
    public final static String ALARM_START_TIME = "ALARM_START_TIME";
    public final static String ALARM_END_TIME = "ALARM_END_TIME";
    /**
     * The value lacks the `_KEY` ending that the field name has. Lookups match on the string value
     * only, so changing the value makes entries already written under the old value unreachable.
     */
    public final static String CONFIG_JSON_KEY = "CONFIG_JSON";
    public final static String BIND_SUCCESS_KEY = "BIND_SUCCESS_KEY";

    public final static String USER_MI_MAC_KEY = "USER_MI_MAC_KEY";
    public final static String USER_MI_MAC_ALGORITHM = "USER_MI_MAC_ALGORITHM";
    public final static String USER_Mi_ACCCESS_TOKEN = "USER_Mi_ACCCESS_TOKEN";
    public final static String USER_IS_XIAOMI_BINDING = "USER_IS_XIAOMI_BINDING";

    public static final String USER_PASSWORD = "USER_PASSWORD";

    public static final String USER_ICON = "USER_ICON";

    public static final String CAMERA_IS_INVERSION = "CAMERA_IS_INVERSION";

    public final static String GUIDE_IS_SHOWED = "GUIDE_IS_SHOWED";

    /**
     * Uses mixed case, unlike most neighbouring keys. String keys are case-sensitive, so an
     * all-caps spelling of the same words would not match.
     */
    public final static String LOGIN_SELECTED_COUNTRY = "LoginSelectedCountry";

    public final static String FIRST_LOGIN_FLAG = "FIRST_LOGIN_FLAG";

    public final static String FIRST_LOGIN_AGREEMENT = "FIRST_LOGIN_AGREEMENT";

    public final static String IS_DELETE_ALERT_VIDEO = "isDeleteAlertVideo";

    public final static String SHOW_SEEK_TIPS = "SHOW_SEEK_TIPS";
    public final static String SHOW_MAIN_TIPS = "SHOW_MAIN_TIPS";
    public final static String SHOW_CMERA_TIPS = "SHOW_CMERA_TIPS";
    public final static String SHOW_LIST_TIPS = "SHOW_LIST_TIPS";

    public final static String RESOLUTION_KEY = "ResolutionID";
    public final static String TIME_ZONE_ID_KEY = "TimeZoneID";
    public final static String TIME_ZONE_NAME_KEY = "TimeZoneName";
    public final static String DAY_NIGHT_KEY = "DayNightID";

    /**
     * The value ends in an underscore, as do SDCARD_STATE_CHECKED and
     * NETCHECK_INTERNET_DEVICE_HEADER, while the other keys here do not.
     */
    public final static String WIFI_NAME_PWD_HEADER = "WIFI_NAME_PWD_";
    public final static String WIFI_NAME_HISTORY_LIST = "WIFI_NAME_HISTORY_LIST";

    public final static String ALERT_INFO = "alertInfo";
    public final static String VIDEO_INFO = "videoInfo";
    public final static String IS_HARD_DECODE = "isHardDecode";

    public final static String INTENT_KEY_BIND_KEY = "bindkey";
    public final static String INTENT_KEY_ALERT_TIME = "alert_time";
    public final static String INTENT_KEY_UID = "uid";
    public final static String INTENT_KEY_MAIN_TAB = "main_fragment";
    public final static String INTENT_KEY_WEBLOAD_URL = "path";
    public final static String INTENT_KEY_WEBLOAD_TITLE = "INTENT_KEY_WEBLOAD_TITLE";
    public final static String LAST_USER_NAME = "LAST_USER_NAME";

    public static final String ALBUM_EDIT = "ALBUM_EDIT";

    public static final String SDCARD_STATE_CHECKED = "SDCARD_STATE_CHECKED_";
    public static final String DOWNLOAD_ALERT_VIDEO = "DOWNLOAD_ALERT_VIDEO";

    public static final String NETCHECK_INTERNET_DEVICE_HEADER = "NETCHECK_INTERNET_DEVICE_";

    public static final String SHOW_MESSAGE_TIPS = "SHOW_MESSAGE_TIPS";
    public static final String SYVOLIN_WEBSITE = "http://www.camvendor.example/home/index.html";

    public static final String SCAN_KEY = "SCAN_KEY";

    public static final String UPDATE_TITLE = "UPDATE_TITLE";
    public static final String UPDATE_MESSAGE = "UPDATE_MESSAGE";
    public static final String NEED_UPDATE = "NEED_UPDATE";
    public static final String UPDATE_FIRST_DAY = "UPDATE_FIRST_DAY";
    public static final String NO_SHOW_AGAIN = "NO_SHOW_AGAIN";

    public static final String ADS_JSON_KEY = "ADS_JSON";
    public static final String ADS_PIC_KEY = "ADS_PIC";
    public static final String SPLASH_JSON_KEY = "SPLASH_JSON";
    public static final String SPLASH_PIC_KEY = "SPLASH_PIC";
    public static final String ADS_FIRST_KEY = "ADS_FIRST_KEY";

    public static final String K3_URL = "K3_URL";
    public static final String K3_ACCESS_KEY = "K3_ACCESS_KEY";
    public static final String K3_PUBLIC_TOKEN = "K3_PUBLIC_TOKEN";
    public static final String K3_PUBLIC_SECRET = "K3_PUBLIC_SECRET";
    public static final String K3_PRIVATE_TOKEN = "K3_PRIVATE_TOKEN";
    public static final String K3_PRIVATE_SECRET = "K3_PRIVATE_SECRET";

    public static final String GEN_CID = "GEN_CID";
    public static final String WEIXIN_PUBLIC = "YOUR_WEIXIN_PUBLIC_ID";

    public static final String LOG_SWITCH = "LOG_SWITCH";

    /**
     * Starts and ends with '/', so it joins cleanly between a base directory without a trailing
     * slash and a file name.
     */
    public static final String TUTK_LOG = "/yunyi/yicamera/log/";

    public static final String YOUKU_ACCESS_TOKEN = "youku_access_token";

    public static final String YOUKU_REFRESH_TOKEN = "youku_refresh_token";

    public static final String YOUKU_EXPIRES_IN = "youku_expires_in";

    public static final String YOUKU_TOKEN_TYPE = "youku_token_type";

    /**
     * These codes are Strings holding digits. Compare them with `equals`: the text "1" never
     * equals the int 1, and `==` on Strings checks identity.
     */
    public static final String USER_TYPE_MI = "1";          // 小米用户
    public static final String USER_TYPE_WEIBO = "2";       // 微博用户
    public static final String USER_TYPE_QQ = "3";          // QQ用户
    public static final String USER_TYPE_TWITTER = "8";     // Twitter用户
    public static final String USER_TYPE_FACEBOOK = "9";    // Facebook用户
    public static final String USER_TYPE_KAKAOTALK = "10";    // Kakao Talk用户
    public static final String USER_TYPE_YI = "20";         // 自有账号用户

    /**
     * These int codes are numbered apart from the USER_TYPE strings above. Here FACEBOOK is 8 and
     * TWITTER is 9, while USER_TYPE_TWITTER is "8" and USER_TYPE_FACEBOOK is "9". A value from one
     * set therefore cannot stand in for the other. No constant here uses 11.
     */
    public static final int SINA = 1;
    public static final int TENCENT = 2;
    public static final int QZONE = 3;
    public static final int WECHAT = 4;
    public static final int WECHATMOMENTS = 5;
    public static final int WECHATFAVORITE = 6;
    public static final int QQ = 7;
    public final static int FACEBOOK = 8;
    public final static int TWITTER = 9;
    public final static int KAKAOTALK = 10;
    public static final int EMAIL = 12;
    public static final int SHORT_MSG = 13;
}
