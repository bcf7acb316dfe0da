// Stand-in for MPAndroidChart (com.github.mikephil.charting, not served), under the short names the
// people-count screen calls: the enabled flag of an axis or the legend.
package com.github.mikephil.charting.components;

public class ComponentBase {
    private boolean enabled = true;

    /** setEnabled */
    public void e(boolean enabled) {
        this.enabled = enabled;
    }
}
