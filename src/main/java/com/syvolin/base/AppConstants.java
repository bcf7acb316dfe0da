/*
 * Collects public static final constants that other code uses instead of literal text: mostly key
 * strings for stored values and passed extras, plus prefixes, address and identifier values, flag
 * strings and small numbers. There are no methods and no state beyond these compile-time
 * constants, so nothing here runs or changes at run time. Because javac copies compile-time
 * constants into the classes that use them, a changed value reaches a caller only once that caller
 * is recompiled. The string value, not the field name, is what a reader or writer matches, and
 * some fields hold the same string and so name the same entry.
 */
package com.syvolin.base;

/**
 * Final, and every member is static, so the type is used through its fields and there is nothing
 * to subclass or override.
 */
public final class AppConstants {

    /**
     * Holds a full address rather than a key name, so changing it changes the target of every
     * place that reads this field once those places are rebuilt.
     */
    public static final String HOME_PAGE_URL = "http://www.home-page.example/home/index.html";

    /**
     * The short lower-case keys here and the upper-case ones further down are different strings
     * even where the meaning looks close, such as USER_ID_KEY "uid" and LAST_USER_ID_KEY
     * "LAST_USER_ID"; lookups match the exact text, case included.
     */
    public static final String USER_ID_KEY = "uid";
    public static final String DEVICE_ID_KEY = "did";
    public static final String DEVICE_MODEL_KEY = "model";
    public static final String SHOW_DID_KEY = "show_did";
    /**
     * The crop region is spread over an on/off key, a guide key and four coordinate keys, one for
     * each of the top-left and bottom-right x and y values. Each coordinate is read under its own
     * key, so a full rectangle needs all four written.
     */
    public static final String ALARM_REGION_CROP_KEY = "alarm_region_crop";
    public static final String ALARM_REGION_CROP_IS_GUIDE_KEY = "alarm_region_crop_is_guide";
    public static final String ALARM_REGION_CROP_TOP_LEFT_X_KEY = "alarm_region_crop_top_left_x";
    public static final String ALARM_REGION_CROP_TOP_LEFT_Y_KEY = "alarm_region_crop_top_left_y";
    public static final String ALARM_REGION_CROP_BOTTOM_RIGHT_X_KEY = "alarm_region_crop_bottom_right_x";
    public static final String ALARM_REGION_CROP_BOTTOM_RIGHT_Y_KEY = "alarm_region_crop_bottom_right_y";
    public static final String ROI_SUCCESS_KEY = "roi_success";
    public static final String ROI_FAIL_KEY = "roi_fail";
    /**
     * ALERT_TIME_KEY "alert_time", ALARM_START_TIME_KEY "ALARM_START_TIME" and
     * ALERT_START_TIME_KEY "alertStartTime" are three distinct strings, so a value written under
     * one is not found under another.
     */
    public static final String ALERT_TIME_KEY = "alert_time";
    public static final String WEBLOAD_TITLE_INTENT_KEY = "INTENT_KEY_WEBLOAD_TITLE";
    public static final String PATH_KEY = "path";
    public static final String EXTRA_KEY = "extra";
    public static final String POSITION_KEY = "position";
    public static final String IS_NEED_PIN_CODE_KEY = "is_need_pin_code";
    public static final String ALARM_SOUND_SENSITIVITY_INTENT_KEY = "intent_alarm_sound_sensitivity";
    public static final String MAIN_FRAGMENT_KEY = "main_fragment";
    public static final String BIND_KEY = "bindkey";
    public static final String SWITCH_WIFI_KEY = "switchWifi";
    public static final String IS_USER_SETTING_DEBUG_KEY = "isUserSettingDebug";
    /**
     * A long, unlike the String values around it, so callers get a number rather than text.
     */
    public static final long  MI_APP_ID = 0L;
    public static final String USER_HAS_SMART_SERVICE_KEY =  "USER_HAS_SMART_SERVICE";
    public static final String ALARM_START_TIME_KEY  = "ALARM_START_TIME";
    public static final String ALARM_END_TIME_KEY  = "ALARM_END_TIME";
    public static final String ALARM_FLAG_KEY  = "ALARM_FLAG";
    public static final String ALARM_VIDEO_FLAG_KEY  = "ALARM_VIDEO_FLAG";
    public static final String TIMELAPSED_SHOOT_DURATION_KEY  = "TIMELAPSED_SHOOT_DURATION";
    public static final String TIMELAPSED_VIDEO_DURATION_KEY  = "TIMELAPSED_VIDEO_DURATION";
    public static final String DEVICE_ANDROID_ID_KEY = "deviceAndroidId";
    public static final String DEVICE_ANDROID_UUID_KEY = "deviceAndroidUuid";
    public static final String CAMERA_IS_INVERSION_KEY = "CAMERA_IS_INVERSION";
    public static final String FROM_OFFLINE_DIALOG_KEY = "fromOfflineDialog";
    public static final String CAMERA_UPDATE_INFO_PARCELABLE_KEY = "CAMERA_UPDATE_INFO_PARCELABLE";
    /**
     * The value here is spelled differently from the field name, as it is in a few later fields
     * such as SHOW_CAMERA_TIPS_KEY "SHOW_CMERA_TIPS" and LIVE_IS_PREVIEW_KEY "LIVE_IS_PRIVIEW".
     * Anything that matches the stored entry must use the value exactly as written.
     */
    public static final String USER_MI_ACCESS_TOKEN_KEY = "USER_Mi_ACCCESS_TOKEN";
    public static final String USER_MI_MAC_KEY_ID = "USER_MI_MAC_KEY";
    public static final String USER_MI_MAC_ALGORITHM_KEY = "USER_MI_MAC_ALGORITHM";
    public static final String USER_PASSWORD_ERROR_KEY = "userPasswordError";
    /**
     * Ends with an underscore, so appending a suffix yields a separate key for each suffix:
     * WIFI_NAME_PWD_PREFIX + "home" gives "WIFI_NAME_PWD_home". The other _PREFIX fields below
     * work the same way.
     */
    public static final String WIFI_NAME_PWD_PREFIX = "WIFI_NAME_PWD_";
    public static final String WIFI_PWD_IS_SAVED_KEY = "WIFI_PWD_IS_SAVED";
    /**
     * The K3 fields are an address key, an access key, and public and private token and secret
     * pairs. Each field is its own entry, and nothing here ties a token to its secret.
     */
    public static final String K3_URL_KEY = "K3_URL";
    public static final String K3_ACCESS_KEY_KEY = "K3_ACCESS_KEY";
    public static final String K3_PUBLIC_TOKEN_KEY = "K3_PUBLIC_TOKEN";
    public static final String K3_PUBLIC_SECRET_KEY = "K3_PUBLIC_SECRET";
    public static final String K3_PRIVATE_TOKEN_KEY = "K3_PRIVATE_TOKEN";
    public static final String K3_PRIVATE_SECRET_KEY = "K3_PRIVATE_SECRET";
    public static final String USER_IS_XIAOMI_BINDING_KEY = "USER_IS_XIAOMI_BINDING";
    public static final String CONFIG_JSON_KEY = "CONFIG_JSON";
    public static final String VIDEO_BACKUP_INFO_KEY = "videoBackupInf";
    /**
     * Holds twenty-seven index characters: the letters A to Z at positions 0 to 25 and '#' at
     * position 26. So indexOf('#') returns 26, and a character outside the set returns -1.
     */
    public static final String ALPHABET_INDEX_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#";
    public static final String MULTI_COUNTRY_KEY = "MUTI_COUNTRY";
    public static final String GOOGLE_ADDRESS_KEY = "GOOGLE_ADDRESS";
    /**
     * Flags are the strings "0" and "1", not booleans or ints. DISABLED_FLAG and DEFAULT_FLAG_ZERO
     * hold the same text, and ENABLED_FLAG equals VALUE_ONE and SERVICE_CODE_ONE. Compare them
     * with equals(): a "1" built at run time, for example one parsed from a response, is a
     * different object from this literal, so == gives false.
     */
    public static final String DISABLED_FLAG = "0";
    public static final String ENABLED_FLAG = "1";
    public static final String DEFAULT_FLAG_ZERO = "0";

    /**
     * Each account field has its own key, so a profile is saved and read field by field; nothing
     * here groups the fields.
     */
    public static final String USER_NAME_KEY = "USER_NAME";
    public static final String USER_TYPE_KEY = "USER_TYPE";
    public static final String USER_PASSWORD_KEY = "USER_PASSWORD";
    public static final String USER_EMAIL_KEY = "USER_EMAIL";
    public static final String USER_MOBILE_KEY = "USER_MOBILE";
    public static final String USER_RECEIVE_EMAIL_KEY = "USER_RECEIVE_EMAIL";
    public static final String USER_BIRTHDAY_KEY = "USER_BIRTHDAY";
    public static final String USER_FIRST_NAME_KEY = "USER_FIRST_NAME";
    public static final String USER_LAST_NAME_KEY = "USER_LAST_NAME";
    public static final String USER_NICKNAME_KEY = "USER_NICKNAME";
    public static final String USER_XIAOMI_ID_KEY = "USER_XIAOMI_ID";
    public static final String USER_ICON_KEY = "USER_ICON";
    public static final String USER_VERIFICATION_CODE_KEY = "USER_VERIFICATION_CODE";
    public static final String TOKEN_KEY = "TOKEN";
    public static final String TOKEN_SECRET_KEY = "TOKEN_SECRET";
    public static final String TOKEN_TIME_KEY = "TOKEN_TIME";
    public static final String LAST_USER_ACCOUNT_KEY = "LAST_USER_ACCOUNT";
    public static final String LAST_USER_ID_KEY = "LAST_USER_ID";
    public static final String USER_IS_WEEK_PASSWORD_KEY = "USER_IS_WEEK_PASSWORD";

    public static final String AUTH_LOGIN_REDIRECT_URL = "http://www.auth-portal.example/authLogin/redirect";


    public static final String UPDATE_MESSAGE_KEY = "UPDATE_MESSAGE";
    public static final String NEED_UPDATE_KEY = "NEED_UPDATE";
    public static final String UPDATE_UPGRADE_PROMPT_TIME_KEY = "UPDATE_UPGRADE_PROMPT_TIME";
    public static final String UPDATE_UPGRADE_DEVICE_NOT_SUPPORT_CLOUD_KEY = "UPDATE_UPGRADE_DEVICE_NOT_SUPPORT_CLOUD";
    public static final String SDCARD_STATE_CHECKED_PREFIX = "SDCARD_STATE_CHECKED_";

    public static final String SD_STATUS_KEY = "sdStatus";
    public static final String SD_TOTAL_SIZE_KEY = "sdTotalSize";
    public static final String SD_FREE_SIZE_KEY = "sdFreeSize";
    public static final String SD_UMOUNT_SUPPORT_KEY = "sdUmoutSupport";
    public static final String DOWNLOAD_ALERT_VIDEO_KEY = "DOWNLOAD_ALERT_VIDEO";
    public static final String CAMERA_SETTING_NAME_FROM_KEY = "CAMERA_SETTING_NAME_FROM";
    public static final String CAMERA_SETTING_NAME_KEY = "CAMERA_SETTING_NAME";
    public static final String FIRST_LOGIN_AGREEMENT_KEY = "FIRST_LOGIN_AGREEMENT";
    public static final String SHOW_MAIN_TIPS_KEY = "SHOW_MAIN_TIPS";
    public static final String SHOW_CAMERA_TIPS_KEY = "SHOW_CMERA_TIPS";
    public static final String SHOW_SEEK_TIPS_KEY = "SHOW_SEEK_TIPS";
    public static final String SHOW_YUNTAI_TIPS_KEY = "SHOW_YUNTAI_TIPS";
    public static final String SHOW_AI_TIPS_KEY = "SHOW_AI_TIPS";
    public static final String SHOW_MESSAGE_TIPS_KEY = "SHOW_MESSAGE_TIPS";
    public static final String SHOW_LIST_TIPS_KEY = "SHOW_LIST_TIPS";









    public static final String IS_VIDEO_KEY = "IS_VIDEO";
    /**
     * Holds "path", the same text as PATH_KEY, so both fields address one entry: a value put under
     * either is read back under the other. Changing only one of the two would split them.
     */
    public static final String PATH_ALT_KEY = "path";
    public static final String ALERT_INFO_KEY = "alertInfo";
    public static final String NICKNAME_KEY = "nickname";
    public static final String VIDEO_INFO_KEY = "videoInfo";
    public static final String IS_SHOW_ITEM_COUNT_KEY = "isShowItemCount";

    public static final String CLOUD_STORAGE_JSON_KEY = "CLOUD_STORAGE_JSON";
    public static final String CLOUD_STORAGE_PIC_KEY = "CLOUD_STORAGE_PIC_KEY";
    public static final String CLOUD_STORAGE_INTERNATIONAL_PRICE_KEY = "CLOUD_STORAGE_INTERNATIONAL_PRICE_KEY";

    public static final String ADS_JSON_KEY = "ADS_JSON";
    public static final String ADS_PIC_KEY = "ADS_PIC";
    public static final String ADS_ALERT_PIC_KEY = "ADS_ALERT_PIC_KEY";

    public static final String ADS_LAST_SHOW_PIC_KEY = "ADS_LAST_SHOW_PIC";
    public static final String AD_CARD_JSON_KEY = "AD_CARD_JSON";
    public static final String AD_CARD_PIC_KEY = "AD_CARD_PIC";
    public static final String AD_ANIMATION_JSON_KEY = "AD_ANIMATION_JSON";
    public static final String AD_ANIMATION_PIC_KEY = "AD_ANIMATION_PIC";
    public static final String P2P_RESOLUTION_JSON_KEY = "P2P_RESOLUTION_JSON";
    public static final String ADS_ALERT_JSON_KEY = "ADS_ALERT_JSON_KEY";
    public static final String ADS_ALERT_NEED_DOWNLOAD_KEY = "ADS_ALERT_NEED_DOWNLOAD";
    public static final String ADS_ALERT_JSON_STRING = "ADS_ALERT_JSON_STRING";
    /**
     * Repeats the text of ADS_ALERT_JSON_STRING and so names the same entry. ADS_ALERT_JSON_KEY
     * above holds a different string, "ADS_ALERT_JSON_KEY".
     */
    public static final String ADS_ALERT_JSON_STRING_ALT = "ADS_ALERT_JSON_STRING";
    public static final String LOG_SWITCH_KEY = "LOG_SWITCH";
    public static final String TEST_URL_SWITCH_KEY = "TEST_URL_SWITCH";
    public static final String FIRST_LOGIN_FLAG_KEY = "FIRST_LOGIN_FLAG";
    public static final String LOGIN_EMAIL_KEY = "LOGIN_EMAIL";
    public static final String USER_ICON_FULL_PATH_KEY = "UserIconFullPath";
    public static final String CROPPED_USER_ICON_PATH_KEY = "CroppedUserIconPath";
    public static final String LOGIN_AREA_KEY = "LoginAreaKey";

    public static final String SCAN_KEY = "SCAN_KEY";

    public static final String BIND_SUCCESS_KEY = "BIND_SUCCESS_KEY";

    /**
     * Starts and ends with a slash, so a root path without a trailing slash and a file name can be
     * joined around it with no added separators: root + LOG_DIRECTORY + "a.txt".
     */
    public static final String LOG_DIRECTORY = "/yunyi/yicamera/log/"; // 日志目录


    /**
     * Holds an identifier value rather than a key name, like WECHAT_MINI_PROGRAM_ID and
     * THIRD_PARTY_APP_ID further down. Changing it changes the identifier itself, not where
     * anything is stored.
     */
    public static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID"; // 微信APP ID


    public static final String ALERT_PAGE_TYPE_KEY = "alertPageType";


    public static final String IS_SHOW_DIALOG_KEY = "isShowDialog";
    public static final String SET_MOTION_DETECT_RET_KEY = "setMotionDetectRet";

    public static final String CLOSE_OPEN_ROI_KEY = "close_open_roi";
    public static final String IS_ROI_SUPPORT_KEY = "isRoiSupport";


    public static final String SUCCESS_CONNECT_COUNT_KEY = "COUNT_OF_SUCCESS_CONNECT"; // 连接成功次数
    public static final String IS_APP_RATED_BY_USER_KEY = "IS_APP_RATED_BY_USER"; // 用户是否给APP评分
    public static final String LAST_RATE_DIALOG_SHOWN_TIME_KEY = "LAST_RATE_DIALOG_SHOWN_TIME"; // 上次对话框展现时间
    /**
     * Package identifiers, not storage keys. They must equal the installed apps' package names
     * exactly, or a lookup by package name finds nothing.
     */
    public static final String CAMERA_APP_PACKAGE = "com.dorvania.yicamera"; // 摄像机APP包名
    public static final String CAMERA_INTERNATIONAL_APP_PACKAGE = "com.dorvania.yicamera.international"; // 摄像机International APP包名
    public static final String GOOGLE_PLAY_PACKAGE = "com.android.vending"; // 谷歌市场APP包名

    /**
     * The choose keys and the cloud keys that follow are separate strings even for similar data,
     * for example CHOOSE_SERVICE_TIME_KEY "chooseServiceTime" and CLOUD_SERVICE_TIME_KEY
     * "cloudServiceTime".
     */
    public static final String SERVICE_AGREEMENT_KEY = "serviceAgreement";
    public static final String CHOOSE_DEVICE_NICKNAME_KEY = "chooseDeviceNickname";
    public static final String CHOOSE_PAYMENT_KEY = "choosePayment";
    public static final String CHOOSE_ORDER_KEY = "chooseOrder";
    public static final String CHOOSE_ORDER_NO_KEY = "chooseOrderNo";
    public static final String CHOOSE_SERVICE_TIME_KEY = "chooseServiceTime";
    public static final String CHOOSE_IS_OPEN_CLOUD_KEY = "chooseIsOpenCloud";
    public static final String CHOOSE_PRODUCT_SUBTYPE_KEY = "chooseProductSubtype";
    public static final String CHOOSE_SKU_ID_KEY = "CHOOSE_SKU_ID";

    public static final String CLOUD_DEVICE_STATE_KEY = "cloudDeviceState";
    public static final String CLOUD_SERVICE_AGREEMENT_KEY = "cloudServiceAgreement";
    public static final String CLOUD_ORDER_IS_SUCCESS_KEY = "cloudOrderIsSuccess";
    public static final String CLOUD_SERVICE_TIME_KEY = "cloudServiceTime";
    public static final String CLOUD_SERVICE_END_TIME_KEY = "CLOUD_SERVICE_END_TIME";
    public static final String CLOUD_SERVICE_START_TIME_KEY = "CLOUD_SERVICE_START_TIME";
    public static final String IS_TIMELAPSED_KEY = "IS_TIMELAPSED";


    public static final String GEN_CID_KEY = "GEN_CID";
    public static final String IS_HARD_DECODE_KEY = "isHardDecode";
    public static final String IS_UPLOAD_DEVICE_LOG_KEY = "isUploadDeviceLog";

    public static final String IS_OPT_OUT_SPLASH_KEY = "isOptOutSplash";

    public static final String MESSAGE_WARNING_TONE_NAME_KEY = "MESSAGE_WARNING_TONE_NAME";
    public static final String FROM_PLAYER_KEY = "fromPlayer";
    public static final String IS_DELETE_ALERT_VIDEO_KEY = "isDeleteAlertVideo";
    public static final String IS_DELETE_PANORAMIC_KEY = "isDeletePanoramic";


    /**
     * Zone ID, offset and name are three independent keys, so writing one leaves the other two as
     * they were.
     */
    public static final String TIME_ZONE_ID_KEY = "TimeZoneID";
    public static final String TIME_ZONE_OFFSET_KEY = "TimeZoneOffset";
    public static final String TIME_ZONE_NAME_KEY = "TimeZoneName";

    public static final String FORCE_REGISTER_PUSH_KEY = "forceRegisterPush";


    public static final String FROM_PUSH_KEY = "from_push";


    /**
     * These setting values end in "ID", while RECORD_DURATION_KEY's value ends in "_KEY". The
     * value text, not the naming pattern, is what has to match.
     */
    public static final String INFRARED_ID_KEY = "InfraredID";
    public static final String RESOLUTION_ID_KEY = "ResolutionID";
    public static final String ALARM_SENSITIVITY_ID_KEY = "AlarmSensitivityID";
    public static final String ALARM_FREQUENCY_ID_KEY = "AlarmFrequencyID";
    public static final String RECORD_DURATION_KEY = "RECORD_DURATION_KEY";
    public static final String ALARM_DURATION_ID_KEY = "AlarmDurationID";

    public static final String LOGIN_SELECTED_COUNTRY_KEY = "LoginSelectedCountry";

    public static final String CUSTOMIZE_ALERT_DATE_INDEX_KEY = "CustomizeAlertDateIndex";
    public static final String TIME_PERIODS_KEY = "Timeperiods";

    public static final String ALERT_START_TIME_KEY = "alertStartTime";
    public static final String ALERT_END_TIME_KEY = "alertEndTime";
    public static final String ALERT_FLAG_KEY = "alertFlag";

    public static final String WECHAT_MINI_PROGRAM_ID = "YOUR_WECHAT_MINI_PROGRAM_ID"; // 微信小程ID

    /**
     * The values here are lowerCamel, for example "pincodeType", while PINCODE_FINGERPRINT_KEY
     * further down is "PINCODE_FINGERPRINT". The two are unrelated entries.
     */
    public static final String PINCODE_TYPE_KEY  = "pincodeType";
    public static final String OPEN_FINGERPRINT_TYPE_KEY  = "openFingerprintType";

    /**
     * Fixed single keys, unlike WIFI_NAME_PWD_PREFIX, which builds one key per suffix.
     */
    public static final String WIFI_NAME_KEY  = "wifiName";
    public static final String WIFI_PASSWORD_KEY  = "wifiPassword";

    public static final String SCAN_FLAG_KEY  = "scanFlag";
    public static final String SCAN_QR_ROD_LOGIN_KEY  = "scanQRRodeLogin";


    public static final String DEVICE_SHARE_MESSAGE_KEY = "deviceShareMessage";
    public static final String DEVICE_SHARE_USER_COUNT_KEY = "deviceShareUserCount";
    public static final String DEVICE_SHARE_IS_FAILED_KEY = "deviceShareIsFailed";

    public static final String DEVICE_SHARE_RECENT_CONTACTS_KEY = "deviceShareRecentContacts";

    /**
     * The freeze start time and the try count are read under separate keys, and nothing here keeps
     * the two in step.
     */
    public static final String FREEZE_TIME_START_KEY = "freeze_time_start";
    public static final String FREEZE_TRY_TIMES_KEY = "freeze_try_times";
    public static final String PINCODE_FINGERPRINT_KEY = "PINCODE_FINGERPRINT";
    public static final String PRESET_IMAGE_URL_KEY = "PRESET_IMAGE_URL";
    public static final String ADD_PRESET_TEACH_TIP_KEY = "ADD_PRESET_TEACH_TIP";

    public static final String LIVE_SETTING_TITLE_KEY = "LIVE_SETTING_TITLE";
    public static final String LIVE_SETTING_TIME_KEY = "LIVE_SETTING_TIME";
    public static final String LIVE_SETTING_PASSWORD_KEY = "LIVE_SETTING_PASSWORD";
    public static final String LIVE_SETTING_ICON_PATH_KEY = "LIVE_SETTING_ICON_PATH";
    public static final String LIVE_BROADCAST_URL_KEY = "LIVE_BROADCAST_URL";
    public static final String LIVE_SHARE_ENTITY_KEY = "LIVE_SHARE_ENTITY";
    public static final String LIVE_STATE_START_LIVE_KEY = "LIVE_STATE_START_LIVE";
    public static final String LIVE_BROADCAST_STREAM_UID_KEY = "live_broadcast_stream_uid";
    public static final String LIVE_CROPPED_IMAGE_WIDTH_KEY = "LIVE_CROPPED_IMAGE_WIDTH";
    public static final String LIVE_CROPPED_IMAGE_HEIGHT_KEY = "LIVE_CROPPED_IMAGE_HEIGHT";
    public static final String LIVE_CROPPED_IMAGE_NAME_KEY = "LIVE_CROPPED_IMAGE_NAME";
    public static final String TOTAL_FEE_KEY  = "totalFee";
    public static final String SAVED_MONEY_KEY  = "savedMoney";
    public static final String COUPON_LIST_KEY  = "couponList";
    public static final String CS_CHARGE_INFO_KEY = "cschargeinfo";

    public static final String CLOUD_ORDER_ID_KEY = "cloudOrderId";
    public static final String CLOUD_COUPON_CODE_KEY = "cloudCouponCode";
    public static final String CLOUD_COUPON_TIME_KEY = "cloudCouponTime";
    public static final String CLOUD_ORDER_HAD_CANCEL_KEY = "cloudOrderHadCancel";
    public static final String CLOUD_ORDER_HAD_SERVICE_TIME7_KEY = "CLOUD_ORDER_HAD_SERVICE_TIME7";
    public static final String CLOUD_IS_SUPPORT_ALL_DAY_KEY = "cloudIsSupportAllDay";
    public static final String CLOUD_LAST_COUPON_CREATE_TIME_KEY = "CLOUD_LAST_COUPON_CREATE_TIME";
    public static final String CLOUD_SHOWN_DAYS_KEY = "CLOUD_SHOWN_DAYS";
    public static final String CLOUD_IS_SHOW_LATEST_PACKAGE_KEY = "CLOUD_IS_SHOW_LATEST_PACKAGE";
    public static final String CLOUD_IS_NEED_SHOW_PACKAGE_KEY = "CLOUD_IS_NEED_SHOW_PACKAGE";
    public static final String CLOUD_INTERNATIONAL_TRIAL_PROMPT_KEY = "CLOUD_INTERNATIONAL_TRIAL_PROMPT";
    public static final String CLOUD_ORDER_DETAIL_KEY = "CLOUD_ORDER_DETAIL";

    public static final String FINISH_PARENT_ACTIVITY_KEY = "finish_parent_activity";
    public static final String LAST_ACTIVITY_NAME_KEY = "last_activity_name";
    public static final String IS_FREE_USE_KEY = "is_free_use";
    public static final String IS_COUPON_USE_KEY = "is_coupon_use";
    public static final String PRODUCT_ID_KEY = "product_id";
    public static final String PRODUCT_PRICE_KEY = "product_price";
    public static final String PRODUCT_UPLOAD_TYPE_KEY = "product_upload_type";
    public static final String PRODUCT_STORAGE_INTENT_KEY = "INTENT_PRODUCT_STORAGE";

    public static final String RESET_PASSWORD_EMAIL_KEY = "resetPasswrodEmail";
    public static final String RESET_PASSWORD_IS_PHONE_KEY = "resetPasswordIsPhone";

    public static final String THIRD_PARTY_APP_ID = "YOUR_THIRD_PARTY_APP_ID";        // 第三方应用ID


    public static final String DEVICE_SHARE_GUIDE_SHOWN_KEY = "DEVICE_SHARE_GUIDE_SHOWN";
    public static final String DEVICE_SHARE_MESSAGE_ID_KEY = "DEVICE_SHARE_MESSAGE_ID";
    public static final String DEVICE_SHARE_FROM_BIND_KEY = "DEVICE_SHARE_FROM_BIND";
    public static final String CLOUD_BUY_REMINDER_SHOWN_COUNT_KEY = "CLOUD_BUY_REMINDER_SHOWN_COUNT";
    public static final String NEW_BIND_DEVICE_LIST_KEY = "NEW_BIND_DEVICE_LIST";
    public static final String CLOUD_BUY_REMINDER_SHOWN_H18_KEY = "CLOUD_BUY_REMINDER_SHOWN_H18";
    public static final String CLOUD_SEEK_TIME_KEY = "CLOUD_SEEK_TIME";
    public static final String CLOUD_FRAGMENT_SHOW_CAMERA_SELECT_KEY = "CLOUD_FRAGMENT_SHOW_CAMERA_SELECT";
    public static final String ALERT_MESSAGE_DEVICE_DID_KEY = "ALERT_MESSAGE_DEVICE_DID";
    public static final String LAST_BIND_CAMERA_TYPE_KEY = "LAST_BIND_CAMERA_TYPE";
    public static final String FIRMWARE_UPDATE_MANUAL_PATH_KEY = "FIRMWARE_UPDATE_MANUAL_PATH_KEY";
    public static final String INTENT_FROM_KEY = "INTENT_FROM";
    public static final String CURRENT_DATE_KEY = "CURRENT_DATE";
    public static final String LAST_CONNECT_BSSID_KEY = "LAST_CONNECT_BSSID";
    public static final String ALWAYS_DENIED_LIST_EXTRA_KEY = "EXTRA_KEY_ALWAYS_DENIED_LIST";
    public static final String GIFT_PACK_HAS_SHOWN_KEY = "GIFT_PACK_HAS_SHOWN";

    /**
     * The player and decoder options share the "pref_key_" prefix. ENABLE_NO_VIEW,
     * ENABLE_SURFACE_VIEW and ENABLE_TEXTURE_VIEW are three separate keys, so nothing here makes
     * them mutually exclusive.
     */
    public static final String PLAYER_PREF_KEY = "pref_key_player";
    public static final String ENABLE_BACKGROUND_PLAY_PREF_KEY = "pref_key_enable_background_play";
    public static final String USING_MEDIA_CODEC_PREF_KEY = "pref_key_using_media_codec";
    public static final String USING_MEDIA_CODEC_AUTO_ROTATE_PREF_KEY = "pref_key_using_media_codec_auto_rotate";
    public static final String MEDIA_CODEC_HANDLE_RESOLUTION_CHANGE_PREF_KEY = "pref_key_media_codec_handle_resolution_change";
    public static final String USING_OPENSL_ES_PREF_KEY = "pref_key_using_opensl_es";
    public static final String PIXEL_FORMAT_PREF_KEY = "pref_key_pixel_format";
    public static final String ENABLE_NO_VIEW_PREF_KEY = "pref_key_enable_no_view";
    public static final String ENABLE_SURFACE_VIEW_PREF_KEY = "pref_key_enable_surface_view";
    public static final String ENABLE_TEXTURE_VIEW_PREF_KEY = "pref_key_enable_texture_view";

    public static final String LIVE_CHOOSE_CHANNEL_NAME_KEY = "LIVE_CHOOSE_CHANNEL_NAME";
    public static final String LIVE_IS_PREVIEW_KEY = "LIVE_IS_PRIVIEW";
    /**
     * The three prefixes have distinct stems, so for one suffix s, TNP_SEV_PREFIX + s,
     * TNP_KEY_PREFIX + s and TNP_DID_PREFIX + s are three different keys. DEVICE_BIND_TIME_PREFIX
     * works the same way.
     */
    public static final String TNP_SEV_PREFIX = "TNP_SEV_PREFIX_";
    public static final String TNP_KEY_PREFIX = "TNP_KEY_PREFIX_";
    public static final String TNP_DID_PREFIX = "TNP_DID_PREFIX_";
    public static final String DEVICE_BIND_TIME_PREFIX = "DEVICE_BIND_TIME_PREFIX_";
    public static final String USER_STORE_SHOW_NEW_KEY = "user_store_show_new";
    public static final String USER_ACCOUNT_DELETE_SUCCESS_KEY = "user_account_delete_success";
    public static final String LOGIN_TAB_KEY = "login";
    public static final String CLOUD_TAB_KEY = "cloud";
    public static final String DEVICE_PUSH_MESSAGE_KEY = "DEVICE_PUSH_MESSAGE";
    public static final String DEVICE_STATE_KEY = "device_state";
    public static final String DEVICE_UPLOAD_MI_REGISTER_LOG_KEY = "DEVICE_UPLOAD_MI_REGISTER_LOG";
    public static final String QUERY_REMOTE_CONFIG_TIME_KEY = "QUERY_REMOTE_CONFIG_TIME";
    public static final String SHARE_KEY = "share";
    /**
     * Numbers kept as strings: VALUE_ONE to VALUE_FIVE hold "1" to "5", and the SERVICE_TYPE pair
     * hold "9" and "10". Numeric comparison needs parsing first:
     * Integer.parseInt(SERVICE_TYPE_TEN) gives 10, while string order puts "10" before "9".
     */
    public static final String VALUE_ONE  = "1";
    public static final String VALUE_TWO  = "2";
    public static final String VALUE_THREE  = "3";
    public static final String VALUE_FOUR  = "4";
    public static final String VALUE_FIVE  = "5";
    public static final String SERVICE_TYPE_NINE  = "9";
    public static final String SERVICE_TYPE_TEN  = "10";

    public static final String DEVICE_SHARE_INVITATION_INFO_KEY = "DEVICE_SHARE_INVITATION_INFO";
    public static final String DEVICE_SHARE_TOKEN_KEY = "DEVICE_SHARE_TOKEN";
    public static final String DEVICE_SHARE_OWNER_NAME_KEY = "DEVICE_SHARE_OWNER_NAME";
    public static final String DEVICE_SHARE_WAY_KEY = "DEVICE_SHARE_WAY";
    public static final String DEVICE_SHARE_WAY_QRCODE = "DEVICE_SHARE_WAY_QRCODE";
    public static final String DEVICE_SHARE_WAY_ACCOUNT = "DEVICE_SHARE_WAY_ACCOUNT";


    public static final String ENTER_APP_START_TIME_KEY = "enterAppStartTime";
    public static final String CLOUD_INTRO_PATH_KEY = "CLOUD_INTRO_PATH";
    public static final String CHECK_PINCODE_KEY = "checkPincode";
    public static final String AP_SYNC_TIME_KEY = "ap_sync_time";


    public static final String SLOT_SHOW_DATE_KEY = "SLOT_SHOW_DATE";
    /**
     * These use the same "pref_key_" prefix as the player options above. TIMELAPSED_PREF_KEY
     * "pref_key_timelapsed" is a different entry from IS_TIMELAPSED_KEY "IS_TIMELAPSED".
     */
    public static final String ENABLE_DETACHED_SURFACE_TEXTURE_PREF_KEY = "pref_key_enable_detached_surface_texture";
    public static final String USING_MEDIA_DATA_SOURCE_PREF_KEY = "pref_key_using_mediadatasource";
    public static final String LAST_DIRECTORY_PREF_KEY = "pref_key_last_directory";
    public static final String TIMELAPSED_PREF_KEY = "pref_key_timelapsed";
    public static final String TIMELAPSED_AUTHOR_PREF_KEY = "pref_key_timelapsed_author";



    public static final String ERROR_RESPONSE_KEY = "key_error_response"; // 报错响应

    public static final String IS_PANORAMA_KEY = "IS_PANORAMA";

    public static final String IS_CLOUD_INTRODUCTION_CLICKED_KEY = "IS_CLOUD_INTRODUCTION_CLICKED";
    public static final String GUIDE_VERSION_KEY = "GUIDE_VERSION";

    public static final String NEW_PAYMENT_KEY = "NEW_PAYMENT";
    public static final String BIND_SWITCH_LIST_KEY = "BIND_SWITCH_LIST";

    public static final String SMART_SERVICE_TYPE_INTENT_KEY = "INTENT_SMART_SERVICE_TYPE";
    public static final String SMART_SERVICE_TITLE_INTENT_KEY = "INTENT_SMART_SERVICE_TITLE";
    public static final String BOTTOM_TAB_SHOW_INDEX_KEY = "bottom_tab_show_index";

    public static final String LOGIN_SERVER_KEY = "LoginServer";
    public static final String MANUAL_CHANGE_SERVER_KEY = "ManualChangeServer";

    public static final String DEVICE_BIND_KEY = "device_bind";

    /**
     * More numeric text kept as strings. The declarations are not in numeric order, since "1025"
     * and "1537" come after "1536". As strings, "1025" also sorts before "256", so order or
     * compare these only after parsing.
     */
    public static final String VALUE_256 = "256";

    public static final String VALUE_512 = "512";
    public static final String VALUE_1024 = "1024";
    public static final String VALUE_1536 = "1536";
    public static final String VALUE_1025 = "1025";
    public static final String VALUE_1537 = "1537";
    /**
     * Holds "device_state", the same text as DEVICE_STATE_KEY, so the two fields name one entry.
     */
    public static final String DEVICE_STATE_ALT_KEY = "device_state";
    public static final String DEVICE_STATE_SCENE_KEY = "DEVICE_STATE_SCENE";
    public static final String SCENE_SETTING_TIP_KEY = "SCENE_SETTING_TIP";

    /**
     * The int constants are named after their values and skip eleven; there is no INT_ELEVEN.
     */
    public static final int INT_ONE = 1;
    public static final int INT_TWO = 2;
    public static final int INT_THREE = 3;
    public static final int INT_FOUR = 4;
    public static final int INT_FIVE = 5;
    public static final int INT_SIX = 6;
    public static final int INT_SEVEN = 7;
    public static final int INT_EIGHT = 8;
    public static final int INT_NINE = 9;
    public static final int INT_TEN = 10;
    public static final int INT_TWELVE = 12;
    public static final int INT_THIRTEEN = 13;

    /**
     * INT_ONE_B and INT_TWO_B equal INT_ONE and INT_TWO. Because all are compile-time ints, a
     * switch using INT_ONE and INT_ONE_B as two case labels has duplicate labels and does not
     * compile.
     */
    public static final int INT_ZERO  = 0;
    public static final int INT_ONE_B  = 1;
    public static final int INT_TWO_B  = 2;
    /**
     * Service codes are strings, so SERVICE_CODE_TWENTY "20" sorts before SERVICE_CODE_THREE "3"
     * in string order. SERVICE_CODE_ONE to SERVICE_CODE_THREE share their text with VALUE_ONE to
     * VALUE_THREE.
     */
    public static final String SERVICE_CODE_ONE = "1";
    public static final String SERVICE_CODE_TWO = "2";
    public static final String SERVICE_CODE_THREE = "3";
    public static final String SERVICE_CODE_TWENTY = "20";
    public static final String SERVICE_CODE_EIGHT = "8";
}
