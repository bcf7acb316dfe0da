/*
 * Wraps one enabled flag, set at construction and read through isEnabled.
 */
package com.syvolin.cloud.model;

public class FeatureFlag {
    private boolean enabled;

    public FeatureFlag(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
