// Stand-in for MPAndroidChart (com.github.mikephil.charting, not served), under the short names the
// people-count screen calls: the y axis and its range.
package com.github.mikephil.charting.components;

public class YAxis extends ComponentBase {
    private float min = Float.NaN;
    private float max = Float.NaN;
    private boolean axisLine = true;

    /** setAxisMinValue */
    public void c(float min) {
        this.min = min;
    }

    /** setStartAtZero: the range starts at 0. */
    public void h() {
        min = 0;
    }

    /** enableGridDashedLine(line length, space length, phase) */
    public void a(float lineLength, float spaceLength, float phase) {
    }

    /** setDrawAxisLine */
    public void k(boolean enabled) {
        axisLine = enabled;
    }

    /** setAxisMaxValue */
    public void d(float max) {
        this.max = max;
    }

    /** resetAxisMaxValue: the maximum follows the data again. */
    public void q() {
        max = Float.NaN;
    }
}
