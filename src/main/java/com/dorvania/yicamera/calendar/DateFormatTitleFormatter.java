package com.dorvania.yicamera.calendar;

import com.syvolin.babycam.calendar.CalendarDay;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Uses {@linkplain SimpleDateFormat} to format titles
 */
public class DateFormatTitleFormatter implements TitleFormatter {

    private final DateFormat dateFormat;

    /**
     * Defaults to format {@code MMMM yyyy}
     */
    public DateFormatTitleFormatter() {
        // Uses the default locale when built, so a later locale change is not picked up.
        dateFormat = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());
    }

    /**
     * @param format defines how the title should be formatted. See {@linkplain SimpleDateFormat} for rules
     */
    public DateFormatTitleFormatter(DateFormat format) {
        // The DateFormat instance is used as given, not copied, so changing it later changes the
        // titles.
        dateFormat = format;
    }

    @Override
    public CharSequence format(CalendarDay day) {
        // A DateFormat is not thread-safe, so format calls on one instance must not overlap.
        return dateFormat.format(day.getDate());
    }
}
