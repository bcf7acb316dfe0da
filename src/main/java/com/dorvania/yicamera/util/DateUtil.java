package com.dorvania.yicamera.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** Date texts of logs, file names and labels; the formats that AppDateUtil has come from it. */
public class DateUtil {

    private static String format(String pattern, long time) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    public static String formatToNormalStyle(long time) {
        return AppDateUtil.formatToNormalStyle(time);
    }

    public static String formatToCameraProgressStyle(long time) {
        return format("MM/dd HH:mm:ss", time);
    }

    public static String formatToEventDateStyle(long time) {
        return AppDateUtil.formatToEventDateStyle(time);
    }

    public static String formatFileName(long time) {
        return AppDateUtil.formatForFileName(time);
    }

    public static String formatToMillionSeconds(long time) {
        return format("yyyyMMddHHmmssSSS", time);
    }

    public static String formatDate(long time) {
        return AppDateUtil.formatDate(time);
    }

    public static String formatYearDate(long time) {
        return AppDateUtil.formatDate(time);
    }

    public static String formatYearOfDate(long time) {
        return format("yyyy/MM/dd", time);
    }

    /** A duration in milliseconds as "mm:ss". */
    public static String formatToMinuteSecond(long duration) {
        long seconds = duration / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** "GMT+08:00" for a time zone id. */
    public static String getTimeZoneGMTOffset(String timeZone) {
        int minutes = TimeZone.getTimeZone(timeZone).getRawOffset() / 60000;
        return String.format(Locale.US, "GMT%s%02d:%02d", minutes < 0 ? "-" : "+", Math.abs(minutes) / 60, Math.abs(minutes) % 60);
    }

    /** "yyyyMMddHHmmss", the time the K3 file list takes and gives. */
    public static String formatToNormalStyleV2(long time) {
        return AppDateUtil.formatToNormalStyleV2(time);
    }

    /** A K3 file list's time ("yyyyMMddHHmmss"), null when it does not parse. */
    public static Date parseNormalDateV2(String text) {
        try {
            return new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).parse(text);
        } catch (Exception e) {
            return null;
        }
    }

    /** A date as the K3 file list names it ("yyyyMMddHHmmss"). */
    public static String formatToK3Time(Date date) {
        return formatToNormalStyleV2(date.getTime());
    }
}
