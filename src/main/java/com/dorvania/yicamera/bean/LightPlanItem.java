package com.dorvania.yicamera.bean;

/**
 * One lighting period of a camera's light plan, in whole hours: start and end hour, whether it is
 * on, and the days it repeats on (the camera's repeat-day text).
 */
public class LightPlanItem {
    private final int startTime;
    private final int endTime;
    private boolean enabled;
    private final String repeatDay;

    public LightPlanItem(int startTime, int endTime, boolean enabled, String repeatDay) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.enabled = enabled;
        this.repeatDay = repeatDay;
    }

    public int getStartTime() {
        return startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getRepeatDay() {
        return repeatDay;
    }
}
