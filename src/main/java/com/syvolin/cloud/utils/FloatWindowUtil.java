/*
 * Reports whether this app may draw overlay windows. On API 19 and above it asks
 * AppOpsManager.checkOp, called through reflection, about op 24 for the calling uid and this app's
 * package, and counts only MODE_ALLOWED as granted. Below API 19 it tests one bit of the
 * application info flags. Reflection, cast or package lookup failures all end as false.
 */
package com.syvolin.cloud.utils;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Build;
import android.util.Log;

import java.lang.reflect.Method;

public class FloatWindowUtil {

    private static final String TAG = "FloatWindowUtil";

    /**
     * Finds a method declared on the manager's runtime class with the signature (int, int, String)
     * and invokes it with op, uid and package name.
     */
    public static Object invokeAppOpsMethod(AppOpsManager appOpsMgr, String methodName, int op, int uid, String packageName) {
        Class cls =  appOpsMgr.getClass();
        try {
            Class<?>[] argClasses = new Class[]{int.class, int.class, String.class};
            Object[] argments = new Object[]{op, uid, packageName};
            Method method = cls.getDeclaredMethod(methodName, argClasses);
            return method.invoke(appOpsMgr, argments);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The -1 is boxed as an Integer, so the caller's cast still works and -1 never equals
        // MODE_ALLOWED (0), giving false.
        return -1;
    }

    public static boolean checkFloatWindowPermission(Context context) {
        // 0x8000000 equals 134217728, so the old-API branch is true exactly when that single flag
        // bit is set.
        return  Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ?
                checkOpPermission(context, 24 /* AppOpsManager.OP_SYSTEM_ALERT_WINDOW*/) :  (context.getApplicationInfo().flags & 0x8000000) == 134217728;

    }

    protected static  boolean checkOpPermission(Context context, int type){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            AppOpsManager mAppOpsMgr = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            boolean  isOpen;
            try {
                // Outside an incoming binder transaction, Binder.getCallingUid returns this
                // process's own uid.
                Object checkOpReturn = invokeAppOpsMethod(mAppOpsMgr,"checkOp", type, Binder.getCallingUid(), getAppPackageName(context));
                // If the reflected call returns something other than an Integer, the
                // ClassCastException is caught below and the result is false.
                int result = ((Integer) checkOpReturn).intValue();
                isOpen = result == AppOpsManager.MODE_ALLOWED;
                return isOpen;
            } catch (Exception e) {
                Log.e(TAG, e.toString());
                return false;
            }
        } else {
            Log.e(TAG, "Below API 19 cannot invoke!");
            return false;
        }
    }
    /**
     * Looks the name up through PackageManager, which returns the same package name. A
     * NameNotFoundException here is caught in checkOpPermission and becomes false.
     */
    public static String getAppPackageName(Context context) throws PackageManager.NameNotFoundException {
        PackageManager pm=context.getPackageManager();
        String mPkgName=context.getPackageName();
        String mAppName =pm.getPackageInfo(mPkgName, 0).packageName;
        return mAppName;
    }
}
