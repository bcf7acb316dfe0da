/*
 * String keys shared across the baby feature. Callers use them to put values into and read values
 * out of bundles or request parameters, such as a baby id, diary entries, diary images, a fragment
 * to show and a device time zone. The class holds constants only.
 */
package com.syvolin.babycam.util;

/**
 * Extra Keys used for Baby Feature.
 */

public class BabyExtraKeys {

    public static final String EXTRA_BABY_ID = "baby_id";
    public static final String BABY_INFO_DELETE = "baby_info_delete";
    public static final String BABY_INFO = "baby_info";
    public static final String BABYINFO_ACTION = "babyinfo_action";

    public static final String BABY_DIARY_INFO = "baby_diary_info";

    public static final String BABY_DIARY_INFO_EDIT = "baby_diary_info_edit";

    public static final String BABY_DIARY_IMAGE = "baby_diary_image";

    public static final String BABY_SHOW_FRAGMENT = "baby_show_fragment";

    public static final String DEVICE_TIMEZONE_ID = "device_timezone_id";


    /**
     * These three values are camelCase, unlike the snake_case keys above, so readers that look
     * them up must use the exact spelling.
     */
    public static final String BABY_ID_PARAM = "babyId";
    public static final String DIARY_TIME = "diaryTime";
    public static final String DIARY_ID = "diaryId";
}
