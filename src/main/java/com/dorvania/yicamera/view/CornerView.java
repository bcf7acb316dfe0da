/*
 * A LinearLayout that clips its own drawing, children included, to a rounded rectangle the size of
 * the view. onLayout keeps the rectangle matched to the view's bounds. draw composites everything
 * onto a white rounded shape through an SRC_IN layer, so the radius decides the corner shape. The
 * radius is 3 dp at construction, or whatever setCorner gives later.
 */
package com.dorvania.yicamera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;

public class CornerView extends LinearLayout {
    /**
     * 圆角矩形
     */
    private final RectF rect = new RectF();
    /**
     * 圆角矩形半径
     */
    private float cornerRadius = 3f;
    /**
     * 遮罩画笔（SRC_IN）
     */
    private final Paint maskPaint = new Paint();
    private final Paint backgroundPaint = new Paint();

    public CornerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }


    private void initPaints() {
        // Without this, a ViewGroup with no background is drawn through dispatchDraw only, which
        // bypasses the overridden draw and its mask.
        setWillNotDraw(false);
        maskPaint.setAntiAlias(true);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(Color.WHITE);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Converts the default from dp to pixels; for example, at density 2.0 the radius becomes 6
        // px.
        cornerRadius = cornerRadius * metrics.density;
    }

    @Override
    public void draw(Canvas canvas) {
        // First layer: the white rounded shape. Second layer: children composited with SRC_IN, so
        // only pixels inside that shape remain. Both layers are restored after the children are
        // drawn.
        canvas.saveLayer(rect, backgroundPaint, Canvas.ALL_SAVE_FLAG);
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, backgroundPaint);
        canvas.saveLayer(rect, maskPaint, Canvas.ALL_SAVE_FLAG);
        super.draw(canvas);
        canvas.restore();
        canvas.restore();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int width = getWidth();
        int height = getHeight();
        // Uses local coordinates from 0, because the canvas passed to draw is already translated
        // to this view. Before the first layout, the rect is empty.
        rect.set(0, 0, width, height);
    }

    /**
     * Unlike the default, this value is taken as pixels with no density scaling. For example,
     * setCorner(3) on a density-3 screen gives 3 px, not 9.
     */
    public void setCorner(float radio) {
        cornerRadius = radio;
        postInvalidate();
    }
}
