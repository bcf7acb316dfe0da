package com.dorvania.yicamera.util;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.syvolin.babycam.calendar.CalendarDay;
import com.syvolin.base.util.PreferenceHelper;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Dates and times of the app: the text forms shown on screens and used for file names and keys,
 * their parsing, and day arithmetic. All times are milliseconds in the phone's time zone unless a
 * method says otherwise.
 */
public class AppDateUtil {

    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;
    private static final Pattern DIGITS = Pattern.compile("\\d{10,14}");

    private static String format(String pattern, long time) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
        NumberFormat digits = NumberFormat.getIntegerInstance(Locale.US);
        digits.setGroupingUsed(false);
        sdf.setNumberFormat(digits);
        return sdf.format(new Date(time));
    }

    private static Date parse(String pattern, String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
            sdf.setLenient(false);
            return sdf.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    private static long parseMillis(String pattern, String text) {
        Date date = parse(pattern, text);
        return date == null ? 0L : date.getTime();
    }

    private static boolean isChinese() {
        return Locale.CHINESE.getLanguage().equals(Locale.getDefault().getLanguage());
    }

    // ---- formatting ----

    /** "yyyy-MM-dd HH:mm:ss". */
    public static String formatToNormalStyle(long time) {
        return format("yyyy-MM-dd HH:mm:ss", time);
    }

    /** The time that signed account requests carry: "yyyyMMddHHmmss". */
    public static String formatToNormalStyleV2(long time) {
        return format("yyyyMMddHHmmss", time);
    }

    /** Day key of alerts and cached pictures, "yyyyMMdd"; {@link #parseDateYmd} reads it back. */
    public static String formatToEventDateStyle(long time) {
        return format("yyyyMMdd", time);
    }

    /** File name of saved media, "yyyyMMddHHmmssSSS": the name the album (AlbumUtil) reads a file's time from. */
    public static String formatCompactTimestamp(long time) {
        return format("yyyyMMddHHmmssSSS", time);
    }

    /** File name of saved alert pictures, "yyyyMMdd_HHmmss". */
    public static String formatForFileName(long time) {
        return format("yyyyMMdd_HHmmss", time);
    }

    /** "yyyy-MM-dd". */
    public static String formatDate(long time) {
        return format("yyyy-MM-dd", time);
    }

    /** A day in the order of the user's region (also a folder name, so without slashes). */
    public static String formatDateByRegion(long time) {
        return format(isChinese() ? "yyyy-MM-dd" : "MM-dd-yyyy", time);
    }

    /** The date n days before today, "MM/dd". */
    public static String formatDateDaysAgo(int days) {
        return format("MM/dd", getStartOfDaysAgo(days));
    }

    /** "yyyy/MM/dd" in China, "dd/MM/yyyy" elsewhere. */
    public static String formatDateDmyOrYmd(long time) {
        return format(isChinese() ? "yyyy/MM/dd" : "dd/MM/yyyy", time);
    }

    /** "yyMMdd" of the day in the given zone, such as "GMT+8". */
    public static String formatDateInZone(long time, String timeZone) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone(timeZone));
        return sdf.format(new Date(time));
    }

    /** "yyyy.MM.dd-yyyy.MM.dd". */
    public static String formatDateRange(long start, long end) {
        return format("yyyy.MM.dd", start) + "-" + format("yyyy.MM.dd", end);
    }

    /** "yyyy/MM/dd"; {@link #parseDateSlash} reads it back. */
    public static String formatDateSlash(long time) {
        return format("yyyy/MM/dd", time);
    }

    /** "yyyy-MM-dd hh:mma". */
    public static String formatDateTime(long time) {
        return format("yyyy-MM-dd hh:mma", time);
    }

    /** "yyyy-MM-dd HH:mm". */
    public static String formatDateTimeMinute(long time) {
        return format("yyyy-MM-dd HH:mm", time);
    }

    /** "yyyy-MM-dd  HH:mm:ss", date and time set apart by two spaces. */
    public static String formatDateTimeSpaced(long time) {
        return format("yyyy-MM-dd  HH:mm:ss", time);
    }

    /** "yyyy-MM-dd HH:mm:ss". */
    public static String formatDateTimeWithSpace(long time) {
        return format("yyyy-MM-dd HH:mm:ss", time);
    }

    /** "yyMMdd". */
    public static String formatDateYyMmDd(long time) {
        return format("yyMMdd", time);
    }

    /** The date of a list header, in the form of the user's locale. */
    public static String formatDisplayDate(Context context, long time) {
        return DateUtils.formatDateTime(context, time,
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
    }

    /** "yyyy-MM-dd HH:mm:ss". */
    public static String formatFullDateTime(long time) {
        return format("yyyy-MM-dd HH:mm:ss", time);
    }

    /** An hour of a day, "HH:00". */
    public static String formatHour(int hour) {
        return String.format(Locale.US, "%02d:00", hour);
    }

    /** An hour of a day, "H:00". */
    public static String formatHourLabelShort(int hour) {
        return String.format(Locale.US, "%d:00", hour);
    }

    /** "HH:mm:ss". */
    public static String formatItemTime(long time) {
        return format("HH:mm:ss", time);
    }

    /** "HH:mm:ss". */
    public static String formatClockTime(long time) {
        return format("HH:mm:ss", time);
    }

    /** "MM-dd". */
    public static String formatMonthDay(long time) {
        return format("MM-dd", time);
    }

    /** "MM.dd". */
    public static String formatMonthDayAlt(long time) {
        return format("MM.dd", time);
    }

    /** "MM/dd". */
    public static String formatMonthDaySlash(long time) {
        return format("MM/dd", time);
    }

    /** "yyyy-MM-dd". */
    public static String formatSectionDate(long time) {
        return format("yyyy-MM-dd", time);
    }

    /** "MM-dd HH:mm:ss". */
    public static String formatShortDateTime(long time) {
        return format("MM-dd HH:mm:ss", time);
    }

    /** "hh:mma". */
    public static String formatTime(long time) {
        return format("hh:mma", time);
    }

    /** "hh:mm a". */
    public static String formatTimeAmPm(long time) {
        return format("hh:mm a", time);
    }

    /** A time of day "HH:mm" of the seek bar, shown as "h:mm a" where the locale uses 12 hours. */
    public static String formatTimeOfDayShort(String hourMinute) {
        if (isChinese()) {
            return hourMinute;
        }
        Date date = parse("HH:mm", hourMinute);
        return date == null ? hourMinute : new SimpleDateFormat("h:mm a", Locale.getDefault()).format(date);
    }

    /** A length of time, such as a recording's, as "HH:mm:ss" (read in UTC, so 0 is 00:00:00). */
    public static String formatTimeUtc(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(new Date(time));
    }

    /** "UTC+08:00" for a zone id. */
    public static String formatUtcOffsetLabel(String timeZoneId) {
        int offset = TimeZone.getTimeZone(timeZoneId).getOffset(System.currentTimeMillis());
        int minutes = Math.abs(offset) / 60000;
        return String.format(Locale.US, "UTC%s%02d:%02d", offset < 0 ? "-" : "+", minutes / 60, minutes % 60);
    }

    /** "today" or "yesterday" for those days, else "yyyy-MM-dd". */
    public static String pickRelativeDayLabel(String today, String yesterday, long time) {
        int days = daysBetween(time, System.currentTimeMillis());
        if (days == 0) {
            return today;
        } else if (days == 1) {
            return yesterday;
        }
        return formatDate(time);
    }

    /**
     * "today" or "yesterday" for a text that starts with such a day as "yyyy/MM/dd" (the album's
     * times); an empty text for any other day.
     */
    public static String relativeDayLabelFromText(String today, String yesterday, String text) {
        if (text == null || text.length() < 10) {
            return "";
        }
        Date date = parse("yyyy/MM/dd", text.substring(0, 10));
        if (date == null) {
            return "";
        }
        int days = daysBetween(date.getTime(), System.currentTimeMillis());
        if (days == 0) {
            return today;
        } else if (days == 1) {
            return yesterday;
        }
        return "";
    }

    // ---- today and days ----

    /** "yyyyMMdd" of today. */
    public static String getTodayCompact() {
        return formatToEventDateStyle(System.currentTimeMillis());
    }

    /** "yyyy-MM-dd" of today. */
    public static String getTodayDateString() {
        return formatDate(System.currentTimeMillis());
    }

    /** "MM/dd" of today. */
    public static String getTodayShortDate() {
        return formatMonthDaySlash(System.currentTimeMillis());
    }

    /** Whether the user already put off the optional app update today (the day kept on cancel). */
    public static boolean isAppUpgradedToday() {
        return TextUtils.equals(PreferenceHelper.getInstance().getString("app_upgrade_time"), getTodayDateString());
    }

    /** The text of a plan that repeats on no weekday: it runs once, today. */
    public static String getDefaultRepeatText() {
        return getTodayShortDate();
    }

    public static long getStartOfDay(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public static long getTodayStartMillis() {
        return getStartOfDay(System.currentTimeMillis());
    }

    public static long getDayStartMillis() {
        return getTodayStartMillis();
    }

    /** The start of the day n days before today. */
    public static long getStartOfDaysAgo(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(getTodayStartMillis());
        calendar.add(Calendar.DAY_OF_MONTH, -days);
        return calendar.getTimeInMillis();
    }

    public static int getHourOfDay(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    /** 0 for Sunday up to 6 for Saturday. */
    public static int getDayOfWeekIndex(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
    }

    /** Calendar days from the day of start to the day of end (negative when end is earlier). */
    public static int daysBetween(long start, long end) {
        return (int) Math.round((getStartOfDay(end) - getStartOfDay(start)) / (double) DAY_MILLIS);
    }

    /** Whole days from start to end, counting a started day as one. */
    public static int getDaysBetween(long start, long end) {
        return (int) Math.ceil((end - start) / (double) DAY_MILLIS);
    }

    public static CalendarDay toCalendarDay(long time) {
        return CalendarDay.fromDate(new Date(time));
    }

    /** "yyyyMMdd" of the day after (next, but no later than today) or before the given day. */
    public static String getAdjacentDayKey(boolean next, CalendarDay day) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(day.getDate());
        calendar.add(Calendar.DAY_OF_MONTH, next ? 1 : -1);
        return formatToEventDateStyle(Math.min(calendar.getTimeInMillis(), System.currentTimeMillis()));
    }

    // ---- parsing ----

    /** "yyyyMMddHHmmss" to milliseconds, 0 when it does not parse. */
    public static long parseDateTimeCompact(String text) {
        return parseMillis("yyyyMMddHHmmss", text);
    }

    /** "yyyyMMddHHmmss" to milliseconds, 0 when it does not parse. */
    public static long parseToMillis(String text) {
        return parseDateTimeCompact(text);
    }

    /** The bound of an alert query, "yyyyMMddHHmmss", to milliseconds. */
    public static long getAlertEventTimestamp(String text) {
        return parseDateTimeCompact(text);
    }

    /** "yyyyMMddHH" to milliseconds, 0 when it does not parse. */
    public static long parseDateHour(String text) {
        return parseMillis("yyyyMMddHH", text);
    }

    /** "yyyy/MM/dd" to milliseconds, 0 when it does not parse. */
    public static long parseDateSlash(String text) {
        return parseMillis("yyyy/MM/dd", text);
    }

    /** "yyyyMMdd" to a date, null when it does not parse. */
    public static Date parseDateYmd(String text) {
        return parse("yyyyMMdd", text);
    }

    /**
     * The time named in a text such as a video segment's address: the first run of 10 to 14
     * digits, read as "yyyyMMddHHmmss" (14), milliseconds (13) or seconds (10); 0 when there is
     * none.
     */
    public static long parseTimestampFromText(String text) {
        if (text == null) {
            return 0L;
        }
        Matcher matcher = DIGITS.matcher(text);
        while (matcher.find()) {
            String digits = matcher.group();
            switch (digits.length()) {
                case 14:
                    return parseDateTimeCompact(digits);
                case 13:
                    return Long.parseLong(digits);
                case 10:
                    return Long.parseLong(digits) * 1000L;
                default:
                    break;
            }
        }
        return 0L;
    }

    // ---- time zones and the camera's clock ----

    /** The phone's offset from UTC in whole hours, with daylight saving time when dst is set. */
    public static int getTimezoneOffsetHours(boolean dst) {
        TimeZone zone = TimeZone.getDefault();
        int offset = dst ? zone.getOffset(System.currentTimeMillis()) : zone.getRawOffset();
        return offset / (60 * 60 * 1000);
    }

    /** The clock mode handed to the P2P layer: 1 when the camera keeps UTC, else 0. */
    public static int getTimeMode(boolean isUtc) {
        return isUtc ? 1 : 0;
    }

    /** Now, moved by the phone's offset from UTC. */
    public static long getZoneAdjustedNow() {
        long now = System.currentTimeMillis();
        return now + TimeZone.getDefault().getOffset(now);
    }

    /**
     * A phone time in the camera's clock base: the same for a camera that keeps UTC, else moved
     * by the phone's offset (the camera counts its local time as if it were UTC).
     */
    public static long toRegionMillis(long time, boolean isDeviceUtc) {
        return isDeviceUtc ? time : time + TimeZone.getDefault().getOffset(time);
    }

    /** The reverse of {@link #toRegionMillis}: a time of the camera's clock as phone time. */
    public static long fromRegionMillis(long time, boolean isDeviceUtc) {
        if (isDeviceUtc) {
            return time;
        }
        TimeZone zone = TimeZone.getDefault();
        return time - zone.getOffset(time - zone.getRawOffset());
    }

    /**
     * The pop-up banner to show now: the first of the list whose period (startTime to endTime, ms;
     * 0 leaves that end open) and daily hours (startHour to endHour; both 0 for the whole day)
     * include the present moment. Null when none does.
     */
    public static com.syvolin.cloud.newCloud.bean.BannerDetailInfo.BannerDetailBean selectBannerToShow(
            java.util.List<com.syvolin.cloud.newCloud.bean.BannerDetailInfo.BannerDetailBean> banners) {
        if (banners == null) {
            return null;
        }
        long now = System.currentTimeMillis();
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        for (com.syvolin.cloud.newCloud.bean.BannerDetailInfo.BannerDetailBean banner : banners) {
            if (banner == null || TextUtils.isEmpty(banner.getImg())) {
                continue;
            }
            boolean inPeriod = (banner.getStartTime() <= 0 || now >= banner.getStartTime())
                    && (banner.getEndTime() <= 0 || now <= banner.getEndTime());
            boolean inHours = (banner.getStartHour() == 0 && banner.getEndHour() == 0)
                    || (hour >= banner.getStartHour() && hour <= banner.getEndHour());
            if (inPeriod && inHours) {
                return banner;
            }
        }
        return null;
    }

    public static long convertDeviceTime(long time, boolean isDeviceUtc) {
        return fromRegionMillis(time, isDeviceUtc);
    }
}
