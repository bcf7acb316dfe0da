/*
 * Caches the device id from SignatureUtils in a single lazily created instance, fetching it only
 * when the cache is unset.
 */
package com.aliyun.common.d;

import android.content.Context;

import com.aliyun.common.utils.SignatureUtils;

public class DeviceIdProvider {


    private static final String TAG = DeviceIdProvider.class.getName();

    private String deviceId;

    private static class InstanceHolder {
        private static DeviceIdProvider INSTANCE = new DeviceIdProvider();
    }

    private DeviceIdProvider() {

    }

    public static DeviceIdProvider getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public String getDeviceId(Context context) {
        // A null or empty cached value triggers a fresh lookup, so an empty result is asked for
        // again on the next call.
        if (deviceId == null || "".equals(deviceId)) {
            deviceId = SignatureUtils.getDeviceId(context);
        }
        return deviceId;
    }
}
