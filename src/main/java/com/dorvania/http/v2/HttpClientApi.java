/*
 * Defines the device operations that both server backends implement, so callers obtain one through
 * HttpClientFactory and use it without knowing which server answers; every outcome comes back
 * through an HttpClientCallback.
 */
package com.dorvania.http.v2;

import com.dorvania.bean.DeviceInfo;

import java.util.List;

/**
 * Interface for HttpClient
 */
public interface HttpClientApi {

    void getDeviceList(String userId, HttpClientCallback<List<DeviceInfo>> callback);

    void bindDevice(String userId, String deviceUid, String deviceName, String deviceLocation, String key, HttpClientCallback<DeviceInfo> callback);

    void unbindDevice(String userId, String uid, HttpClientCallback<Void> callback);

    void checkDevice(String ssid, String bssid, String userid, String did, HttpClientCallback<Boolean> callback);

    void getDevicePassword(String uid, HttpClientCallback<String> callback);

    void updateDevice(String userid, DeviceInfo device, HttpClientCallback<Boolean> callback);

}
