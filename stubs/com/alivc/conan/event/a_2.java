/*
 * Stand-in for the Aliyun conan log/crash/event SDK (not served), under the shrunk names its
 * callers use. No log or event upload is had here.
 */
package com.alivc.conan.event;

import com.alivc.conan.AlivcConanBusinessType;

/** An event reporter's configuration. */
public class a_2 {
    String appName;
    AlivcConanBusinessType businessType;
    boolean upload;

    public void a(String appName) {
        this.appName = appName;
    }

    public void a(AlivcConanBusinessType type) {
        businessType = type;
    }

    public void a(boolean upload) {
        this.upload = upload;
    }
}
