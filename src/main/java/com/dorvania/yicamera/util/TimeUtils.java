package com.dorvania.yicamera.util;

import com.syvolin.babycam.calendar.CalendarDay;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Times of the cloud, order and album screens: dates and periods of cloud plans and orders, day
 * labels and day keys. Times are milliseconds in the phone's time zone; the general forms come
 * from {@link AppDateUtil}.
 */
public class TimeUtils {

    private static String format(String pattern, long time) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    public static long nowMillis() {
        return System.currentTimeMillis();
    }

    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    /** "yyyyMMdd" of today. */
    public static String getCurrentDate() {
        return AppDateUtil.getTodayCompact();
    }

    public static long getTodayStart() {
        return AppDateUtil.getTodayStartMillis();
    }

    public static long getDayStart(long time) {
        return AppDateUtil.getStartOfDay(time);
    }

    public static int getHourOfDay(long time) {
        return AppDateUtil.getHourOfDay(time);
    }

    public static int daysBetween(long start, long end) {
        return AppDateUtil.daysBetween(start, end);
    }

    /** Whether the time falls on today. */
    public static boolean isSameDay(long time) {
        return AppDateUtil.daysBetween(time, System.currentTimeMillis()) == 0;
    }

    /** Days from the given day to today: 0 for today, 1 for yesterday. */
    public static int getDayOffset(long dayTime) {
        return AppDateUtil.daysBetween(dayTime, System.currentTimeMillis());
    }

    /** "today" or "yesterday" for a day offset of 0 or 1, else null. */
    public static String getDayLabel(String today, String yesterday, int dayOffset) {
        if (dayOffset == 0) {
            return today;
        } else if (dayOffset == 1) {
            return yesterday;
        }
        return null;
    }

    public static CalendarDay toCalendarDay(long time) {
        return AppDateUtil.toCalendarDay(time);
    }

    /** "yyyyMMddHHmmss" to milliseconds, 0 when it does not parse. */
    public static long parseTime(String text) {
        return AppDateUtil.parseDateTimeCompact(text);
    }

    /** A day key "yyyyMMdd" to a date, null when it does not parse. */
    public static Date parseDate(String text) {
        return AppDateUtil.parseDateYmd(text);
    }

    /** Day key of cached pictures and alerts, "yyyyMMdd". */
    public static String formatToEventDateStyle(long time) {
        return AppDateUtil.formatToEventDateStyle(time);
    }

    /** Saved picture name, "yyyyMMddHHmmssSSS". */
    public static String formatFileTime(long time) {
        return AppDateUtil.formatCompactTimestamp(time);
    }

    /** "yyyy-MM-dd". */
    public static String formatDate(long time) {
        return format("yyyy-MM-dd", time);
    }

    /** "yyyy-MM-dd HH:mm:ss". */
    public static String formatDateTime(long time) {
        return format("yyyy-MM-dd HH:mm:ss", time);
    }

    /** "HH:mm:ss". */
    public static String formatTime(long time) {
        return format("HH:mm:ss", time);
    }

    /** An hour of a day, "HH:00". */
    public static String formatHour(int hour) {
        return AppDateUtil.formatHour(hour);
    }

    /** "yyyy.MM.dd-yyyy.MM.dd". */
    public static String formatDateRange(long start, long end) {
        return format("yyyy.MM.dd", start) + "-" + format("yyyy.MM.dd", end);
    }

    public static String formatPeriod(long start, long end) {
        return formatDateRange(start, end);
    }

    public static String formatServicePeriod(long start, long end) {
        return formatDateRange(start, end);
    }

    public static String formatCodeRange(long start, long end) {
        return formatDateRange(start, end);
    }

    public static String formatServiceTime(long start, long end) {
        return formatDateRange(start, end);
    }

    /** The time an order was made, "yyyy-MM-dd HH:mm". */
    public static String formatOrderTime(long time) {
        return format("yyyy-MM-dd HH:mm", time);
    }

    /** The next billing day of a subscription, "yyyy-MM-dd". */
    public static String formatBillingDate(long time) {
        return formatDate(time);
    }

    /** The trial of a subscription: from its start to its end day, "yyyy.MM.dd-yyyy.MM.dd". */
    public static String formatTrialPeriod(long trialEndTime) {
        return formatDateRange(System.currentTimeMillis(), trialEndTime);
    }

    /**
     * The day a plan of the given months that starts at start (today when start is past) ends;
     * with lastDay the day before, the last day of service.
     */
    public static long serviceEnd(int months, long start, boolean lastDay) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(Math.max(start, System.currentTimeMillis()));
        calendar.add(Calendar.MONTH, months);
        if (lastDay) {
            calendar.add(Calendar.DAY_OF_MONTH, -1);
        }
        return calendar.getTimeInMillis();
    }

    /** The period of a plan of the given months from start (or today): "yyyy.MM.dd-yyyy.MM.dd". */
    public static String formatServiceDate(int months, long start, boolean lastDay) {
        return formatDateRange(Math.max(start, System.currentTimeMillis()), serviceEnd(months, start, lastDay));
    }

    /** The end of a plan of the given months from start (or today), "yyyy-MM-dd HH:mm:ss". */
    public static String formatServiceEndDate(int months, long start, boolean lastDay) {
        return formatDateTime(serviceEnd(months, start, lastDay));
    }

    /** The end day of a plan of the given months from start (0: today), "yyyy.MM.dd". */
    public static String formatServiceTime(int months, long start, boolean lastDay) {
        return format("yyyy.MM.dd", serviceEnd(months, start, lastDay));
    }

    /** The day a plan of the given months bought today ends, "yyyy.MM.dd". */
    public static String getEndDate(int months, boolean lastDay) {
        return formatServiceTime(months, 0L, lastDay);
    }

    /**
     * A time of the cloud server's day list, kept in UTC, as the same wall-clock time of the phone
     * (toLocal), or back.
     */
    public static long convertTimeZone(long time, boolean toLocal) {
        int offset = TimeZone.getDefault().getOffset(time);
        return toLocal ? time - offset : time + offset;
    }
}
