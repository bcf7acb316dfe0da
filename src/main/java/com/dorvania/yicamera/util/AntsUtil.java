package com.dorvania.yicamera.util;

/**
 * Helpers of the app layer.
 */
public class AntsUtil {

    /** An hour of the alarm window (0-23) as shown in the settings, e.g. 8 -> "08:00". */
    public static String getAlarmTime(int hour) {
        return AppDateUtil.formatHour(hour);
    }
}
