// Stand-in for MPAndroidChart (com.github.mikephil.charting, not served), under the short names the
// people-count screen calls: ILineDataSet, a line chart's set.
package com.github.mikephil.charting.d.b;

public interface f {
}
