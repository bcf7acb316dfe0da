/*
 * Holds every input for one text render; the spacing, include-pad, break and fallback defaults
 * match BaseTextDrawable's constructor.
 */
package com.aliyun.svideosdk.editor.impl.textrender;

import android.graphics.Bitmap;
import android.text.Layout;

public class TextStyle {
    public Layout.Alignment alignment;
    public int backgroundColor = 0;
    public Bitmap backgroundBitmap;
    public int editBoxHeight;
    public int editBoxWidth;
    public int fillColor;
    public int paddingX = 0;
    public int paddingY = 0;
    public int maxLines = 0;
    /**
     * Divisor for the overlay pass's sizes; 1 renders the overlay at full size.
     */
    public float scale = 1;
    public int strokeColor;
    public CharSequence text;
    /**
     * Zero lets AutoSizeTextDrawable fit the size to layoutHeight.
     */
    public int textSize;
    public String fontPath;
    public int layoutHeight;
    public int layoutWidth;
    public String tag;
    /**
     * Empty means no overlay; replaceEmojiText fills it.
     */
    public CharSequence spacedText = "";

    public int breakStrategy = 1;
    public boolean useLineSpacingFromFallbacks = true;
    public float lineSpacingMultiplier = 1;
    public float lineSpacingExtra = 0;
    public boolean includePad = true;
}
