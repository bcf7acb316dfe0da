/*
 * Requests runtime permissions from one Activity and reports the outcome two ways: through a
 * PermissionListener, and through methods of a given object annotated with OnPermissionDenied
 * whose requestCode matches. requestPermissions stores both under the request code, asks only for
 * permissions not yet held, and registers this instance with PermissionDispatcher. The result must
 * then reach PermissionDispatcher.dispatchResult, which calls onPermissionsResult here. Below
 * Android M every permission counts as granted and no prompt is shown.
 */
package com.syvolin.base.permission;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.HashMap;

public class PermissionUtil implements PermissionDispatcher.PermissionCallback {
    private static final String TAG = "PermissionUtil";
    /**
     * Keyed by request code. Entries stay after a result, and a later request with the same code
     * overwrites them.
     */
    private HashMap<Integer, Object> objectCallbacks;
    private HashMap<Integer, PermissionListener> listeners;
    /**
     * Held weakly so this helper does not keep a finished Activity alive; once the Activity is
     * collected, checks report not granted.
     */
    private WeakReference<Activity> activityRef;

    /**
     * Ready-made codes. Any code works as long as each pending request uses a distinct one, since
     * the dispatcher keeps one callback per code.
     */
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
    public static final int REQUEST_CODE_111 = 111;
    public static final int REQUEST_CODE_112 = 112;

    private PermissionUtil(Activity activity) {
        this.objectCallbacks = new HashMap<>();
        this.listeners = new HashMap<>();
        this.activityRef = new WeakReference<>(activity);
    }

    /**
     * @param activity
     * @Description: init util
     **/
    public static PermissionUtil of(Activity activity) {
        // Each call makes an independent instance with empty maps; the instance that makes a
        // request is the one the dispatcher calls back.
        return new PermissionUtil(activity);
    }

    /**
     * @param o
     * @param id
     * @return void
     * @Description: execute default method which annotated @OnPermissionDenied
     **/
    private static void runDefaultMethod(Object o, int id) {
        Class<?> aClass = o.getClass();
        // AndroidAnnotations hosts are generated subclasses; scan the original class instead
        if (isAndroidAnnotatedHost(o)) {
            aClass = aClass.getSuperclass();
        }
        // Only methods declared on that one class are scanned, not inherited ones. Every matching
        // method runs, in whatever order reflection returns them.
        Method[] declaredMethods = aClass.getDeclaredMethods();
        for (Method method : declaredMethods) {
            if (method.isAnnotationPresent(OnPermissionDenied.class)) {
                OnPermissionDenied annotation = method.getAnnotation(OnPermissionDenied.class);
                if (annotation == null) {
                    continue;
                }
                if (annotation.requestCode() != id) {
                    continue;
                }

                // only parameterless methods
                int parameterLength = method.getParameterTypes().length;
                if (parameterLength > 0) {
                    // Thrown to the caller of onPermissionsResult, which stops any remaining
                    // methods from running.
                    throw new RuntimeException("Cannot execute non-void method " + method.getName());
                }
                try {
                    // set method accessible,if can not access
                    if (!method.isAccessible()) {
                        method.setAccessible(true);
                    }
                    // Exceptions thrown by the method itself are logged, not passed on.
                    method.invoke(o);
                } catch (IllegalAccessException e) {
                    Log.e(TAG, "runDefaultMethod:IllegalAccessException", e);
                } catch (InvocationTargetException e) {
                    Log.e(TAG, "runDefaultMethod:InvocationTargetException", e);
                }
            }
        }

    }

    public static boolean isPermissionPermanentlyDenied(Activity activity, String permission) {
        // True whenever the platform says no rationale is needed. That also holds for a permission
        // never requested, so the answer is meaningful only after a denial.
        return !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    /**
     * @param permissions
     * @return boolean
     * @Description: whether has permission
     **/
    public static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        if (permissions.length == 0) {
            return true;
        }
        boolean granted = true;
        for (String permission : permissions) {
            // PermissionChecker also counts a denied app op as not granted; the loop stops at the
            // first missing permission.
            if (PermissionChecker.checkSelfPermission(context, permission) != PermissionChecker.PERMISSION_GRANTED) {
                granted = false;
                break;
            }
        }
        return granted;
    }


    /**
     * @param o
     * @return boolean
     * @Description: isAndroidAnnotatedHost
     **/
    private static boolean isAndroidAnnotatedHost(Object o) {
        // Both conditions must hold: the class name ends with an underscore, and the object
        // implements HasViews.
        if (!o.getClass().getSimpleName().endsWith("_")) {
            return false;
        }

        boolean hasViews;
        try {
            // Looked up by name so the library is not needed at compile time; without it the
            // answer is false.
            Class<?> aClass = Class.forName("org.androidannotations.api.view.HasViews");
            hasViews = aClass.isInstance(o);
        } catch (ClassNotFoundException e) {
            hasViews = false;
        }
        return hasViews;
    }


    @Override
    public void onPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        ArrayList<String> hisPermissions = new ArrayList<>(permissions.length);
        ArrayList<String> nsPermissions = new ArrayList<>(permissions.length);

        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            // A permission not granted goes straight to the denied list; a granted one is checked
            // again against the Activity.
            if (grantResults[i] != PermissionChecker.PERMISSION_GRANTED) {
                nsPermissions.add(permission);
            } else {
                if (hasPermissionsInActivity(permission)) {
                    hisPermissions.add(permission);
                } else {
                    nsPermissions.add(permission);
                }
            }
        }
        // Annotated methods run only when every permission came back granted. An empty result,
        // which the platform delivers when the prompt is interrupted, fills neither list, so no
        // callback or annotated method runs.
        if (!hisPermissions.isEmpty() && nsPermissions.isEmpty()) {
            if (objectCallbacks != null && objectCallbacks.get(requestCode) != null) {
                Object notify = objectCallbacks.get(requestCode);
                runDefaultMethod(notify, requestCode);
            }
        }

        if (listeners != null && listeners.get(requestCode) != null) {
            if (!hisPermissions.isEmpty() && nsPermissions.isEmpty()) {
                // The two outcomes exclude each other: onPermissionGranted needs an empty denied
                // list, and any denial yields onPermissionDenied with the full denied list.
                listeners.get(requestCode).onPermissionGranted(requestCode);
            }
            if (!nsPermissions.isEmpty()) {
                listeners.get(requestCode).onPermissionDenied(requestCode, nsPermissions);
            }
        }

    }

    /***
     * @param executeObj  Annotated on the object
     * @param requestCode request code
     * @param listener    PermissionListener
     * @param permissions permissions
     * @return void
     * @Description: request permission
     **/
    public void requestPermissions(Object executeObj,
                                   int requestCode, final PermissionListener listener, String... permissions) {
        // Below M permissions are granted at install, so the listener is told at once and nothing
        // is stored.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (listener != null) {
                listener.onPermissionGranted(requestCode);
            }
            return;
        }

        // Stored before the check, so null values are stored too and later lookups skip them.
        this.objectCallbacks.put(requestCode, executeObj);
        this.listeners.put(requestCode, listener);

        List<String> nsPermissions = new ArrayList<>();
        for (String permission : permissions
        ) {
            if (!hasPermissionsInActivity(permission)) {
                nsPermissions.add(permission);
            }
        }

        // With nothing missing, the listener hears success at once. The annotated methods do not
        // run on this path, and there is no prompt and no dispatcher registration.
        if (nsPermissions.isEmpty()) {
            if (listener != null) {
                listener.onPermissionGranted(requestCode);
            }
            if (listeners.get(requestCode) != null) {
                listeners.remove(requestCode);
            }
            return;
        }

        // Registered before prompting so the result finds this instance. If the Activity is gone,
        // no prompt is shown, but the registration stays until a result with this code arrives.
        PermissionDispatcher.getInstance().register(requestCode, this);
        if (activityRef != null && activityRef.get() != null) {
            // Only the missing permissions are requested, so the result arrays cover those and not
            // the ones already held.
            ActivityCompat.requestPermissions(activityRef.get(), nsPermissions.toArray(new String[0]), requestCode);
        }
    }


    /**
     * @param permissions if has permissions
     * @return boolean
     * @Description: whether has permission
     **/
    public boolean hasPermissionsInActivity(String... permissions) {
        // Same rules as hasPermissions, but checked against the held Activity.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        if (permissions.length == 0) {
            return true;
        }

        // Once the Activity is collected, every non-empty check fails, and onPermissionsResult
        // then counts those permissions as denied.
        if (activityRef == null || activityRef.get() == null) {
            return false;
        }
        boolean granted = true;
        for (String permission : permissions) {
            if (PermissionChecker.checkSelfPermission(activityRef.get(), permission) != PermissionChecker.PERMISSION_GRANTED) {
                granted = false;
                break;
            }
        }

        return granted;
    }
}
