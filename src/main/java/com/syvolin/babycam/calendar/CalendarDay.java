/*
 * Immutable day value holding year, a zero-based month and day of month, with ordering checks,
 * text formats and Parcel support. The factory methods and the Calendar and Date constructors read
 * the fields through CalendarUtils. A Calendar and a Date are built lazily from the fields and
 * kept for later calls, and equals and hashCode compare only the three fields.
 */
package com.syvolin.babycam.calendar;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class CalendarDay implements Parcelable {

    public static final Creator<CalendarDay> CREATOR = new Creator<CalendarDay>() {
        public CalendarDay createFromParcel(Parcel source) {
            return new CalendarDay(source);
        }

        public CalendarDay[] newArray(int size) {
            return new CalendarDay[size];
        }
    };

    /**
     * Built by getCalendar on first use and then reused; getDate derives cachedDate from it, and
     * neither is written to the Parcel.
     */
    private transient Calendar cachedCalendar;

    private transient Date cachedDate;

    private final int day;

    private final int month;

    private final int year;

    @Deprecated
    public CalendarDay() {
        this(CalendarUtils.getInstance());
    }

    @Deprecated
    public CalendarDay(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public CalendarDay(Parcel in) {
        // Java evaluates arguments left to right, so the three reads take year, month and day in
        // the same order writeToParcel writes them.
        this(in.readInt(), in.readInt(), in.readInt());
    }

    @Deprecated
    public CalendarDay(Calendar calendar) {
        this(CalendarUtils.getYear(calendar), CalendarUtils.getMonth(calendar), CalendarUtils.getDay(calendar));
    }

    @Deprecated
    public CalendarDay(Date date) {
        this(CalendarUtils.getInstance(date));
    }

    public static CalendarDay today() {
        return fromCalendar(CalendarUtils.getInstance());
    }

    public static CalendarDay of(int year, int month, int day) {
        return new CalendarDay(year, month, day);
    }

    public static CalendarDay fromCalendar(Calendar calendar) {
        return calendar == null ? null : CalendarDay.of(CalendarUtils.getYear(calendar),
                CalendarUtils.getMonth(calendar), CalendarUtils.getDay(calendar));
    }

    public static CalendarDay fromDate(Date date) {
        return date == null ? null : fromCalendar(CalendarUtils.getInstance(date));
    }

    /**
     * With month below 100 and day below 100, distinct days give distinct numbers, so hashCode
     * matches equals; for example year Y, month 2, day 5 gives Y*10000 + 205.
     */
    private static int encode(int year, int month, int day) {
        return year * 10000 + month * 100 + day;
    }

    // Zero-padded "MM-dd", or "dd/MM" when the flag is set
    public String format(boolean isSeriesOrCloud) {
        // The checks use month < 9 because month is zero-based and is shown as month + 1; for
        // example month 2, day 5 gives "03-05", and month 10, day 5 gives "11-05".
        if (!isSeriesOrCloud) {
            String format = (month < 9) && (day < 10) ? "0%d-0%d" : (month < 9) ? "0%d-%d" : (month >= 9) && (day < 10) ? "%d-0%d" : "%d-%d";
            return String.format(format, month + 1, day);
        }
        // Here day comes first in the output, so the padding in each pattern follows the argument
        // order; for example day 5, month 10 gives "05/11".
        String format = (month < 9) && (day < 10) ? "0%d/0%d" : (month < 9) ? "%d/0%d" : (month >= 9) && (day < 10) ? "0%d/%d" : "%d/%d";
        return String.format(format, day, month + 1);
    }

    // The date in a SimpleDateFormat pattern, e.g. "yyyy-MM-dd"
    public String format(String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(getDate());
    }

    public boolean isBefore(CalendarDay other) {
        // A null argument yields false here, while isAfter throws for null.
        if (other == null) {
            return false;
        }

        return year == other.year
                ? (month == other.month ? day < other.day : month < other.month)
                : year < other.year;
    }

    public boolean isWithin(CalendarDay min, CalendarDay max) {
        // Both bounds are inclusive, and a null bound leaves that side open.
        return (min == null || !min.isAfter(this)) && (max == null || !max.isBefore(this));
    }

    public int getYear() {
        return this.year;
    }

    public void setTo(Calendar calendar) {
        // Clearing first resets the time-of-day fields, so the Calendar points at the start of the
        // day; month is passed as it is, because Calendar months are also zero-based.
        calendar.clear();
        calendar.set(year, month, day);
    }
    public boolean isAfter(CalendarDay other) {
        if (other == null) {
            throw new IllegalArgumentException("other cannot be null");
        }

        return year == other.year
                ? (month == other.month ? day > other.day : month > other.month)
                : year > other.year;
    }

    public int getMonth() {
        return this.month;
    }

    public int getDay() {
        return this.day;
    }

    public int describeContents() {
        return 0;
    }

    public Date getDate() {
        if (cachedDate == null) {
            cachedDate = getCalendar().getTime();
        }
        return cachedDate;
    }

    public boolean equals(Object o) {

        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        CalendarDay other = (CalendarDay) o;

        return day == other.day
                && month == other.month
                && year == other.year;
    }

    public Calendar getCalendar() {
        if (cachedCalendar == null) {
            cachedCalendar = CalendarUtils.getInstance();
            setTo(cachedCalendar);
        }
        return cachedCalendar;
    }
    // Zero-padded "yyyyMMdd" key
    public String formatKey(){
        // The arguments are year, month + 1 and day, with month and day padded to two digits; for
        // example month 2, day 5 gives the year followed by "0305".
        String format = (month < 9) && (day < 10) ? "%d0%d0%d":(month < 9)?"%d0%d%d":(month >= 9) && (day < 10)?"%d%d0%d":"%d%d%d";
        return String.format(Locale.getDefault(), format, year, month + 1, day);
    }

    @Override
    public int hashCode() {
        // Equal days give equal fields and so equal codes, which keeps hashCode consistent with
        // equals.
        return CalendarDay.encode(year, month, day);
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.year);
        dest.writeInt(this.month);
        dest.writeInt(this.day);
    }

}
