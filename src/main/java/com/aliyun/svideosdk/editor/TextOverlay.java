/*
 * Read-only view of a text overlay: the text and its styling (colors, stroke, bold, italic,
 * alignment, shadow, background, padding, line spacing, max lines, font path), its bitmap, image
 * and view forms, and placement as x, y, width, height, rotation, alpha and z order. It has only
 * getters, so mutability is left to implementations.
 */
package com.aliyun.svideosdk.editor;

import android.graphics.Bitmap;
import android.text.Layout;
import android.view.View;

public interface TextOverlay {

    String getText();

    int getColor();

    int getStrokeColor();

    int getStrokeWidth();

    boolean isBold();

    boolean isItalic();

    Layout.Alignment getAlignment();

    boolean isShadowEnabled();

    int getShadowColor();

    int getShadowRadius();

    int getBackgroundColor();

    int getPaddingLeft();

    int getPaddingTop();

    float getLineSpacing();

    int getMaxLines();

    /**
     * 获取 FontPath
     * @return
     */
    String getFontPath();

    Bitmap getBitmap();

    int getZOrder();

    /**
     * 获取 View
     * @return
     */
    View getOverlayView();

    /**
     * 获取图片
     * @return
     */
    Bitmap getImage();

    View getView();

    int getX();

    int getY();

    int getWidth();

    int getHeight();

    int getRotation();

    float getAlpha();

}
