/*
 * Picks a font size for the text: a fixed textSize is used as given; otherwise the size is
 * bisected between 0 and layoutHeight until the wrapped layout's height matches.
 */
package com.aliyun.svideosdk.editor.impl.textrender;

import android.text.StaticLayout;

public class AutoSizeTextDrawable extends BaseTextDrawable{
    /**
     * 这里通过计算StaticLayout来计算合适的字体大小
     *
     * The computation binary-searches the font size so that StaticLayout's height
     * fits the layout height.
     */
    @Override
    protected StaticLayout buildLayout() {
        int maxHeight = layoutHeight;

        float begin = 0;
        float end = maxHeight;
        float middle = (begin + end) / 2;

        StaticLayout layout;

        // A positive textSize skips the search entirely.
        if (textSize > 0) {
            return buildLayoutAt(textSize);
        }

        while (true) {
            layout = buildLayoutAt(middle);

            if (middle == begin) {
                break;
            }

            // When the float midpoint rounds up to end, the next pass builds at begin and exits at
            // the check above.
            if (middle == end) {
                middle = begin;
                continue;
            }
            int height = layout.getHeight();

            // Example: layoutHeight 100 first tries size 50; if the layout is too short, begin
            // becomes 50 and 75 is tried next.
            if (height < maxHeight) {
                begin = middle;
            } else if(height > maxHeight) {
                end = middle;
            } else {
                break;
            }

            middle = (begin + end) / 2;
        }

        return layout;
    }
}
