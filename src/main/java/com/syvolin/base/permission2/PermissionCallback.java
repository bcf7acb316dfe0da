/*
 * Callback that is told, per request code, either that permissions were granted or which ones were
 * denied.
 */
package com.syvolin.base.permission2;

import java.util.List;

public interface PermissionCallback {

    void onGranted(int requestCode);

    void onDenied(int requestCode, List<String> permissons);
}
