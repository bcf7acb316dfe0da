package com.syvolin.cloud.newCloud.bean;

/**
 * Whether the quarter (four-camera) cloud view is open to the user.
 */
public class QuarterInfo {
    private boolean enabled;

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
