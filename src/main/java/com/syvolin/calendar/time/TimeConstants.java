package com.syvolin.calendar.time;

/**
 * SECONDS_PER_DAY is 86,400, so a week is 604,800 seconds, or 604,800,000 milliseconds.
 */
public class TimeConstants {
    /**
     * Number of seconds in a day
     */
    public static final long SECONDS_PER_DAY = 24 * 60 * 60;

    /**
     * Number of days in a week
     */
    public static int DAYS_PER_WEEK = 7;

    /**
     * Number of seconds per week
     */
    public static long WEEK_SECONDS = SECONDS_PER_DAY * DAYS_PER_WEEK;

    /**
     * Number of milliseconds per week
     */
    public static long WEEK_MILLIS = 1000 * WEEK_SECONDS;
}
