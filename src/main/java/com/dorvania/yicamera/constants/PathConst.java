/*
 * Gathers fixed web addresses and local path fragments: service hosts in regional variants, help
 * and policy pages, tutorial videos, and directory fragments for saved media and data. All fields
 * are compile-time constants, so values are copied into calling code when it is compiled. Changing
 * one needs those callers to be recompiled.
 */
package com.dorvania.yicamera.constants;

public class PathConst {

    public final static String STATS_URL = "http://log.camvendor.example";
    public final static String STATS_TWN_URL = "http://log.camvendor-tw.example";
    public final static String STATS_USA_URL = "http://log.us.camvendor.example";

    public final static String BASE_URL = "https://api.camvendor.example";
    public final static String BASE_TWN_URL = "https://api.camvendor-tw.example";
    public final static String BASE_USA_URL = "https://api.us.camvendor.example";
    /**
     * Holds the same text as BASE_URL. Both are compile-time constant Strings, so Java interns
     * them and `CHINA == BASE_URL` is true.
     */
    public final static String CHINA = "https://api.camvendor.example";
    /**
     * Unlike the hosts above, these two name numeric addresses with an explicit port over plain
     * http.
     */
    public final static String CHINA_TEST1 = "http://203.0.113.10:8083";
    public final static String CHINA_TEST2 = "http://203.0.113.20:8083";

    public final static String OFFICIAL_WEBSITES_URL = "http://www.camvendor.example";
    public final static String OFFICIAL_WEBSITES_KR_URL = "http://camvendor-kr.example";
    public final static String OFFICIAL_WEBSITES_USA_URL = "http://www.camvendor.example/en/";
    public final static String OFFICIAL_WEBSITES_TW_URL = "http://mobile.mi.com/tw/yiwebcam";

    public final static String SHOPPING_URL = "http://www.camvendor.example/shopping/index.html";
    public final static String SDCARD_SHOPPING_URL = "http://m.mi.com/index.html#ac=product&op=view&commodity_id=1134900515";

    public final static String CHECK_XIAOMI_TOKEN_URL = "https://open.account.xiaomi.com/user/isPasswordChanged";

    public final static String FAQ_URL = "http://203.0.113.20:8686/";
    public final static String FAQ_USA_URL = "http://faq.us.camvendor.example";
    /**
     * Built by constant concatenation at compile time. FAQ_URL already ends in '/', so the suffix
     * follows it with no doubled slash; FAQ_CONFIG_FAIL_URL below is built the same way.
     */
    public final static String FAQ_URL_NO_GOBACK = FAQ_URL + "cctv-1";

    public final static String EULA_TW_URL = "http://camvendor-tw.example/home/EULA/index.html ";
    public final static String EULA_US_URL = "http://camvendor.example/en/home/EULA/index.html ";

    public final static String PRIVATE_POLICY_US_URL = "http://camvendor.example/en/home/privacy-policy/index.html";

    public final static String HELP_VIDEO_URL = "http://media.camvendor.example/Connection-Tutorial-Android.mp4";
    public final static String HELP_VIDEO_TW_URL = "http://media.camvendor.example/Connect-tutorial-Android-Tw.mp4";
    public final static String HELP_VIDEO_USA_URL = "http://media.camvendor.example/Connect-tutorial-Android-En-US.mp4";
    public final static String HELP_VIDEO_KR_URL = "http://media.camvendor.example/Connect-tutorial-Android-Kr.mp4";

    public final static String FAQ_CONFIG_FAIL_URL = FAQ_URL + "list/config_fail";
    public final static String FAQ_URL_BARCODE_HEARD_NOTHING = "http://www.camvendor.example/faq/yicamera/sound.html";
    public final static String FAQ_URL_TW_HEARD_NOTHING = "http://www.camvendor.example/faq/yicamera/sound-tw.html";
    public final static String FAQ_URL_US_HEARD_NOTHING = "http://www.camvendor.example/faq/yicamera/sound-en.html";
    public final static String FAQ_URL_KR_HEARD_NOTHING = "http://www.camvendor.example/faq/yicamera/sound-kr.html";
    public final static String FAQ_URL_INTRANET_ERROR = "http://203.0.113.20:8880/static/Test.html";
    public final static String FAQ_URL_INTERNET_ERROR = "http://203.0.113.20:8880/static/Test.html";
    public final static String FAQ_KR_URL = "http://faq.us.camvendor.example/?lang=kr";
    public final static String FAQ_TW_URL = "http://faq.us.camvendor.example/?lang=tw";

    /**
     * Each fragment begins and ends with '/' and shares one parent prefix, so moving that prefix
     * means editing every fragment here.
     */
    public static final String PHOTO_PATH = "/.ants/home/snapshot/";
    public static final String VIDEO_PATH = "/.ants/home/video/";
    public static final String VIDEO_THUMBNAIL_TEMP_PATH = "/.ants/home/temp/";
    public static final String SDCARD_DB_PATH = "/.ants/home/db/";

    public static final String DEVICE_LAST_SNAPSHOT_PATH = "/.ants/home/device_last_snapshot/";


}
