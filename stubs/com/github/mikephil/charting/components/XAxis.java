// Stand-in for MPAndroidChart (com.github.mikephil.charting, not served), under the short names the
// people-count screen calls: the x axis: where it is drawn and whether with grid lines.
package com.github.mikephil.charting.components;

public class XAxis extends ComponentBase {
    public enum XAxisPosition { TOP, BOTTOM }

    private XAxisPosition position = XAxisPosition.TOP;
    private boolean gridLines = true;

    /** setPosition */
    public void a(XAxisPosition position) {
        this.position = position;
    }

    /** setDrawGridLines */
    public void a(boolean enabled) {
        gridLines = enabled;
    }
}
