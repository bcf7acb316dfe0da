/*
 * Stand-in for the Aliyun conan log/crash/event SDK (not served), under the shrunk names its
 * callers use. No log or event upload is had here.
 */
package com.alivc.conan.log;

import com.alivc.conan.AlivcConanBusinessType;

/** A log's configuration. */
public class a_2 {
    AlivcConanBusinessType businessType;
    AlivcLogUploadStrategy uploadStrategy;

    public void a(AlivcConanBusinessType type) {
        businessType = type;
    }

    public void a(AlivcLogUploadStrategy strategy) {
        uploadStrategy = strategy;
    }
}
