// Stand-in for MPAndroidChart (com.github.mikephil.charting, not served), under the short names the
// people-count screen calls: the line chart.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

public class LineChart extends BarLineChartBase {
    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
