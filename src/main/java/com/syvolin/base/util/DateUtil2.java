package com.syvolin.base.util;

import com.dorvania.yicamera.util.AppDateUtil;
import com.syvolin.babycam.calendar.CalendarDay;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The modules' dates and times, over the app's AppDateUtil: times are milliseconds of the phone's
 * clock unless a method says otherwise.
 */
public class DateUtil2 {
    /** For callers that reach these functions through an instance. */
    public static final DateUtil2 instance = new DateUtil2();

    private static String format(String pattern, long time) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    private static boolean isChinese() {
        return Locale.CHINESE.getLanguage().equals(Locale.getDefault().getLanguage());
    }

    /** "yyyy-MM-dd" in Chinese, else "MM/dd/yyyy". */
    public static String formatDateDashOrSlash(long time) {
        return format(isChinese() ? "yyyy-MM-dd" : "MM/dd/yyyy", time);
    }

    public static String formatDateDmyOrYmd(long time) {
        return AppDateUtil.formatDateDmyOrYmd(time);
    }

    public static String formatDateRange(long start, long end) {
        return AppDateUtil.formatDateRange(start, end);
    }

    public static String formatDateTimeMinute(long time) {
        return AppDateUtil.formatDateTimeMinute(time);
    }

    public static String formatFullDateTime(long time) {
        return AppDateUtil.formatFullDateTime(time);
    }

    /** An hour of a day, "HH:00". */
    public static String formatHourLabel(int hour) {
        return AppDateUtil.formatHour(hour);
    }

    /** "HH:mm". */
    public static String formatHourMinute(long time) {
        return format("HH:mm", time);
    }

    /** "yyyy-MM-dd". */
    public static String formatIsoDate(long time) {
        return AppDateUtil.formatSectionDate(time);
    }

    public static String formatMonthDay(long time) {
        return AppDateUtil.formatMonthDay(time);
    }

    /** "M/d". */
    public static String formatMonthDaySimple(long time) {
        return format("M/d", time);
    }

    public static String formatMonthDaySlash(long time) {
        return AppDateUtil.formatMonthDaySlash(time);
    }

    /** "MM/dd/yyyy". */
    public static String formatMonthDayYear(long time) {
        return format("MM/dd/yyyy", time);
    }

    /** "MM/dd/yyyy HH:mm". */
    public static String formatMonthDayYearTime(long time) {
        return format("MM/dd/yyyy HH:mm", time);
    }

    /** "yyyy/MM/dd" in Chinese, else "MM/dd/yyyy". */
    public static String formatSlashDate(long time) {
        return isChinese() ? AppDateUtil.formatDateSlash(time) : format("MM/dd/yyyy", time);
    }

    /** "yyyy/MM/dd" whatever the language. */
    public static String formatSlashDateAlways(long time) {
        return AppDateUtil.formatDateSlash(time);
    }

    /** "yyyy-MM-dd HH:mm:ss". */
    public static String formatStandardDateTime(long time) {
        return AppDateUtil.formatFullDateTime(time);
    }

    /** "yyyy-MM-dd HH:mm:ss", for logs. */
    public static String formatTime(long time) {
        return AppDateUtil.formatFullDateTime(time);
    }

    /** "HH:mm" in the given zone, such as "GMT+8". */
    public static String formatTimeInZone(long time, String timeZone) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
        sdf.setTimeZone(TimeZone.getTimeZone(timeZone));
        return sdf.format(new Date(time));
    }

    /** "HH:mm:ss". */
    public static String formatTimeOfDay(long time) {
        return AppDateUtil.formatClockTime(time);
    }

    /** "hh:mm a". */
    public static String formatTimeOfDay12h(long time) {
        return AppDateUtil.formatTimeAmPm(time);
    }

    /** A length of time as "HH:mm:ss". */
    public static String formatUtcTime(long time) {
        return AppDateUtil.formatTimeUtc(time);
    }

    /** Today as "yyyy-MM-dd". */
    public static String getCurrentDate() {
        return AppDateUtil.getTodayDateString();
    }

    /** Calendar days from the day of start to the day of end. */
    public static int getDayDifference(long start, long end) {
        return AppDateUtil.daysBetween(start, end);
    }

    public static long getDayStartMillis() {
        return AppDateUtil.getDayStartMillis();
    }

    /** The start of the day that holds time, in the given zone such as "GMT+8". */
    public static long getDayStartMillisInZone(long time, String timeZone) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(timeZone));
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public static int getHourOfDay(long time) {
        return AppDateUtil.getHourOfDay(time);
    }

    public static long getStartOfDayMillis(long time) {
        return AppDateUtil.getStartOfDay(time);
    }

    public static long getTodayStartTime() {
        return AppDateUtil.getTodayStartMillis();
    }

    public static int getUtcOffsetHour(boolean dst) {
        return AppDateUtil.getTimezoneOffsetHours(dst);
    }

    public static boolean isSameDay(long time1, long time2) {
        return AppDateUtil.getStartOfDay(time1) == AppDateUtil.getStartOfDay(time2);
    }

    /** Reads "yyyyMMddHHmmss"; 0 when the text is not such a time. */
    public static long parseCompactDateTime(String text) {
        return AppDateUtil.parseDateTimeCompact(text);
    }

    public static CalendarDay toCalendarDay(long time) {
        return AppDateUtil.toCalendarDay(time);
    }

    /** A phone time in the camera's clock. */
    public static long toDeviceTime(long time, boolean isDeviceUtc) {
        return AppDateUtil.toRegionMillis(time, isDeviceUtc);
    }

    /** A time of the camera's clock as phone time. */
    public static long toLocalTime(long time, boolean isDeviceUtc) {
        return AppDateUtil.fromRegionMillis(time, isDeviceUtc);
    }
}
