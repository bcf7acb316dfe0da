package com.syvolin.calendar.config;

/**
 * How long the server keeps a camera's alerts and recordings, in days, seconds and milliseconds.
 * The app sets the values for its server region (RetentionPeriods); screens read them to bound the
 * time ranges they query and show.
 */
public class RetentionConfig {
    public static int retentionDays = 7;
    public static long retentionSeconds = retentionDays * 86400L;
    public static long retentionMillis = retentionSeconds * 1000L;
}
