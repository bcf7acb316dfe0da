/*
 * Small package and platform helpers: they read this app's own version name and version code from
 * PackageManager, start the gallery service and check the platform version. A failed package
 * lookup yields an empty string instead of an exception.
 */
package com.dorvania.yicamera.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.dorvania.yicamera.service.AntsGalleryManagerService;
import com.syvolin.log.AntsLog;

public class PackageUtil {

    public static String getVersionName(Context context) {
        String name = "";
        PackageManager manager = context.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            name = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return name;
    }

    public static String getVersionCode(Context context) {
        String code = "";
        PackageManager manager = context.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            // versionCode is an int, so it is turned into a decimal string; if the lookup fails,
            // the result stays empty.
            code = info.versionCode + "";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return code;
    }

    public static void startService(Context context) {
        Intent intent = new Intent(context, AntsGalleryManagerService.class);

        // Any exception from startService, such as the platform refusing the start, is logged and
        // dropped so the caller carries on.
        try {
            context.startService(intent);
        } catch (Exception e) {
            AntsLog.e("TAG","start gallery servic error "+e.toString());
        }
    }

    public static boolean isEnabled() {
        return true;
    }

    public static boolean isAndroid10OrLater() {
        // Q is API level 29, so this is true on Android 10 and later.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }
}
