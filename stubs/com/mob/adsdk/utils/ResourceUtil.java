// Stands for the MobAD ad SDK's resource lookup (com.mob.adsdk, an ad mediation SDK whose core is
// not in the tree and is not served): finds the SDK's resources by name in the app's package.
package com.mob.adsdk.utils;

import android.content.Context;

public class ResourceUtil {
    public static int getResId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayoutRes(Context context, String name) {
        return getResId(context, "layout", name);
    }
}
