// Stand-in for MPAndroidChart (com.github.mikephil.charting, not served), under the short names the
// people-count screen calls: LineData, the x labels and the lines of a line chart.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.d.b.f;

import java.util.List;

public class l {
    private final List<String> xValues;
    private final List<f> dataSets;

    public l(List<String> xValues, List<f> dataSets) {
        this.xValues = xValues;
        this.dataSets = dataSets;
    }
}
