// Stand-in for MPAndroidChart (com.github.mikephil.charting, not served), under the short names the
// people-count screen calls: the chart's legend.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
