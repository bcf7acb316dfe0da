/*
 * Builds the view for one pager page of weeks. The page position is turned into a whole number of
 * weeks away from the page at mCurr, and a WeekView is created for that shifted date with the
 * shared click listener.
 */
package com.syvolin.calendar.adapter;

import android.content.Context;

import com.syvolin.calendar.listeners.OnWeekViewClickListener;
import com.syvolin.calendar.utils.CalendarAttributes;
import com.syvolin.calendar.view.BaseCalendarView;
import com.syvolin.calendar.view.WeekView;

import org.joda.time.LocalDate;

public class WeekCalendarAdapter extends BaseCalendarAdapter {

    private OnWeekViewClickListener mOnClickWeekViewListener;

    public WeekCalendarAdapter(Context context, CalendarAttributes attrs, int curr, int allMonth,
                               OnWeekViewClickListener onClickWeekViewListener) {
        super(context, attrs, curr, allMonth);
        mOnClickWeekViewListener = onClickWeekViewListener;
    }

    @Override
    protected BaseCalendarView getView(int position) {
        //计算position与mCurr的差值，从而来偏移7天
        int offset = 7 * (position - mCurr);
        // For example, with mCurr 500, position 503 gives 21 days, three weeks after
        // mInitializeDate. Because each page moves exactly 7 days, every page's date keeps the
        // same weekday as mInitializeDate.
        LocalDate offsetDate = mInitializeDate.plusDays(offset);
        return new WeekView(mContext, mAttrs, offsetDate, mOnClickWeekViewListener);
    }
}
