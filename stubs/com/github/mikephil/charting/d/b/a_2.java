// Stand-in for MPAndroidChart (com.github.mikephil.charting, not served), under the short names the
// people-count screen calls: IBarDataSet, a bar chart's set.
package com.github.mikephil.charting.d.b;

public interface a_2 {
}
