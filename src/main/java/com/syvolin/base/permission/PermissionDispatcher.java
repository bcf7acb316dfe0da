/*
 * Process-wide registry that forwards a permission result to the callback registered under its
 * request code. register replaces any earlier callback for the same code. dispatchResult calls the
 * callback once and then removes it, so each request needs a fresh registration; codes with no
 * callback are ignored.
 */
package com.syvolin.base.permission;

import java.util.HashMap;
import java.util.Map;

public final class PermissionDispatcher {
    private static PermissionDispatcher instance;
    private Map<Integer, PermissionCallback> callbacks = new HashMap<>();

    public static PermissionDispatcher getInstance() {
        if (instance == null) {
            synchronized (PermissionDispatcher.class) {
                if (instance == null) {
                    instance = new PermissionDispatcher();
                }
            }
        }
        return instance;
    }

    public void register(int requestCode, PermissionCallback callback) {
        callbacks.put(requestCode, callback);
    }

    public void dispatchResult(int requestCode, String[] permissions, int[] grantResults) {
        if (callbacks != null && callbacks.get(requestCode) != null) {
            callbacks.get(requestCode).onPermissionsResult(requestCode, permissions, grantResults);
            // Because the callback is removed after the call, a repeated result for the same code
            // is dropped.
            callbacks.remove(requestCode);
        }
    }

    public interface PermissionCallback {
        /***
         * @Description: request permission result callback
         * @param requestCode request code
         * @param permissions permissions
         * @param grantResults grantResults
         * @return void
         **/
        void onPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }
}
