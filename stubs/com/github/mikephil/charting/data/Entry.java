// Stand-in for MPAndroidChart (com.github.mikephil.charting, not served), under the short names the
// people-count screen calls: one value of a chart at an x index.
package com.github.mikephil.charting.data;

public class Entry {
    private final float value;
    private final int xIndex;

    public Entry(float value, int xIndex) {
        this.value = value;
        this.xIndex = xIndex;
    }
}
