// Stand-in for MPAndroidChart (com.github.mikephil.charting, not served), under the short names the
// people-count screen calls: ViewPortHandler, the chart's drawing area handed to a value formatter.
package com.github.mikephil.charting.h;

public class j {
}
