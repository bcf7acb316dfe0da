/*
 * HttpClientFactory installs this class for both clients at class load and on reset, and as the Mi
 * client in Yi-only mode, so requests made before init get an error code. Every method ignores all
 * arguments other than the callback. The failing methods call onResult(-10002, null) on the
 * caller's thread, so the callback runs synchronously inside the request call. A null callback
 * therefore throws NullPointerException there. Methods that stay silent are noted below.
 */
package com.dorvania.yicamera.http.api;

import android.os.Bundle;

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

/**
 * Stand-in client used while no server is configured; most calls report error -10002 at once.
 */
public class UnavailableHttpApi implements HttpApi {
    /**
     * Returns null, not an Observable; only the callback methods report -10002.
     */
    @Override
    public Observable<List<Alert>> getAlerts(String accessToken, long startTime, long endTime, int size) {
        return null;
    }

    /**
     * The (Bundle) cast selects onResult(int, Bundle); a bare null would match both overloads for
     * a parameterized callback such as this one and fail to compile as ambiguous.
     */
    @Override
    public void fetchAlerts(String deviceId, long startTime, long endTime, int size, final ResultCallback<List<Alert>> callback) {
        callback.onResult(-10002, (Bundle) null);
    }

    @Override
    public void fetchAlertSummary(String deviceId, long startTime, long endTime, int size, final ResultCallback<List<Alert>> callback) {
        callback.onResult(-10002, (Bundle) null);
    }

    @Override
    public void deleteAlerts(String deviceId, List<Alert> deletedAlarmList, final ResultCallback<Boolean> callback) {
        callback.onResult(-10002, (Bundle) null);
    }

    @Override
    public void updateVideoBackup(String deviceId, VideoBackupInfo location, final ResultCallback<Boolean> callback) {
        callback.onResult(-10002, (Bundle) null);
    }

    @Override
    public void updateDevice(String deviceId, DeviceInfo info, final ResultCallback<Boolean> callback) {
        callback.onResult(-10002, (Bundle) null);
    }

    @Override
    public void shareDevice(String deviceId, String newRole, String oldRole, String role, final ResultCallback<Boolean> callback) {
        callback.onResult(-10002, (Bundle) null);
    }

    @Override
    public void deleteDevice(String deviceId, String ownerEmail, final ResultCallback<Void> callback) {
        callback.onResult(-10002, (Bundle) null);
    }

    @Override
    public void addDevice(String deviceId, String targetEmail, String new_owner, String userId, String shareType, final ResultCallback<Boolean> callback) {
        callback.onResult(-10002, (Bundle) null);
    }

    /**
     * Neither faceEnable nor the AlertSwitchInfo is read, so switching alerts on or off has no
     * effect while this client is installed.
     */
    @Override
    public void setAlertSwitch(String deviceId, String isOnly, AlertSwitchInfo alertSwitchInfo, boolean faceEnable, final ResultCallback<Void> callback) {
        callback.onResult(-10002, (Bundle) null);
    }

    @Override
    public void resetDevice(String deviceId, String newOwnerId, String targetDeviceId, String finalOwnerId, String targetUserId, String token, final ResultCallback<Void> callback) {
        callback.onResult(-10002, (Bundle) null);
    }

    @Override
    public void cancelShare(String deviceId, String isOnly, final ResultCallback callback) {
        callback.onResult(-10002, (Bundle) null);
    }

    @Override
    public void unshareDevice(String deviceId, String targetUserId, String targetEmail, final ResultCallback<Boolean> callback) {
        callback.onResult(-10002, (Bundle) null);
    }

    /**
     * No device list is produced; callers see only the -10002 code through the Bundle overload.
     */
    @Override
    public void getDeviceList(String deviceId, String newOwnerId, String targetDeviceId, final ResultCallback<List<DeviceInfo>> callback) {
        callback.onResult(-10002, (Bundle) null);
    }

    /**
     * Empty body: the callback is never invoked, so a caller waiting on it gets no result at all,
     * not even -10002.
     */
    @Override
    public void getDeviceStatus(String query, String targetDeviceId, String accessToken, final ResultCallback<DeviceItem> callback) {

    }

    @Override
    public void getDeviceDetail(String deviceId, String authInfo, String deviceType, String userId, String isVerify, String token, final ResultCallback<DeviceInfo> callback) {
        callback.onResult(-10002, (Bundle) null);
    }

    @Override
    public void getDeviceOwner(String camUid, String deviceId, final ResultCallback<String> callback) {
        callback.onResult(-10002, (Bundle) null);
    }

    @Override
    public void getDeviceSecret(String weiXinAccessToken, String userId, String userToken, final ResultCallback<String> callback) {
        callback.onResult(-10002, (Bundle) null);
    }

    @Override
    public void queryBindKey(String deviceId, String userId, final ResultCallback<String> callback) {
        callback.onResult(-10002, (Bundle) null);
    }

    /**
     * Also empty, like getDeviceStatus; no callback is made.
     */
    @Override
    public void getDeviceSettingsMap(String deviceId, String userId, final ResultCallback<Map<String, ItemInfo>> callback) {

    }

    @Override
    public void getDeviceName(String deviceId, final ResultCallback<String> callback) {
        callback.onResult(-10002, (Bundle) null);
    }

    @Override
    public void getAlertSwitch(String idType, String res, final ResultCallback<AlertSwitchInfo> callback) {
        callback.onResult(-10002, (Bundle) null);
    }

    @Override
    public void getVideoBackup(String deviceId, final ResultCallback<VideoBackupInfo> callback) {
        callback.onResult(-10002, (Bundle) null);
    }

    /**
     * All seven String arguments are ignored; only the callback is used.
     */
    @Override
    public void checkDeviceUpdate(String seq, String deviceName, String isVerify, String curVersion, String subDeviceId, String subVerId, String userId, final ResultCallback<DeviceUpdateInfo> callback) {
        callback.onResult(-10002, (Bundle) null);
    }

    @Override
    public void checkDeviceBound(String camUid, String deviceId, String userId, final ResultCallback<Boolean> callback) {
        callback.onResult(-10002, (Bundle) null);
    }

    /**
     * getRegionInfo, getServerInfo and getServerConfig all fail alike, so region and server
     * lookups through this client yield no HelpGroup.
     */
    @Override
    public void getRegionInfo(int seq, String ouid, final ResultCallback<HelpGroup> callback) {
        callback.onResult(-10002, (Bundle) null);
    }

    @Override
    public void getServerInfo(int seq, String ouid, final ResultCallback<HelpGroup> callback) {
        callback.onResult(-10002, (Bundle) null);
    }

    @Override
    public void getServerConfig(int seq, String img, final ResultCallback<HelpGroup> callback) {
        callback.onResult(-10002, (Bundle) null);
    }

    /**
     * The callback is raw here, so T erases to Object; Bundle is then the more specific overload
     * and the cast is not strictly needed, but it keeps the call consistent.
     */
    @Override
    public void getFirmwareVersion(String deviceId, String res, final ResultCallback callback) {
        callback.onResult(-10002, (Bundle) null);
    }

    @Override
    public void getShareCode(String res, String userid, String token, final ResultCallback<String> callback) {
        callback.onResult(-10002, (Bundle) null);
    }

    /**
     * Account details passed here are discarded; no registration happens and the callback gets
     * -10002.
     */
    @Override
    public void registerAccount(String wxcode, String msg, String token, String imsi, String nickname, String email, String country, String lang, String ouid, String secret, final ResultCallback callback) {
        callback.onResult(-10002, (Bundle) null);
    }

    /**
     * Neither the boolean nor the int changes the outcome; every input gets -10002.
     */
    @Override
    public void getVerifyCode(boolean uid, int ouid, final ResultCallback<String> callback) {
        callback.onResult(-10002, (Bundle) null);
    }

    @Override
    public void bindByScan(String domain, final ResultCallback<String> callback) {
        callback.onResult(-10002, (Bundle) null);
    }

    @Override
    public void getBindKey(String token, final ResultCallback<String> callback) {
        callback.onResult(-10002, (Bundle) null);
    }

    @Override
    public void changePassword(String email, String res, String newPassword, String oldPassword, final ResultCallback<Boolean> callback) {
        callback.onResult(-10002, (Bundle) null);
    }

    /**
     * Empty: no callback is made, and a null callback is harmless here, unlike in the failing
     * methods.
     */
    @Override
    public void reportUsage(String fingerprint, String app_version, ResultCallback callback) {
    }

    /**
     * Same silent behavior as reportUsage.
     */
    @Override
    public void reportEvent(String fingerprint, String app_version, ResultCallback callback) {
    }

    /**
     * Unlike reportUsage and reportEvent, feedback does reach the callback with -10002.
     */
    @Override
    public void sendFeedback(String ouid, String uuid, String type, ResultCallback callback) {
        callback.onResult(-10002, (Bundle) null);
    }

    @Override
    public void checkBindKey(String deviceType, final ResultCallback<CheckResult> callback) {
        callback.onResult(-10002, (Bundle) null);
    }

    /**
     * The result goes through the Bundle overload, so a CheckResult is never delivered.
     */
    @Override
    public void checkDidBindKey(String appVersion, final ResultCallback<CheckResult> onResultCallback) {
        onResultCallback.onResult(-10002, (Bundle) null);
    }

    @Override
    public void unregisterPush(String channel, String pushAccount, String appVersion, final ResultCallback<Boolean> callback) {
        callback.onResult(-10002, (Bundle) null);
    }

    /**
     * Last of the failing methods; like the others it returns only after the callback has run.
     */
    @Override
    public void reportPushInfo(String channel, String registerId, String pushAccount, String appVersion, String status, final ResultCallback<Boolean> callback) {
        callback.onResult(-10002, (Bundle) null);
    }
}
