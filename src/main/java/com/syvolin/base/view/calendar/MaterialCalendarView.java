package com.syvolin.base.view.calendar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvolin.babycam.calendar.CalendarDay;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * A month of days to pick one from: a title with the month and arrows to the months before and
 * after, then a grid of weeks starting on Sunday. Days after the maximum date can't be picked;
 * days with alerts are underlined; the selected day is drawn filled.
 */
public class MaterialCalendarView extends LinearLayout {
    private static final int SELECTED_COLOR = Color.parseColor("#FF2B7EF8");
    private static final int DAY_COLOR = Color.parseColor("#FF1A1A1A");
    private static final int DISABLED_COLOR = Color.parseColor("#FFB3B3B3");
    private static final int OTHER_MONTH_COLOR = Color.parseColor("#FF8C8C8C");

    private final TextView title;
    private final GridLayout grid;
    private final Calendar shownMonth = Calendar.getInstance();
    private final Set<CalendarDay> alertDays = new HashSet<>();
    private CalendarDay selectedDate;
    private CalendarDay maximumDate;
    private CalendarDay minimumDate;
    /** The calendar's height in pixels (0: sized by the screen's width). */
    private int calendarHeight;
    private boolean showOtherDates;
    private OnDateChangedListener listener;
    /** The state of a calendar that shows one week (the selected day's), and of one that shows its month. */
    public static final int STATE_WEEK = 100;
    public static final int STATE_MONTH = 200;
    private int state = STATE_MONTH;

    public MaterialCalendarView(Context context) {
        this(context, null);
    }

    public MaterialCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER_VERTICAL);
        TextView previous = arrow(context, "<", -1);
        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(DAY_COLOR);
        title.setTextSize(16);
        TextView next = arrow(context, ">", 1);
        header.addView(previous);
        header.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        header.addView(next);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        grid = new GridLayout(context);
        grid.setColumnCount(7);
        addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        shownMonth.set(Calendar.DAY_OF_MONTH, 1);
        render();
    }

    private TextView arrow(Context context, String text, final int step) {
        TextView view = new TextView(context);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setText(text);
        view.setTextColor(DAY_COLOR);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                shownMonth.add(Calendar.MONTH, step);
                render();
            }
        });
        return view;
    }

    public void setOnDateChangedListener(OnDateChangedListener listener) {
        this.listener = listener;
    }

    /** Selects the day and shows its month; the listener is not told. */
    public void setSelectedDate(CalendarDay date) {
        selectedDate = date;
        if (date != null) {
            shownMonth.set(date.getYear(), date.getMonth(), 1);
        }
        render();
    }

    public CalendarDay getSelectedDate() {
        return selectedDate;
    }

    public void setMaximumDate(CalendarDay date) {
        maximumDate = date;
        render();
    }

    public void setMinimumDate(CalendarDay date) {
        minimumDate = date;
        render();
    }

    /** Fits the six weeks of a month into height pixels, with square days. */
    public void setCalendarParams(int height) {
        calendarHeight = height;
        render();
    }

    /** Whether the first and last weeks show the days of the months around. */
    public void setShowOtherDates(boolean show) {
        showOtherDates = show;
        render();
    }

    /** Shows only the week of the selected day (of today, with none selected). */
    public void toWeek() {
        state = STATE_WEEK;
        render();
    }

    /** Shows the whole month again. */
    public void toMonth() {
        state = STATE_MONTH;
        render();
    }

    /** {@link #STATE_WEEK} or {@link #STATE_MONTH}. */
    public int getState() {
        return state;
    }

    /** The days that have alerts. */
    public void setAlertCalendar(CalendarDay... days) {
        alertDays.clear();
        if (days != null) {
            alertDays.addAll(Arrays.asList(days));
        }
        render();
    }

    private void render() {
        grid.removeAllViews();
        Calendar day = (Calendar) shownMonth.clone();
        if (state == STATE_WEEK) {
            day = (Calendar) (selectedDate != null ? selectedDate : CalendarDay.today()).getCalendar().clone();
            shownMonth.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), 1);
        }
        title.setText(new SimpleDateFormat("yyyy-MM", Locale.getDefault()).format(shownMonth.getTime()));
        day.add(Calendar.DAY_OF_MONTH, -(day.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY));
        int month = shownMonth.get(Calendar.MONTH);
        int cellWidth = calendarHeight > 0 ? calendarHeight / 8 : getResources().getDisplayMetrics().widthPixels / 7;
        for (int i = 0; i < (state == STATE_WEEK ? 7 : 42); i++) {
            final CalendarDay calendarDay = CalendarDay.fromCalendar(day);
            boolean inMonth = day.get(Calendar.MONTH) == month;
            TextView cell = new TextView(getContext());
            cell.setGravity(Gravity.CENTER);
            cell.setMinHeight(cellWidth * 3 / 4);
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = cellWidth;
            cell.setLayoutParams(params);
            if (inMonth || showOtherDates) {
                cell.setText(String.valueOf(calendarDay.getDay()));
                boolean enabled = (maximumDate == null || !calendarDay.isAfter(maximumDate))
                        && (minimumDate == null || !calendarDay.isBefore(minimumDate));
                if (calendarDay.equals(selectedDate)) {
                    cell.setBackgroundColor(SELECTED_COLOR);
                    cell.setTextColor(Color.WHITE);
                } else {
                    cell.setTextColor(!enabled ? DISABLED_COLOR : inMonth ? DAY_COLOR : OTHER_MONTH_COLOR);
                }
                if (alertDays.contains(calendarDay)) {
                    cell.setPaintFlags(cell.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                }
                if (enabled) {
                    cell.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selectedDate = calendarDay;
                            render();
                            if (listener != null) {
                                listener.onDateChanged(MaterialCalendarView.this, calendarDay);
                            }
                        }
                    });
                }
            }
            grid.addView(cell);
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
    }
}
