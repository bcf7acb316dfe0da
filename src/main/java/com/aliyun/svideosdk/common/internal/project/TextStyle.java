/*
 * Plain text-styling values whose integer alignment maps to an Android Layout.Alignment.
 */
package com.aliyun.svideosdk.common.internal.project;

import android.text.Layout;

public class TextStyle {

    public static final int ALIGNMENT_START = 0;
    public static final int ALIGNMENT_CENTER = 1;
    public static final int ALIGNMENT_END = 2;

    public int color;
    public int shadowColor;
    public int strokeColor;
    public long durationMillis = -1;

    public String fontFamily;
    public int fontSize;
    public boolean bold;

    public int alignment;
    public int maxLines;
    public float lineSpacing;

    /**
     * Any value other than 0 or 2 falls through to centre, so the default alignment of 0 gives
     * ALIGN_NORMAL while 5 gives ALIGN_CENTER.
     */
    public Layout.Alignment getLayoutAlignment() {
        switch (alignment) {
            case ALIGNMENT_START:
                return Layout.Alignment.ALIGN_NORMAL;
            case ALIGNMENT_END:
                return Layout.Alignment.ALIGN_OPPOSITE;
            case ALIGNMENT_CENTER:
            default:
                return Layout.Alignment.ALIGN_CENTER;
        }
    }
}
