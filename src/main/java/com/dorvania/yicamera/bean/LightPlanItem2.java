package com.dorvania.yicamera.bean;

/**
 * One lighting period of a camera's light plan, to the minute: start and end hour, start and end
 * minute, whether it is on, and the days it repeats on (the camera's repeat-day text).
 */
public class LightPlanItem2 {
    private final int startHour;
    private final int endHour;
    private final int startMinute;
    private final int endMinute;
    private boolean enabled;
    private final String repeatDays;

    public LightPlanItem2(int startHour, int endHour, int startMinute, int endMinute, boolean enabled, String repeatDays) {
        this.startHour = startHour;
        this.endHour = endHour;
        this.startMinute = startMinute;
        this.endMinute = endMinute;
        this.enabled = enabled;
        this.repeatDays = repeatDays;
    }

    public int getStartHour() {
        return startHour;
    }

    public int getEndHour() {
        return endHour;
    }

    public int getStartMinute() {
        return startMinute;
    }

    public int getEndMinute() {
        return endMinute;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getRepeatDays() {
        return repeatDays;
    }
}
