/*
 * Builds the view for one pager page of months. The page position is turned into a month offset
 * from the page at mCurr, which shows the month of mInitializeDate. A MonthView is then created
 * for the shifted date with the shared click listener.
 */
package com.syvolin.calendar.adapter;

import android.content.Context;

import com.syvolin.calendar.listeners.OnMonthViewClickListener;
import com.syvolin.calendar.utils.CalendarAttributes;
import com.syvolin.calendar.view.BaseCalendarView;
import com.syvolin.calendar.view.MonthView;

import org.joda.time.LocalDate;

/**
 * @module 创建月份布局
 */
public class MonthCalendarAdapter extends BaseCalendarAdapter {

    private OnMonthViewClickListener mOnClickMonthViewListener;

    public MonthCalendarAdapter(Context context, CalendarAttributes attrs, int curr, int allMonth,
                                OnMonthViewClickListener onClickMonthViewListener) {
        super(context, attrs, curr, allMonth);
        mOnClickMonthViewListener = onClickMonthViewListener;
    }

    @Override
    protected BaseCalendarView getView(int position) {
        //计算position与mCurr的差值，从而来偏移月份
        int offset = position - mCurr;
        // For example, with mCurr 500, position 498 gives offset -2, so the view gets the date two
        // months before mInitializeDate. Joda's plusMonths clamps the day, so 31 March minus one
        // month becomes the last day of February.
        LocalDate offsetDate = mInitializeDate.plusMonths(offset);
        return new MonthView(mContext, mAttrs, offsetDate, mOnClickMonthViewListener);
    }
}
