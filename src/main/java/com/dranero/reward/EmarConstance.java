/*
 * Gathers the SDK's shared constants in one final class: URL query fragments, string keys,
 * user-facing download messages, app state codes and notification identifiers. Nearly every field
 * is a compile-time constant that callers get inlined at compile time. The two position-id fields
 * are the exception and act as shared mutable global state.
 */
package com.dranero.reward;

public final class EmarConstance {

    public static final int DOWNLOAD_MAX = 4;
    public static final int LOGO_WIDTH = 40;
    public static final int LOGO_HEIGHT = 12;
    public static final String WX_PAY_HOST = "https://wx.tenpay.com";
    /**
     * These are not final, so any code may reassign them at runtime, and every reader sees the
     * latest write; unlike the constants, their values are not inlined into other classes.
     */
    public static String H5_GDT_POSID = "";
    public static String H5_CSJ_POSID = "";

    /**
     * Each fragment begins with an ampersand, so it is meant to be appended to a URL that already
     * has a query part, followed directly by its value.
     */
    public static final String MEDIA_USER_ID_PARAM = "&muserid=";
    public static  final String  CTM_CODE_PARAM = "&ctm_code=";
    public static  final String  SHOW_TAG = "&adzone_show_tag=";

    /**
     * Plain string keys; changing a value breaks lookups of anything stored or passed under the
     * old key.
     */
    public static final String APP_ID = "APP_ID";
    public static final String APP_KEY = "APP_KEY";
    public static final String APP_CHANNEL = "APP_CHANNEL";
    public static final String ADZONE_ID = "adZoneId";
    public static final String AD_URL = "adUrl";
    public static final String AD_SHOW_URL = "adShowUrl";
    public static final String LOTTERY_URL = "lotteryUrl";

    public static final String APP_SHARE_NAME = "emarSdkShare";
    public static final String APP_SHARE_DOWN_INFO = "sdkShareDownInfo";
    public static final String APP_USER_AGENT = "emarUserAgent";

    public static final String PATH_BOOT = "/EmarSdk";
    public static final String AD_CONFIG = "adConfig";
    public static final String WEB_DATA_KEY = "web_data_key";
    public static final String OAID_VALUE = "oaidValue";
    public static final String SDK_JSON_DETAIL = "sdkJsonDetail";
    public static final String HAS_NAVIGATION = "hasNavigation";
    public static final String INSERT_ACTIVITY = "insertActivity";
    public static final String OUT_NET_IP = "outNetIp";
    public static final String LOGO_URL = "logoUrl";
    public static final String SHOW_STATUS_INFO = "showStatusInfo";
    public static final String LOGO_URL_BG = "logoUrlBg";
    public static final String REFRESH_ENABLE = "refreshEnable";
    public static final String JUST_AD_VIDEO = "justADVideo";

    /**
     * true：开启  false：关闭
     */
    public static final boolean LOG_OPEN = true;

    /**
     * 用于桥接 sdk 的环境
     */
    private static final int developEnvironment = BuildConfig.developEnvironment;

    /**
     * sdk 下载的状态
     */
    public interface AppDownloadInfo {
        String add_task_success = "准备下载, 请稍候...";

        String notify_task_downloading = "正在下载, 当前已下载";

        String notify_cancel_downloading = " ";

        String app_info_downloading_tip2 = "下载中...请耐心等待";

        String app_downloaded_tip = "下载完成!";

        String app_downloading_tip = "正在下载...";
    }

    /**
     * The codes rise in the order an app moves through: untouched, downloading, downloaded,
     * installed.
     */
    public interface AppStateConstants {
        int APP_UNDO = 0;
        int APP_DOWNLOADING = 1;
        int APP_DOWNLOADED = 2;
        int APP_INSTALLED = 3;
    }

    public interface NotifyConstants {
        String NOTIFY_CLEAR = "notify_clear";

        String NOTIFY_CLEAR_ALL = "notify_clear_all";

        String NOTIFY_CLEAR_ID = "notify_clear_id";

        /**
         * Android matches intent actions as exact strings, so a sender and its receiver must use
         * the same value.
         */
        String NOTIFY_CLEAR_ACTION = "com.dranero.escore.sdk.NOTIFY_CANCEL";

        String NOTIFY_DOWNLOADING_ID = "notify_downloading_id";

        String NOTIFY_DOWNLOADING_ACTION = "com.dranero.escore.sdk.NOTIFY_DOWNLOADING_CANCEL";
    }
}
