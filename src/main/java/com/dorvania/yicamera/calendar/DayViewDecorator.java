package com.dorvania.yicamera.calendar;

/**
 * Customize the styling of days
 */
public interface DayViewDecorator {

    /**
     * Decide if a particular day should get this decorator
     *
     * @param day the day to consider decorating
     * @return true if the decorator should be applied to the calendar day
     */
    boolean shouldDecorate(CalendarDay day);

    /**
     * Applies a decoration state to a calendar day
     *
     * @param view the view to apply changes too
     */
    void decorate(DayViewFacade view);

}
