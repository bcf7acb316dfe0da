/*
 * Draws its text centered horizontally with a center-aligned StaticLayout that wraps at the view's
 * width, instead of the normal TextView drawing, because onDraw never calls super. The layout is
 * built on each size change and rebuilt during drawing when the text object or color stops
 * matching.
 */
package com.dorvania.yicamera.login.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class CenterTextView extends AppCompatTextView {

    private StaticLayout layout;
    private TextPaint paint;

    public CenterTextView(Context context, AttributeSet attrs) {
        super(context,attrs);
    }

    private void buildLayout() {
        paint = new TextPaint(Paint.ANTI_ALIAS_FLAG); // 抗锯齿
        paint.setTextSize(getTextSize());
        paint.setColor(getCurrentTextColor());

        layout = new StaticLayout(getText(), paint, getWidth(), Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The text check compares references, so setting a new CharSequence with equal content
        // still triggers a rebuild.
        if (layout.getText() != getText() || paint.getColor() != getCurrentTextColor()) {
            buildLayout();
        }
        layout.draw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        buildLayout();
    }

}
