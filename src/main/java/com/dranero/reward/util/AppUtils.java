/*
 * Keeps a weak pointer to the front activity for code that has none of its own, and reads the
 * package name and display label from a context.
 */
package com.dranero.reward.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.lang.ref.WeakReference;

public class AppUtils {
    /** The activity in front, kept by the SDK's lifecycle callbacks; weak so it can be freed. */
    private static WeakReference<Activity> currentActivity;

    public static void setCurrentActivity(Activity activity) {
        // null clears the pointer; getCurrentActivity returns null both then and once the activity
        // has been collected.
        currentActivity = activity == null ? null : new WeakReference<>(activity);
    }

    public static Activity getCurrentActivity() {
        return currentActivity == null ? null : currentActivity.get();
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getAppName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        return String.valueOf(context.getPackageManager().getApplicationLabel(info));
    }
}
