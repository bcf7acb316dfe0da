/*
 * Application-wide constants: storage subdirectories, help and shop page URLs, key names for user,
 * login, token, update, advert and Wi-Fi entries, codes for login types, identity objects used as
 * message tags, and numeric ids for share targets. The key constants are only names; the values
 * stored under them live elsewhere.
 */
package com.dorvania.base;

public class Constants {
	/**
	 * These storage paths start and end with a slash, so they are meant to follow a base directory
	 * and take a file name directly after them.
	 */
	public static final String DEVICE_LAST_SNAPSHOT_PATH = "/.ants/home/device_last_snapshot/";

	public static final String FAQ_URL = "http://203.0.113.25:8686/";
	public static final String FAQ_URL_BARCODE_HEARD_NOTHING="http://www.vendor.example/faq/yicamera/sound.html";
	public static final String FAQ_URL_INTERNET_ERROR = "http://203.0.113.25:8880/static/Test.html";
	public static final String FAQ_URL_INTRANET_ERROR = "http://203.0.113.25:8880/static/Test.html";
	public static final String FAQ_URL_NO_GOBACK = "http://203.0.113.25:8686/cctv-1";
	public static final String FAQ_CONFIG_FAIL_URL = "http://203.0.113.25:8686/list/config_fail";
	public static final String SHOPPING_URL = "http://www.vendor.example/shopping/index.html";

	public static final String VIDEO_PATH = "/.ants/home/video/";
	public static final String PHOTO_PATH = "/.ants/home/snapshot/";
	public static final String SDCARD_DB_PATH = "/.ants/home/db/";
	public static final String VIDEO_THUMBNAIL_TEMP_PATH = "/.ants/home/temp/";
	
	public static final String LAST_USER_NAME		= "LAST_USER_NAME";		// 上次用户名
	public static final String USER_NAME			= "USER_NAME";
	public static final String USER_PASSWORD		= "USER_PASSWORD";
	public static final String USER_ICON 			= "USER_ICON";				// 用户图标
	public static final String USER_NICKNAME	    = "USER_NICKNAME";
	public static final String USER_TYPE			= "USER_TYPE";
	/**
	 * User types are string codes, not a sequence: Facebook is "9" and Twitter "8", the reverse of
	 * the share ids at the bottom, so the two sets are not interchangeable.
	 */
	public static final String USER_TYPE_MI			= "1";
	public static final String USER_TYPE_WEIBO		= "2";
    public static final String USER_TYPE_QQ         = "3";
    public static final String USER_TYPE_FACEBOOK   = "9";
    public static final String USER_TYPE_TWITTER   = "8";
    public static final String USER_TYPE_YI   = "20";
	/**
	 * Key names for the session token, its time and its secret.
	 */
	public static final String TOKEN                = "TOKEN";
	public static final String TOKEN_TIME           = "TOKEN_TIME";
	public static final String TOKEN_SECRET         = "TOKEN_SECRET";
	
	public static final String USER_MI_MAC_KEY		= "USER_MI_MAC_KEY";		// 小米登陆MAC Key
	public static final String USER_MI_MAC_ALGORITHM		= "USER_MI_MAC_ALGORITHM";	// 小米登陆MAC 算法
	
	/**
	 * Keys for the Xiaomi access token and whether the account is bound to Xiaomi.
	 */
	public static final String USER_Mi_ACCCESS_TOKEN = "USER_Mi_ACCCESS_TOKEN";
	public static final String USER_IS_XIAOMI_BINDING	     = "USER_IS_XIAOMI_BINDING";

	/**
	 * Youku keys are lower-case, unlike the rest, so spell them exactly as written.
	 */
	public static final String YOUKU_ACCESS_TOKEN			= "youku_access_token";
	public static final String YOUKU_EXPIRES_IN			    = "youku_expires_in";
	public static final String YOUKU_REFRESH_TOKEN			= "youku_refresh_token";
	public static final String YOUKU_TOKEN_TYPE			    = "youku_token_type";

    /**
     * Key names for the K3 service address and its access, secret and token entries.
     */
    public static final String K3_URL                       = "K3_URL";
    public static final String K3_ACCESS_KEY                = "K3_ACCESS_KEY";
    public static final String K3_PRIVATE_SECRET            = "K3_PRIVATE_SECRET";
    public static final String K3_PRIVATE_TOKEN             = "K3_PRIVATE_TOKEN";
    public static final String K3_PUBLIC_SECRET             = "K3_PUBLIC_SECRET";
    public static final String K3_PUBLIC_TOKEN              = "K3_PUBLIC_TOKEN";

    public static final String WIFI_NAME_HISTORY_LIST		= "WIFI_NAME_HISTORY_LIST";	// 上次wifi名称列表
	/**
	 * Ends with an underscore, so it is a prefix to which an identifier is appended to make one
	 * key per item; WIFI_NAME_PWD_HEADER and SDCARD_STATE_CHECKED work the same way.
	 */
	public static final String NETCHECK_INTERNET_DEVICE_HEADER = "NETCHECK_INTERNET_DEVICE_";
	
	public static final String NO_SHOW_AGAIN			    = "NO_SHOW_AGAIN";
	/**
	 * Key names for update prompts: first day shown, title, message, whether an update is needed.
	 */
	public static final String UPDATE_FIRST_DAY				= "UPDATE_FIRST_DAY";
	public static final String UPDATE_TITLE					= "UPDATE_TITLE";
	public static final String UPDATE_MESSAGE				= "UPDATE_MESSAGE";
	public static final String NEED_UPDATE					= "NEED_UPDATE";

	/**
	 * Key names for cached advert and splash data and the server configuration.
	 */
	public static final String ADS_FIRST_KEY                = "ADS_FIRST_KEY";  //每个广告的第一帧地址
	public static final String ADS_JSON_KEY                 = "ADS_JSON";
	public static final String ADS_PIC_KEY                  = "ADS_PIC";    //存放广告路径
	public static final String SPLASH_JSON_KEY              = "SPLASH_JSON";    //开屏页广告
	public static final String SPLASH_PIC_KEY               = "SPLASH_PIC";
	public static final String SERVER_CONFIG_KEY            = "SERVER_CONFIG";
	public static final String WIFI_NAME_PWD_HEADER			= "WIFI_NAME_PWD_";		// wifi列表中密码

	public static final String SDCARD_STATE_CHECKED			= "SDCARD_STATE_CHECKED_";

	/**
	 * Key names for first login, guide display, login and add-device modes, and binding state.
	 */
	public static final String FIRST_LOGIN_FLAG      = "FIRST_LOGIN_FLAG"; //是否是用户第一次注册登陆
	public static final String GUIDE_IS_SHOWED	      = "GUIDE_IS_SHOWED";
	public static final String LOGIN_MODE	        = "LOGIN_MODE";
	public static final String ADD_NEW_DEVICE_MODE	= "ADD_NEW_DEVICE_MODE";
	public static final String SCAN_KEY = "SCAN_KEY";
	public static final String BIND_SUCCESS_KEY = "BIND_SUCCESS_KEY";
	public static final String BIND_SWITCH = "BIND_SWITCH";

	/**
	 * Each message tag is a distinct new Object with no payload, so it can only be told apart by
	 * reference identity, and an equal-looking copy made elsewhere never matches.
	 */
	public static final Object MESSAGE_USER_LOGIN = new Object();
	public static final Object MESSAGE_USER_LOGOUT = new Object();
	public static final Object MESSAGE_USER_INFO_CHANGED = new Object();
	public static final Object ENTER_VIDEO_FULLSCREEN_MODE = new Object();
	public static final Object QUIT_VIDEO_FULLSCREEN_MODE = new Object();
	public static final Object CAMERA_CONFIGED = new Object();
	public static final Object CAMERA_REMOVED = new Object();
	public static final Object REPLACE_IVRIGHT = new Object();
	public static final Object CONNECTION_IS_CHANGED = new Object();
	public static final Object DEVICE_INFO_CHNAGED = new Object();
	public static final Object REBOOT_CAMERA = new Object();
	public static final Object RELOAD_DEVICE_LIST = new Object();
	public static final Object FINISH_LOGIN = new Object();
	public static final Object REFRESH_DEVICE = new Object();

	/**
	 * Share target ids; 10 and 11 are not assigned here, and FACEBOOK and TWITTER use different
	 * numbers than the user type codes above.
	 */
	public static final int SINA = 1, TENCENT = 2, QZONE = 3,
			WECHAT = 4, WECHATMOMENTS = 5, WECHATFAVORITE = 6,
			QQ = 7, FACEBOOK = 8, TWITTER = 9, EMAIL = 12, SHORT_MSG = 13;
}
