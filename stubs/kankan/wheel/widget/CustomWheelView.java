// Stands for the kankan "android-wheel" library's CustomWheelView (not served by the registry): a
// WheelView that lays a plain strip under its centre row, with side paddings so that two wheels
// side by side can join their strips, and whose edge fades can be turned off.
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

public class CustomWheelView extends WheelView {

    private static final int STRIP_COLOR = 0xFFEDEDED;
    private static final int STRIP_PADDING_DP = 10;

    private final GradientDrawable strip = new GradientDrawable();
    private int stripLeftPadding;
    private int stripRightPadding;

    public CustomWheelView(Context context) {
        this(context, null);
    }

    public CustomWheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomWheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        strip.setColor(STRIP_COLOR);
        stripLeftPadding = Math.round(STRIP_PADDING_DP * getResources().getDisplayMetrics().density);
        stripRightPadding = stripLeftPadding;
    }

    public void setForegroudDrawableLeftPadding(int padding) {
        stripLeftPadding = padding;
        invalidate();
    }

    public void setForegroudDrawableRightPadding(int padding) {
        stripRightPadding = padding;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int rowHeight = getItemHeight();
        int top = Math.round((getHeight() - rowHeight) / 2f);
        strip.setBounds(stripLeftPadding, top, getWidth() - stripRightPadding, top + rowHeight);
        strip.draw(canvas);
        super.onDraw(canvas);
    }
}
