/*
 * Holds an Android Paint that callers can read or replace, with setters for stroke width and
 * alpha.
 */
package com.aliyun.svideosdk.editor;

import android.graphics.Paint;

public interface PaintHolder {

    Paint getPaint();

    void setStrokeWidth(float textSize);

    /**
     * 设置Alpha
     *
     * @param alpha
     */
    void setAlpha(int alpha);

    /**
     * setPaint
     *
     * @param paint
     */
    void setPaint(Paint paint);
}
