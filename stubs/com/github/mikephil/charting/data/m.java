// Stand-in for MPAndroidChart (com.github.mikephil.charting, not served), under the short names the
// people-count screen calls: LineDataSet, a line's entries and how it is drawn.
package com.github.mikephil.charting.data;

import android.graphics.drawable.Drawable;

import java.util.List;

public class m extends DataSet<Entry> implements com.github.mikephil.charting.d.b.f {
    private float circleSize;
    private boolean drawCircles;
    private boolean drawValues;
    private boolean cubic;
    private Drawable fill;
    private int fillColor;

    public m(List<Entry> entries, String label) {
        super(entries, label);
    }

    /** setCircleSize */
    public void b(float size) {
        circleSize = size;
    }

    /** setDrawCircles */
    public void b(boolean enabled) {
        drawCircles = enabled;
    }

    /** setDrawValues */
    public void h(boolean enabled) {
        drawValues = enabled;
    }

    /** setDrawCubic: a smooth line. */
    public void d(boolean enabled) {
        cubic = enabled;
    }

    /** setFillDrawable */
    public void a(Drawable drawable) {
        fill = drawable;
    }

    /** setFillColor */
    public void l(int color) {
        fillColor = color;
    }

    /** enableDashedLine(line length, space length, phase) */
    public void a(float lineLength, float spaceLength, float phase) {
    }

    /** enableDashedHighlightLine(line length, space length, phase) */
    public void b(float lineLength, float spaceLength, float phase) {
    }
}
