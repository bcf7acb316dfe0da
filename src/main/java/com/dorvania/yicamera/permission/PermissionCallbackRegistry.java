/*
 * Keeps one process-wide map from permission request code to result listener. dispatchResult hands
 * the permission and grant arrays to the listener for that code and then removes it, so each
 * registration fires at most once. Registering a code again replaces the earlier listener, and
 * results for unregistered codes are dropped. getInstance creates the single registry lazily, with
 * a lock around its creation.
 */
package com.dorvania.yicamera.permission;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * 结果回调统一管理
 */

public final class PermissionCallbackRegistry {

    private Map<Integer, PermissionResultListener> callbacks = new HashMap<>();

    public void registerCallback(int requestCode, PermissionResultListener listener) {
        callbacks.put(requestCode, listener);
    }

    public void dispatchResult(int requestCode, String[] permissions, int[] grantResults) {
        if (callbacks == null) return;

        if (callbacks.get(requestCode) != null) {
            callbacks.get(requestCode).onPermissionsResult(requestCode, permissions, grantResults);
            callbacks.remove(requestCode);
        }
    }

    public interface PermissionResultListener {
        void onPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }

    private static PermissionCallbackRegistry instance;

    public static PermissionCallbackRegistry getInstance() {
        if (instance == null) {
            synchronized (PermissionCallbackRegistry.class) {
                if (instance == null) instance = new PermissionCallbackRegistry();
            }
        }
        return instance;
    }

}
