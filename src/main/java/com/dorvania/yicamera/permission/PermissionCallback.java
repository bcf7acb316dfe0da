package com.dorvania.yicamera.permission;

import java.util.List;

/**
 * <p>
 * 授权回调
 */
public interface PermissionCallback {

    /**
     * Called when every requested permission is held. It is also called right away when nothing
     * needed asking.
     */
    void onPermissionGranted(int requestCode);

    /**
     * 授权失败回调
     * @param permissions 未授权的权限列表
     */
    void onPermissionDenied(int requestCode, List<String> permissions);
}
