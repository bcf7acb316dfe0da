/*
 * A plan record with a title, a subtitle, a duration and two flags. The fields are public and
 * mutable, and each getter just returns its field.
 */
package com.syvolin.cloud.model;

/**
 * 云套餐服务数据
 */

public class CloudPlan {
    public String title;
    public String subtitle;
    /**
     * Both constructors overwrite the -1 default with their argument, so duration can end up null
     * if a caller passes null.
     */
    public Long duration = -1L;
    public boolean autoRenew = false;
    public boolean trial = false;

    public CloudPlan(String title, String subtitle, Long duration, boolean autoRenew) {
        // The four-argument form always marks the plan as not a trial.
        this(title, subtitle, duration, autoRenew, false);
    }

    public CloudPlan(String title, String subtitle, Long duration, boolean autoRenew, boolean trial) {
        this.title = title;
        this.subtitle = subtitle;
        this.duration = duration;
        this.autoRenew = autoRenew;
        this.trial = trial;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public Long getDuration() {
        return duration;
    }

    public boolean isAutoRenew() {
        return autoRenew;
    }

    public boolean isTrial() {
        return trial;
    }
}
