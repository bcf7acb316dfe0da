package com.syvolin.base.permission;

import java.util.List;

/**
 * Receives the outcome of PermissionUtil.requestPermissions; on any denial only onPermissionDenied
 * is called.
 */
public interface PermissionListener {

    /**
     * grant permission callback
     *
     * @param requestCode request code
     */
    void onPermissionGranted(int requestCode);

    /**
     * deny permission callback
     *
     * @param requestCode        request code
     * @param deniedPermissions  deniedPermissions
     */
    void onPermissionDenied(int requestCode, List<String> deniedPermissions);
}
