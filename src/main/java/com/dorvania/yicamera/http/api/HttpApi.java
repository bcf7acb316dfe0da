/*
 * Declares the server operations the app performs on cameras, alerts, sharing, accounts and push
 * registration, whichever backend serves them. HttpClientFactory.getClient returns an
 * implementation: YiHttpClientApiImpl, MiHttpClientApiImpl, or UnavailableHttpApi before init or
 * after reset. Apart from getAlerts, every method returns void and delivers its outcome to a
 * ResultCallback, either as a code with a Bundle or as a code with typed data. An implementation
 * may call the callback before the request method returns, as UnavailableHttpApi does, so callers
 * need their state ready before calling.
 */
package com.dorvania.yicamera.http.api;

import com.dorvania.yicamera.alert.Alert;
import com.dorvania.yicamera.bean.AlertSwitchInfo;
import com.dorvania.yicamera.bean.CheckResult;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.bean.DeviceItem;
import com.dorvania.yicamera.bean.HelpGroup;
import com.dorvania.yicamera.bean.ItemInfo;
import com.dorvania.yicamera.bean.VideoBackupInfo;
import com.dorvania.yicamera.bean.DeviceUpdateInfo;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

public interface HttpApi {
    /**
     * Only method that returns its result directly, as an RxJava Observable, instead of through a
     * callback; the unavailable client returns null here.
     */
    Observable<List<Alert>> getAlerts(String deviceId, long startTime, long endTime, int size);

    void fetchAlerts(String deviceId, long startTime, long endTime, int size, ResultCallback<List<Alert>> resultCallback);

    void fetchAlertSummary(String deviceId, long startTime, long endTime, int size, ResultCallback<List<Alert>> resultCallback);

    void deleteAlerts(String token, List<Alert> list, ResultCallback<Boolean> callback);

    void updateVideoBackup(String deviceId, VideoBackupInfo info, ResultCallback<Boolean> callback);

    void updateDevice(String deviceId, DeviceInfo info, ResultCallback<Boolean> callback);

    void shareDevice(String token, String deviceUid, String newName, String oldName, ResultCallback<Boolean> callback);

    /**
     * ResultCallback<Void> carries no data, so success or failure is read only from the code or
     * the Bundle overload; setAlertSwitch and resetDevice work the same way.
     */
    void deleteDevice(String deviceId, String password, ResultCallback<Void> callback);

    void addDevice(String deviceId, String targetEmail, String token, String userId, String shareType, ResultCallback<Boolean> callback);

    void setAlertSwitch(String token, String deviceId, AlertSwitchInfo info, boolean isOnOff, ResultCallback<Void> callback);

    void resetDevice(String deviceId, String password, String model, String oldName, String newName, String userId, ResultCallback<Void> callback);

    /**
     * Raw ResultCallback: its data overload takes Object, so callers must cast what arrives;
     * getFirmwareVersion, registerAccount, reportUsage, reportEvent and sendFeedback are declared
     * the same way.
     */
    void cancelShare(String token, String sharePassword, ResultCallback callback);

    void unshareDevice(String userId, String targetUid, String token, ResultCallback<Boolean> callback);

    void getDeviceList(String token, String model, String oldName, ResultCallback<List<DeviceInfo>> callback);

    /**
     * The unavailable client never calls back for this method or getDeviceSettingsMap, so a caller
     * waiting on either gets no reply before init.
     */
    void getDeviceStatus(String uidList, String token, String uid, ResultCallback<DeviceItem> callback);

    void getDeviceDetail(String deviceId, String macAddress, String deviceVersion, String modelName, String oldName, String userId, ResultCallback<DeviceInfo> callback);

    void getDeviceOwner(String deviceId, String token, ResultCallback<String> callback);

    void getDeviceSecret(String uid, String model, String oldName, ResultCallback<String> callback);

    void queryBindKey(String parseData, String preKey, ResultCallback<String> callback);

    void getDeviceSettingsMap(String json, String serverType, ResultCallback<Map<String, ItemInfo>> callback);

    void getDeviceName(String camUid, ResultCallback<String> callback);

    void getAlertSwitch(String deviceId, String res, ResultCallback<AlertSwitchInfo> callback);

    void getVideoBackup(String deviceId, ResultCallback<VideoBackupInfo> callback);

    void checkDeviceUpdate(String uid, String model, String version, String appCountry, String appLang, String robotInfo, String userId, ResultCallback<DeviceUpdateInfo> callback);

    void checkDeviceBound(String usedDevice, String uid, String deviceElements, ResultCallback<Boolean> callback);

    /**
     * getRegionInfo, getServerInfo and getServerConfig share one signature, an int type and a
     * region String, and all yield a HelpGroup.
     */
    void getRegionInfo(int type, String region, ResultCallback<HelpGroup> callback);

    void getServerInfo(int type, String region, ResultCallback<HelpGroup> callback);

    void getServerConfig(int type, String region, ResultCallback<HelpGroup> callback);

    void getFirmwareVersion(String code, String version, ResultCallback callback);

    void getShareCode(String token, String version, String type, ResultCallback<String> callback);

    void registerAccount(String userId, String sign, String sTime, String phone, String email, String code, String country, String language, String type, String deadline, ResultCallback callback);

    /**
     * Unlike most methods it takes no token or id, only a flag and an int type.
     */
    void getVerifyCode(boolean isRegister, int type, ResultCallback<String> callback);

    void bindByScan(String token, ResultCallback<String> callback);

    void getBindKey(String userId, ResultCallback<String> callback);

    void changePassword(String token, String loginUserId, String loginToken, String password, ResultCallback<Boolean> callback);

    void reportUsage(String token, String content, ResultCallback callback);

    void reportEvent(String token, String content, ResultCallback callback);

    void sendFeedback(String id, String content, String type, ResultCallback callback);

    void checkBindKey(String phone, ResultCallback<CheckResult> callback);

    void checkDidBindKey(String token, ResultCallback<CheckResult> callback);

    /**
     * unregisterPush and reportPushInfo pass all push details as Strings, including status, and
     * report a Boolean outcome.
     */
    void unregisterPush(String channel, String pushAccount, String appVersion, ResultCallback<Boolean> callback);

    void reportPushInfo(String channel, String registerId, String pushAccount, String appVersion, String status, ResultCallback<Boolean> callback);
}
