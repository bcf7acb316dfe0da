/*
 * Click handler for month pages, with separate callbacks for dates in the current, next and
 * previous month, each given the NDate.
 */
package com.syvolin.calendar.listeners;

import com.syvolin.calendar.entity.NDate;

/**
 * @module 当月点击日期处理器
 */
public interface OnMonthViewClickListener {
    void onClickCurrentMonth(NDate date);
    void onClickNextMonth(NDate date);
    void onClickLastMonth(NDate date);
}
