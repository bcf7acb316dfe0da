// Stand-in for MPAndroidChart (com.github.mikephil.charting, not served), under the short names the
// people-count screen calls: BarDataSet, the bars' entries, width and value formatter.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.b.j;

import java.util.List;

public class b_2 extends DataSet<BarEntry> implements com.github.mikephil.charting.d.b.a_2 {
    private float barSpace;
    private j formatter;

    public b_2(List<BarEntry> entries, String label) {
        super(entries, label);
    }

    /** setBarSpacePercent */
    public void a(float percent) {
        barSpace = percent;
    }

    /** setValueFormatter */
    public void a(j formatter) {
        this.formatter = formatter;
    }
}
