/*
 * Resolves a colour resource through the activity and applies it to the activity window's status
 * bar; the id must name a colour.
 */
package com.netease.newsfeedshybrid.feeds.util;

import android.app.Activity;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

/**
 * Colours the window's status bar.
 */
public class StatusBarUtil {

    public static void setStatusBarColor(Activity activity, @ColorRes int colorResID) {
        activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, colorResID));
    }
}
