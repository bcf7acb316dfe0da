// Stand-in for MPAndroidChart (com.github.mikephil.charting, not served), under the short names the
// people-count screen calls: BarData, the x labels and the bar sets of a bar chart.
package com.github.mikephil.charting.data;

import java.util.List;

public class a_2 {
    private final List<String> xValues;
    private final List<com.github.mikephil.charting.d.b.a_2> dataSets;
    private float valueTextSize;

    public a_2(List<String> xValues, List<com.github.mikephil.charting.d.b.a_2> dataSets) {
        this.xValues = xValues;
        this.dataSets = dataSets;
    }

    /** setValueTextSize */
    public void b(float size) {
        valueTextSize = size;
    }
}
