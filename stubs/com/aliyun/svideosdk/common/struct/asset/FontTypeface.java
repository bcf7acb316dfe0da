/*
 * Stand-in for the Aliyun short-video SDK (not served): what the tree's text renderer
 * (editor/impl/textrender) uses.
 */
package com.aliyun.svideosdk.common.struct.asset;

import android.graphics.Typeface;

/** A font: its typeface, and whether bold is drawn by the renderer. Default: the plain font. */
public class FontTypeface {
    public final Typeface typeface;
    public final boolean fakeBold;

    public FontTypeface() {
        this(Typeface.DEFAULT);
    }

    public FontTypeface(Typeface typeface) {
        this.typeface = typeface;
        this.fakeBold = false;
    }
}
