/*
 * Declares the asynchronous device, bind-key, alert and pincode operations. Results arrive only
 * through HttpClientCallback, and AntsHttpClientApiImpl implements each of them.
 */
package com.dorvania.yicamera.http.v2;

import com.dorvania.yicamera.bean.AlertInfo;
import com.dorvania.yicamera.bean.AlertSwitchInfo;
import com.dorvania.yicamera.bean.DeviceInfo;

import java.util.List;

import org.json.JSONObject;

public interface HttpClientApi {

    void getDeviceList(String ssid, String bssid, String userid, HttpClientCallback<List<DeviceInfo>> callback);

    void bindDevice(String userid, String uid, String ssid, String deviceName, String deviceLocation, String password, HttpClientCallback<DeviceInfo> callback);

    void unbindDevice(String userid, String uid, HttpClientCallback<Void> callback);

    void checkDevice(String ssid, String bssid, String userid, String uid, HttpClientCallback<Boolean> callback);

    void getDevicePassword(String uid, String pincode, HttpClientCallback<String> callback);

    void updateDevice(String userid, DeviceInfo device, final HttpClientCallback<Boolean> callback);

    void getBindKey(String userid, HttpClientCallback<String> callback);

    void checkBindKey(String bindKey, HttpClientCallback<JSONObject> callback);

    void getAlertList(String userid, long from, long to, int limit, HttpClientCallback<List<AlertInfo>> callback);

    /**
     * The implementation sends only each alert's mDid and mTime, in batches, and fails at once on
     * a null or empty list.
     */
    void deleteAlertList(String userid, List<AlertInfo> alertList, HttpClientCallback<Boolean> callback);

    void getAlertSwitch(String uid, String userid, HttpClientCallback<AlertSwitchInfo> callback);

    /**
     * The implementation may add 24 to alertSwitch.mEnd, which changes the caller's object.
     */
    void setAlertSwitch(String uid, String userid, AlertSwitchInfo alertSwitch, final HttpClientCallback<Void> callback);

    /**
     * The implementation hashes the pincode before sending it, and true means the server reported
     * a match.
     */
    void checkPincode(String userid, String deviceUid, String pincode, HttpClientCallback<Boolean> callback);

    void setPincode(String userid, String deviceUid, String pincode, String oldPincode, HttpClientCallback<Boolean> callback);
}
