/*
 * Click handler for week pages, given the NDate of the clicked day.
 */
package com.syvolin.calendar.listeners;

import com.syvolin.calendar.entity.NDate;

public interface OnWeekViewClickListener {
    /**
     * 点击某天的事件处理
     */
    void onClickCurrentWeek(NDate date);
}
