// Stand-in for MPAndroidChart (com.github.mikephil.charting, not served), under the short names the
// people-count screen calls: ValueFormatter, the text of a value drawn on the chart.
package com.github.mikephil.charting.b;

import com.github.mikephil.charting.data.Entry;

public interface j {
    String a(float value, Entry entry, int dataSetIndex, com.github.mikephil.charting.h.j viewPortHandler);
}
