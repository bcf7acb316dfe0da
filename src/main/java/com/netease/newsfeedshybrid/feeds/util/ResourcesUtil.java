/*
 * Thin wrappers that read drawables, colors and strings from a context's resources; the color and
 * string readers return a fixed default for a null context.
 */
package com.netease.newsfeedshybrid.feeds.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

public class ResourcesUtil {

    public static Drawable getDrawable(Context context, @DrawableRes int id){
       return context.getResources().getDrawable(id);
    }

    public static int getColor(Context context, @ColorRes int id) {
        if(null == context) {
            return 0;
        }
        return context.getResources().getColor(id);
    }

    public static String getHexColor(Context context, @ColorRes int id) {
        if(context == null) {
            return "0";
        }

        int color = context.getResources().getColor(id);
        // Drops the alpha byte so the result is always six hex digits: 0x80FF8800 becomes
        // "#FF8800". A null context gives "0" instead.
        color = color & 0x00FFFFFF;
        return String.format("#%06X", color);
    }

    public static String getString(Context context, @StringRes int id) {
        if(context == null) {
            return "";
        }

        return context.getResources().getString(id);
    }
}
