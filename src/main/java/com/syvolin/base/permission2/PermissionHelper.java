/*
 * Requests Android runtime permissions for one Activity and routes each outcome back by request
 * code. requestPermissions stores the receiver and the PermissionCallback under the code and asks
 * only for permissions not yet held. It also registers this helper with PermissionDispatcher.
 * onPermissionsResult splits the results into granted and denied lists. When nothing was denied,
 * it reflectively runs the receiver's @OnPermissionDenied methods that carry that code, and it
 * then notifies the callback. Below Android M, or when everything is already held, the callback
 * hears of the grant at once. The Activity is held through a WeakReference, so a pending helper
 * does not keep it alive.
 */
package com.syvolin.base.permission2;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

import com.syvolin.base.permission.PermissionDispatcher;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.HashMap;

public class PermissionHelper implements PermissionDispatcher.PermissionCallback {
    public static final int REQUEST_CODE_101 = 101;
    public static final int REQUEST_CODE_102 = 102;
    public static final int REQUEST_CODE_103 = 103;
    public static final int REQUEST_CODE_104 = 104;
    public static final int REQUEST_CODE_105 = 105;
    public static final int REQUEST_CODE_106 = 106;
    public static final int REQUEST_CODE_107 = 107;
    public static final int REQUEST_CODE_108 = 108;
    public static final int REQUEST_CODE_109 = 109;
    public static final int REQUEST_CODE_110 = 110;
    private static final String TAG = "PermissionUtil";
    private WeakReference<Activity> activityRef;
    /**
     * Receivers keyed by request code; every request on M+ adds one and nothing here removes it,
     * so reusing a code replaces the earlier receiver.
     */
    private HashMap<Integer, Object> pendingTargets;
    /**
     * Callbacks keyed by request code; an entry is removed only when every permission was already
     * held, so a reused code overwrites the earlier callback.
     */
    private HashMap<Integer, PermissionCallback> pendingCallbacks = new HashMap<>();

    private PermissionHelper(Activity activity) {
        pendingTargets = new HashMap<>();
        activityRef = new WeakReference<>(activity);
    }


    /**
     * @param activity 宿主页面的实例
     * @return PermissionHelper
     */

    public static PermissionHelper of(Activity activity) {
        return new PermissionHelper(activity);
    }


    /**
     * Invokes the no-argument methods of target annotated with the given request code.
     *
     * @param target    权限请求后的回调目标对象
     * @param grantCode 权限请求的requestcode
     */
    private static void invokeAnnotatedMethod(Object target, int grantCode) {

        Class<?> targetClass = target.getClass();
        // Generated AndroidAnnotations subclasses, whose names end in "_", keep the annotated
        // methods on their superclass, so that class is scanned instead.
        if (isAndroidAnnotated(target)) {
            targetClass = target.getClass().getSuperclass();
        }

        // getDeclaredMethods returns only the methods declared on the scanned class itself, not
        // inherited ones.
        Method[] methods = targetClass.getDeclaredMethods();
        for (Method method : methods) {
            if (method.isAnnotationPresent(OnPermissionDenied.class)) {
                if (method.getAnnotation(OnPermissionDenied.class).requestCode() == grantCode) {
                    // A matching method that takes parameters aborts the whole scan with a
                    // RuntimeException instead of being skipped.
                    if (method.getParameterTypes().length > 0) {
                        throw new RuntimeException("Cannot execute non-void method " + method.getName());
                    }
                    try {
                        // setAccessible lets private handlers run; an exception from a handler is
                        // logged and the loop goes on to any other matching method.
                        if (!method.isAccessible()) method.setAccessible(true);
                        method.invoke(target);
                    } catch (IllegalAccessException e) {
                        Log.e(TAG, "runDefaultMethod:IllegalAccessException", e);
                    } catch (InvocationTargetException e) {
                        Log.e(TAG, "runDefaultMethod:InvocationTargetException", e);
                    }
                }
            }
        }
    }

    public static boolean isPermanentlyDenied(Activity activity, String permission) {
        // Returns true whenever no rationale would be shown, which also covers a permission that
        // has never been requested, so the result is meaningful only after a denial.
        return !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    /**
     * Works with any Context and needs no helper instance; it returns false at the first
     * permission that is not granted, and an empty list counts as granted.
     */
    public static boolean hasPermissions(Context context, String... perms) {
        // Always return true for SDK < M, let the system deal with the permissions
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        if (perms.length == 0)
            return true;

        for (String perm : perms) {
            if (PermissionChecker.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED)
                return false;
        }

        return true;
    }



    private static boolean isAndroidAnnotated(Object target) {
        // The cheap name check runs first; HasViews is then loaded by name, so the code runs
        // without that library and treats a missing class as not annotated.
        if (!target.getClass().getSimpleName().endsWith("_"))
            return false;
        try {
            Class<?> clazz = Class.forName("org.androidannotations.api.view.HasViews");
            return clazz.isInstance(target);
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    @Override
    public void onPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        // Example: permissions {CAMERA, RECORD_AUDIO} with results {GRANTED, DENIED} give gp =
        // [CAMERA] and dp = [RECORD_AUDIO], so the callback gets onDenied with [RECORD_AUDIO] and
        // no annotated method runs.
        ArrayList<String> gp = new ArrayList<>(permissions.length);
        ArrayList<String> dp = new ArrayList<>(permissions.length);
        for (int i = 0; i < permissions.length; i++) {
            String p = permissions[i];
            if (!(grantResults[i] == PackageManager.PERMISSION_GRANTED) || !checkPermissions(new String[]{}))
                dp.add(p);
            else gp.add(p);
        }
        // Needs at least one granted permission and none denied; an empty result array triggers
        // neither the annotated methods nor any callback.
        if (!gp.isEmpty() && dp.isEmpty()) {//所有权限都已经被允许了
            if (pendingTargets != null && pendingTargets.get(requestCode) != null)
                invokeAnnotatedMethod(pendingTargets.get(requestCode), requestCode);
        }
        if (pendingCallbacks != null && pendingCallbacks.get(requestCode) != null) {
            if (!gp.isEmpty() && dp.isEmpty()) {
                pendingCallbacks.get(requestCode).onGranted(requestCode);
            }
            if (!dp.isEmpty()) {
                pendingCallbacks.get(requestCode).onDenied(requestCode, dp);
            }
        }
    }

    /**
     * Requests the permissions that are not granted yet.
     *
     * @param receiver
     * @param requestCode
     * @param callback
     * @param perms
     */
    public void requestPermissions(Object receiver, final int requestCode, PermissionCallback callback, String... perms) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (callback != null)
                callback.onGranted(requestCode);
            return;
        }
        pendingTargets.put(requestCode, receiver);
        pendingCallbacks.put(requestCode, callback);
        List<String> rp = new ArrayList<>();//未被允许的权限

        for (String p : perms) {
            if (!checkPermissions(p))
                rp.add(p);
        }

        // Nothing is missing, so the callback fires synchronously and is then dropped; the
        // receiver's annotated methods are not invoked on this path.
        if (rp.isEmpty()) {//权限已经被允许
            if (callback != null) {
                callback.onGranted(requestCode);
                if (pendingCallbacks.get(requestCode) != null)
                    pendingCallbacks.remove(requestCode);//用完即销毁
            }
            return;
        }
        //let`s request
        PermissionDispatcher.getInstance().register(requestCode, this);
        if (activityRef == null || activityRef.get() == null)
            return;
        // Only the missing permissions are requested: asking for {CAMERA, STORAGE} while CAMERA is
        // held sends just STORAGE under the same code.
        ActivityCompat.requestPermissions(activityRef.get(), rp.toArray(new String[0]), requestCode);
    }

    /**
     * Checks that all the given permissions are granted.
     */
    public boolean checkPermissions(String... perms) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        if (perms.length == 0)
            return true;
        // Unlike hasPermissions, a collected Activity makes this return false for any non-empty
        // list.
        if (activityRef == null || activityRef.get() == null)
            return false;
        for (String p : perms) {
            if (PermissionChecker.checkSelfPermission(activityRef.get(), p) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;

    }


}
