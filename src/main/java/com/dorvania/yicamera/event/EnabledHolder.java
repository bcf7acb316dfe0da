/*
 * Carries one boolean, set by the constructor and changeable later through setEnabled.
 */
package com.dorvania.yicamera.event;

public class EnabledHolder {

    private  boolean enabled;

    public EnabledHolder(boolean enabled) {
        this.enabled = enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

}
