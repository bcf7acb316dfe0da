/*
 * Adapts the HttpApi callback interface onto MiHomeRemoteApi. Most implemented calls forward to
 * one remote method and turn the Callback2 outcome into a ResultCallback result, with most remote
 * failures going through notifyFailure. Device records arrive as DeviceInfo2, and toDeviceInfo
 * filters and reshapes them into DeviceInfo; getDeviceList, shareDevice and getDeviceDetail all
 * depend on it. Fetched alerts are copied and sorted newest first, and deleted alerts are sent in
 * chunks of MAX_BATCH_SIZE with a retry. shareDevice keeps a short-lived device cache in instance
 * fields that lasts between calls.
 */
package com.dorvania.yicamera.http.api;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.dorvania.yicamera.alert.Alert;
import com.dorvania.yicamera.bean.AlertSwitchInfo;
import com.dorvania.yicamera.bean.CheckResult;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.bean.DeviceItem;
import com.dorvania.yicamera.bean.HelpGroup;
import com.dorvania.yicamera.bean.ItemInfo;
import com.dorvania.yicamera.bean.VideoBackupInfo;
import com.xiaomi.mihome.sdk.api.model.AlertSwitch;
import com.dorvania.yicamera.mihome.Callback2;
import com.dorvania.yicamera.mihome.DeviceInfo2;
import com.dorvania.yicamera.mihome.MiHomeDeviceUpdate;
import com.dorvania.yicamera.mihome.MiHomeRemoteApi;
import com.dorvania.yicamera.mihome.Scene;
import com.dorvania.yicamera.bean.DeviceUpdateInfo;
import com.syvolin.camera.sdk.P2PDevice;
import com.syvolin.log.AntsLog;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Apart from the remote client and the stored Context, the only state carried between calls is the
 * device cache that shareDevice fills and reads.
 */
public class MiHttpClientApiImpl implements HttpApi {

    private static final String TAG = "MiHttpClientApiImpl";
    /**
     * Upper bound on alerts sent in one remote delete request; uploadAlertBatch slices the list
     * into chunks of at most this many.
     */
    private static final int MAX_BATCH_SIZE = 20;
    /**
     * Extra attempts a chunk gets after a -4 failure. It is reset to this value for each new
     * chunk, so the retry budget is per chunk, not per whole delete.
     */
    private static final int DEFAULT_RETRY_COUNT = 1;
    /**
     * Created in the constructor and used by every remote call; it is never replaced afterwards.
     */
    private MiHomeRemoteApi remoteApi;
    /**
     * Converted results of the last listNewDevices call made in shareDevice. It may hold null
     * entries for records that toDeviceInfo rejected, so readers must skip nulls.
     */
    private List<DeviceInfo> deviceCache;
    /**
     * Wall-clock millis of the last deviceCache refresh; shareDevice trusts the cache for less
     * than 3000 ms after this.
     */
    private long deviceCacheTime;
    private Context context;

    public MiHttpClientApiImpl(Context context, String userId, String stsToken) {
        this.context = context;
        remoteApi = new MiHomeRemoteApi(context, userId, stsToken);
        // remoteApi has to be built before this call because registerMiUserAgent receives it.
        HttpClientFactory.registerMiUserAgent(context, remoteApi);
    }

    /**
     * Builds a fresh Alert from a remote one. It copies identity, time, type, source and media
     * URLs, marks the copy unread and chosen, and takes the local path from AlertStatus. Null
     * input gives null.
     */
    private Alert copyAlert(Alert source) {
        if (source != null) {
            Alert dest = new Alert();
            dest.setMDid(source.getMDid());
            dest.setMCategory(source.getMCategory());
            dest.setMTime(source.getMTime());
            dest.setMType(source.getMType());
            dest.setMSubType(source.getMSubType());
            dest.setTimezone(source.getTimezone());
            dest.setMIsRead(0);
            dest.setMLocalPath(Alert.AlertStatus.getMultiImageLocalPathByIndex());
            dest.setMVideoUrl(source.getMVideoUrl());
            dest.setMImageUrl(source.getMImageUrl());
            dest.setChoose(true);
            dest.setMSource(source.getMSource());
            // The unique id joins the copied did, timezone and getStartTimestamp() with
            // underscores. It is built only after those fields are set, so it reflects the copied
            // values; e.g. did d1, timezone 8 and start 1000 give d1_8_1000.
            dest.setMUniqueId(dest.getMDid() + "_" + dest.getTimezone() + "_" + dest.getStartTimestamp());
            return dest;
        }
        return null;
    }

    /**
     * Accepts only bound records of four camera models whose P2P id source begins with "yunyi.".
     * That source is the did for v1, deviceSecret for mj1 and y20, and extraInfo p2p_id for htwo1.
     * Anything else, null included, yields null, which each caller checks.
     */
    private DeviceInfo toDeviceInfo(DeviceInfo2 deviceInfo2) {
        boolean match = (deviceInfo2 != null &&  deviceInfo2.isBinded &&(
                (deviceInfo2.model.equals("yunyi.camera.v1") && deviceInfo2.did.startsWith("yunyi."))
                || (deviceInfo2.model.equals("yunyi.camera.mj1") && !TextUtils.isEmpty(deviceInfo2.deviceSecret) && deviceInfo2.deviceSecret.startsWith("yunyi."))
                || (deviceInfo2.model.equals("yunyi.camera.y20") && !TextUtils.isEmpty(deviceInfo2.deviceSecret) && deviceInfo2.deviceSecret.startsWith("yunyi."))
                || (deviceInfo2.model.equals("yunyi.camera.htwo1") && deviceInfo2.extraInfo.optString("p2p_id").startsWith("yunyi."))
                ));
        if (match) {
            DeviceInfo device = new DeviceInfo();
            device.model = deviceInfo2.model;
            try {
                // Model strings such as yunyi.camera.v1 are not numeric, so parseInt throws for
                // all four accepted models and serverModel ends up as 1.
                device.serverModel = Integer.parseInt(device.model);
            } catch (Exception e) {
                device.serverModel = 1;
            }

            device.DID = deviceInfo2.did;
            device.showDid = deviceInfo2.did;
            if (deviceInfo2.model.equals("yunyi.camera.v1")) {
                // substring(6) drops the six-character "yunyi." prefix that the match test
                // required, so yunyi.ABC123 becomes ABC123. The match also guarantees the string
                // is long enough.
                device.UID = deviceInfo2.did.substring(6);
                device.viewPassword = deviceInfo2.token;
            } else if (deviceInfo2.model.equals("yunyi.camera.mj1")) {
                device.UID = deviceInfo2.deviceSecret.substring(6);
                device.viewPassword = deviceInfo2.deviceKey;
            } else if (deviceInfo2.model.equals("yunyi.camera.y20")) {
                device.UID = deviceInfo2.deviceSecret.substring(6);
                device.viewPassword = deviceInfo2.deviceKey;
            } else if (deviceInfo2.model.equals("yunyi.camera.htwo1")) {
                device.UID = deviceInfo2.extraInfo.optString("p2p_id").substring(6);
                device.viewPassword = deviceInfo2.token;
            }
            // P2PID and type are both derived from the stripped UID, so they agree with whichever
            // source the model branch used.
            device.P2PID = device.UID;
            device.nickName = deviceInfo2.name;
            device.isMy = deviceInfo2.isBinded;
            device.isShare = deviceInfo2.isShared;
            device.online = deviceInfo2.isOnline;
            // Fields with no remote counterpart get fixed defaults: no last-online time, empty
            // server strings, private rather than public, view account admin and zero shares.
            device.lastOnlineTime = -1;
            device.type = P2PDevice.getDeviceType(device.UID);
            device.tnpServerString = "";
            device.tnpLicenseKey = "";
            device.isPublic = false;
            device.isPrivate = true;
            device.viewAccount = "admin";
            device.description = "";
            device.ssid = deviceInfo2.ssid;
            device.latitude = deviceInfo2.latitude;
            device.longitude = deviceInfo2.longitude;
            device.localIp = deviceInfo2.localIp;
            device.productId = deviceInfo2.productId;
            device.mac = deviceInfo2.mac;
            device.parentDid = deviceInfo2.parentDid;
            device.parentModel = deviceInfo2.parentModel;
            device.shareCount = 0;
            device.shareType = 0;
            device.isUtc = false;
            device.isGroupBindable = false;
            device.isVerifyCode = false;
            device.rssi = deviceInfo2.rssi;
            device.signalQuality = "";

            // needVerifyCode, isPasswordEncrypt and sdcard_status are read only when present in
            // extraInfo. An absent key leaves false, false and -1 respectively, and only a value
            // of 1 turns the two flags on.
            if (deviceInfo2.extraInfo != null && deviceInfo2.extraInfo.has("needVerifyCode")) {
                device.isVerifyCode = deviceInfo2.extraInfo.optInt("needVerifyCode") == 1;
            }

            device.isMediaEncrypted = false;
            if (deviceInfo2.extraInfo != null && deviceInfo2.extraInfo.has("isPasswordEncrypt")) {
                device.isMediaEncrypted = deviceInfo2.extraInfo.optInt("isPasswordEncrypt") == 1;
            }
            device.sdStatus = -1;
            if (deviceInfo2.extraInfo != null && deviceInfo2.extraInfo.has("sdcard_status")) {
                device.sdStatus = deviceInfo2.extraInfo.optInt("sdcard_status");
            }
            if (deviceInfo2.extraInfo != null && deviceInfo2.extraInfo.has("isSetPincode")) {
                device.isSetPincode = deviceInfo2.extraInfo.optInt("isSetPincode");
            }
            // A set pincode blanks the view password, overriding the token or deviceKey chosen
            // above. Without the isSetPincode key, the field keeps whatever value DeviceInfo
            // starts with.
            if (device.isSetPincode == 1) {
                device.viewPassword = "";
            }

            return device;
        }
        return null;
    }

    /**
     * Common failure path. Code -13 first triggers onTokenExpired, and then every failure, -13
     * included, is reported as -10002 with a null Bundle; the remote message is dropped. A null
     * callback makes this a no-op.
     */
    private void notifyFailure(int errorCode, ResultCallback callback) {
        if (callback != null) {
            if (errorCode == -13) {
                callback.onTokenExpired();
            }
            callback.onResult(-10002, (Bundle) null);
        }
    }

    /**
     * Deletes alerts through remoteApi.deleteAlerts in chunks, recursing from the success callback
     * so chunks go strictly one after another. For example, 45 alerts are sent as 20, then 20,
     * then 5. The last chunk is recognised when its size equals the remaining size, and only then
     * is true reported. A null or empty list reports -10002 at once.
     */
    private void uploadAlertBatch(final List<Alert> allAlerts, final int tryTimes, final ResultCallback<Boolean> callback) {
        if (allAlerts != null && allAlerts.size() != 0) {
            final int currentBatchSize = allAlerts.size() < MAX_BATCH_SIZE ? allAlerts.size() : MAX_BATCH_SIZE;
            final boolean lastBatch = currentBatchSize == allAlerts.size();
            // subList returns views, and the recursion takes views of views, so the list passed in
            // must not be structurally changed until the callback fires; deleteAlerts passes a
            // list it built itself.
            final List<Alert> batchAlerts = allAlerts.subList(0, currentBatchSize);

            remoteApi.deleteAlerts(batchAlerts, new Callback2<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    if (lastBatch) {
                        callback.onResult(20000, true);
                    } else {
                        // 删除下一批
                        uploadAlertBatch(allAlerts.subList(currentBatchSize, allAlerts.size()), DEFAULT_RETRY_COUNT, callback);
                    }
                }

                @Override
                public void onFailure(int code, String message) {
                    // Only code -4 is retried, and only while tryTimes is positive; the same chunk
                    // is then resent with one fewer try. Any other code, or -4 with no tries left,
                    // ends the whole operation, and chunks already deleted stay deleted.
                    if (tryTimes <= 0 || code != -4) {
                        notifyFailure(code, callback);
                    } else {
                        uploadAlertBatch(allAlerts, tryTimes - 1, callback);
                    }
                }
            });
        } else {
            callback.onResult(-10002, (Bundle) null);
        }
    }

    @Override
    public Observable<List<Alert>> getAlerts(String deviceUid, long beginTime, long endTime, int size) {
        return null;
    }

    @Override
    public void getServerInfo(int sdk, String lang, ResultCallback<HelpGroup> callback) {

    }

    /**
     * Queries motion events between beginTime and endTime, capped at size. Each result is copied
     * with copyAlert, and the list is returned sorted by start timestamp, newest first. A null or
     * empty response still succeeds with an empty list.
     */
    @Override
    public void fetchAlerts(String deviceUid, long beginTime, long endTime, int size, final ResultCallback<List<Alert>> callback) {
        remoteApi.getAlerts("yunyi.camera.v1", "event", "motion", beginTime, endTime, size, new Callback2<List<Alert>>() {
            @Override
            public void onFailure(int code, String message) {
                AntsLog.d(TAG, "getAlertList onFailure.");
                notifyFailure(code, callback);
            }

            @Override
            public void onSuccess(List<Alert> response) {
                AntsLog.d(TAG, "getAlertList onSuccess:" + (response == null ? "null" : response.size()));

                List<Alert> alerts = new ArrayList<>();

                if (response != null && response.size() > 0) {
                    for (Alert alert : response) {
                        alerts.add(copyAlert(alert));
                    }
                }

                // The comparator returns 1 when alert1 is older, so larger timestamps sort first:
                // starts 5 and 9 come out as 9, 5. Equal timestamps keep their order, since
                // Collections.sort is stable.
                Collections.sort(alerts, new Comparator<Alert>() {
                    private int compareAlerts(Alert alert1, Alert alert2) {
                        if (alert1.getStartTimestamp() < alert2.getStartTimestamp()) {
                            return 1;
                        } else if (alert1.getStartTimestamp() == alert2.getStartTimestamp()) {
                            return 0;
                        }
                        return -1;
                    }
                    @Override
                    public int compare(Alert alert1, Alert alert2) {
                        return compareAlerts(alert1, alert2);
                    }
                });

                AntsLog.d(TAG, "getAlertList callback return:" + alerts.size());
                callback.onResult(20000, alerts);
            }
        });
    }

    /**
     * Only did, token, productId and model are copied into the DeviceInfo2 handed to
     * modifyDeviceName, and nickName is sent as the new name. Any response string counts as
     * success.
     */
    @Override
    public void updateDevice(String stsToken, DeviceInfo deviceInfo, ResultCallback<Boolean> callback) {
        DeviceInfo2 device = new DeviceInfo2();
        device.did = deviceInfo.DID;
        device.token = deviceInfo.viewPassword;
        device.productId = deviceInfo.productId;
        device.model = deviceInfo.model;
        String newNickName = deviceInfo.nickName;
        AntsLog.d(TAG, "updateDevice device.mDid=" + device.did + " device.mProductId=" + device.productId + "  device.mModel=" + device.model);
        remoteApi.modifyDeviceName(device, newNickName, new Callback2<String>() {
            @Override
            public void onFailure(int code, String message) {
                notifyFailure(code, callback);
            }

            @Override
            public void onSuccess(String response) {
                callback.onResult(20000, true);
            }
        });
    }

    @Override
    public void updateVideoBackup(String stsToken, final VideoBackupInfo videoBackupInfo, final ResultCallback<Boolean> callback) {
        // videoBackupInfo.toJson() is the single element of the RPC parameter array. Only a
        // response of exactly "ok" is reported as true; anything else gives -10002.
        remoteApi.callDeviceRpc(stsToken, "set_router_config", new JSONArray().put(videoBackupInfo.toJson()), new Callback2<String>() {
            @Override
            public void onFailure(int code, String message) {
                notifyFailure(code, callback);
            }

            @Override
            public void onSuccess(String response) {
                if ("ok".equals(response)) {
                    callback.onResult(20000, true);
                } else {
                    callback.onResult(-10002, (Bundle) null);
                }
            }
        });
    }

    @Override
    public void getBindKey(String stsToken, final ResultCallback<String> callback) {
        // Passes the remote bind key string through unchanged with 20000.
        remoteApi.getBindKey(new Callback2<String>() {
            @Override
            public void onFailure(int code, String message) {
                notifyFailure(code, callback);
            }

            @Override
            public void onSuccess(String response) {
                callback.onResult(20000, response);
            }
        });
    }

    /**
     * Edits the scene carried in data.mScene, as filled in by getAlertSwitch, or a new Scene when
     * none is present. Flag "0" passes "0" with hours 8 to 18, and flag "1" passes "1" with 24 to
     * 24. Any other flag passes "1" with data.mStart to data.mEnd. getAlertSwitch maps a 24-to-24
     * range back to flag "1".
     */
    @Override
    public void setAlertSwitch(String stsToken, String deviceUid, AlertSwitchInfo data, boolean isVideo, final ResultCallback<Void> callback) {
        Scene scene = data.mScene;
        if (scene == null) {
            scene = new Scene();
        }
        if (data.mFlag.equals("0")) {
            scene.setAlertSwitchToSetting("0", data.mIsVideo, "8", "0", "18", "0");
        } else if (data.mFlag.equals("1")) {
            scene.setAlertSwitchToSetting("1", data.mIsVideo, "24", "0", "24", "0");
        } else {
            scene.setAlertSwitchToSetting("1", data.mIsVideo, "" + data.mStart, "0", "" + data.mEnd, "0");
        }

        remoteApi.editScene(scene, new Callback2<String>() {
            @Override
            public void onFailure(int code, String message) {
                notifyFailure(code, callback);
            }

            @Override
            public void onSuccess(String response) {
                callback.onResult(20000, (Void) null);
            }
        });
    }

    @Override
    public void deleteDevice(String stsToken, String deviceUid, final ResultCallback<Void> callback) {
        // Unbinds by deviceUid. Any response string is success, and the callback gets a null Void.
        remoteApi.unbindDevice(deviceUid, new Callback2<String>() {
            @Override
            public void onFailure(int code, String message) {
                notifyFailure(code, callback);
            }

            @Override
            public void onSuccess(String response) {
                callback.onResult(20000, (Void) null);
            }
        });
    }

    @Override
    public void getDeviceList(String userId, final String confKey, String stsToken, final ResultCallback<List<DeviceInfo>> callback) {
        remoteApi.listDevices(null, null, userId, confKey, new Callback2<List<DeviceInfo2>>() {
            @Override
            public void onFailure(int code, String message) {
                notifyFailure(code, callback);
            }

            @Override
            public void onSuccess(List<DeviceInfo2> response) {
                List<DeviceInfo> allDels = new ArrayList<>();

                if (response != null && response.size() > 0) {
                    for (DeviceInfo2 deviceInfo2 : response) {
                        DeviceInfo deviceInfo = toDeviceInfo(deviceInfo2);
                        if (deviceInfo != null && deviceInfo.isShare == false) {
                            if(!deviceInfo.isDeviceM20()) {
                                if (deviceInfo.isMy) {
                                    allDels.add(deviceInfo);
                                } else {
                                    allDels.add(0, deviceInfo);
                                }
                            }
                        }
                    }
                }

                callback.onResult(20000, allDels);
            }
        });
    }

    @Override
    public void shareDevice(String stsToken, String userId, String token, String deviceUid, final ResultCallback<Boolean> callback) {
        if (deviceCache != null && System.currentTimeMillis() - deviceCacheTime < 3000) {
            AntsLog.d("MiHttpClient", "check Device local");
            for (DeviceInfo device : deviceCache) {
                // Cached entries can be null because rejected records are stored too.
                if (device != null && device.UID.equals(deviceUid)) {
                    callback.onResult(20000, device.isVerifyCode);
                    return;
                }
            }
            callback.onResult(-10002, (Bundle) null);
        } else {
            AntsLog.d("MiHttpClient", "check Device remote");
            remoteApi.listNewDevices(stsToken, userId, new Callback2<List<DeviceInfo2>>() {

                @Override
                public void onSuccess(List<DeviceInfo2> response) {

                    // The cache is refreshed even when the wanted device is not found. The whole
                    // response is cached before the result is reported.
                    deviceCacheTime = System.currentTimeMillis();
                    // found keeps only the first match, so a duplicate UID later in the response
                    // does not replace it.
                    DeviceInfo found = null;
                    if (deviceCache == null) {
                        deviceCache = new ArrayList<>();
                    } else {
                        deviceCache.clear();
                    }

                    if (response != null && response.size() > 0) {
                        for (int i = 0; i < response.size(); i ++) {
                            DeviceInfo deviceInfo = toDeviceInfo(response.get(i));
                            // Null results from toDeviceInfo are added as well, which keeps the
                            // cache index-aligned with the response.
                            deviceCache.add(deviceInfo);
                            if (found == null && deviceInfo != null && deviceInfo.UID.equals(deviceUid)) {
                                found = deviceInfo;
                            }
                        }
                    }
                    if (found != null) {
                        callback.onResult(20000, found.isVerifyCode);
                        return;
                    }
                    callback.onResult(-10002, (Bundle) null);
                }

                @Override
                public void onFailure(int code, String message) {
                    notifyFailure(code, callback);
                }
            });
        }

    }

    @Override
    public void addDevice(String stsToken, String confKey, String uid, String mac, String token, ResultCallback<Boolean> callback) {
        callback.onResult(-10002, (Bundle) null);
    }

    @Override
    public void getDeviceDetail(String stsToken, String type, String uid, String dckVersionCode, String securityKey, String verifyCode, final ResultCallback<DeviceInfo> callback) {
        remoteApi.bindDevice(uid, verifyCode, "", new Callback2<String>() {
            @Override
            public void onFailure(int code, String message) {
                // A -6 failure carries a JSON body in message, and its ret selects the result: -5
                // gives 30105, -4 gives 20272, and any other ret or an unparsable message gives
                // 30103. Other codes go through notifyFailure.
                if (code == -6) {
                    try {
                        JSONObject object = new JSONObject(message);
                        int ret = object.optInt("ret");
                        if (ret == -5) {
                            callback.onResult(30105, (Bundle) null);
                        } else if (ret == -4) {
                            callback.onResult(20272, (Bundle) null);
                        } else {
                            callback.onResult(30103, (Bundle) null);
                        }
                    } catch (Exception e) {
                        callback.onResult(30103, (Bundle) null);

                    }
                } else {
                    notifyFailure(code, callback);
                }
            }

            @Override
            public void onSuccess(String response) {
                // This second listing passes empty strings for user id and conf key, and its
                // failure reports -10002 directly, bypassing the onTokenExpired check in
                // notifyFailure.
                remoteApi.listDevices(null, null, "", "", new Callback2<List<DeviceInfo2>>() {
                    @Override
                    public void onFailure(int code, String message) {
                        callback.onResult(-10002, (Bundle) null);
                    }

                    @Override
                    public void onSuccess(List<DeviceInfo2> response) {
                        if (response != null && response.size() > 0) {
                            for (int i = 0; i < response.size(); i++) {
                                DeviceInfo deviceInfo = toDeviceInfo(response.get(i));
                                if (deviceInfo != null && deviceInfo.DID.equals(uid)) {
                                    callback.onResult(20000, deviceInfo);
                                    return;
                                }
                            }
                        }
                        callback.onResult(-10002, (Bundle) null);
                    }
                });
            }
        });
    }

    @Override
    public void checkDeviceUpdate(String stsToken, String deviceUid, String token, String productId, String paramStr, String sdkVersion, String hu, final ResultCallback<DeviceUpdateInfo> callback) {
        remoteApi.checkFirmwareVersion(stsToken, deviceUid, token, new Callback2<MiHomeDeviceUpdate>() {
            @Override
            public void onFailure(int code, String message) {
                notifyFailure(code, callback);
            }

            @Override
            public void onSuccess(MiHomeDeviceUpdate response) {
                DeviceUpdateInfo deviceUpdateInfo = new DeviceUpdateInfo();
                deviceUpdateInfo.needUpdate = response.isUpdating;
                deviceUpdateInfo.forceUpdate = false;
                deviceUpdateInfo.currentVersion = response.curr;
                deviceUpdateInfo.newVersion = response.latest;
                deviceUpdateInfo.downloadUrl = "";
                deviceUpdateInfo.description = response.description;
                deviceUpdateInfo.otaStatus = response.ota_status;
                deviceUpdateInfo.otaProgress = response.ota_progress;
                deviceUpdateInfo.updating = response.updating;
                deviceUpdateInfo.otaFailedCode = response.ota_failed_code;
                deviceUpdateInfo.otaFailedReason = response.ota_failed_reason;
                callback.onResult(20000, deviceUpdateInfo);
            }
        });
    }

    @Override
    public void registerAccount(String userId, String clientId, String lang, String deviceUid, String verifyCode, String platform, String did, String pushToken, String sign, String country, ResultCallback callback) {
        callback.onResult(-10002, (Bundle) null);
    }

    @Override
    public void deleteAlerts(String stsToken, List<Alert> allAlerts, ResultCallback<Boolean> callback) {
        List<Alert> allAlertForClient = new ArrayList<>();
        for (int i = 0; i < allAlerts.size(); i ++) {
            Alert alert = allAlerts.get(i);
            Alert clientAlert = new Alert();
            clientAlert.setTimezone(alert.getTimezone());
            clientAlert.setMTime(alert.getStartTimestamp() / 1000L);
            clientAlert.setMEventId(alert.getMEventId());
            allAlertForClient.add(clientAlert);
        }

        uploadAlertBatch(allAlertForClient, DEFAULT_RETRY_COUNT, callback);
    }

    @Override
    public void getVerifyCode(boolean isRegister, int type, ResultCallback<String> callback) {

    }

    @Override
    public void getRegionInfo(int sdk, String lang, ResultCallback<HelpGroup> callback) {
        callback.onResult(-10002, (Bundle) null);
    }

    @Override
    public void fetchAlertSummary(String deviceUid, long beginTime, long endTime, int size, ResultCallback<List<Alert>> callback) {
        callback.onResult(-10002, (Bundle) null);
    }

    @Override
    public void getDeviceName(String stsToken, final ResultCallback<String> callback) {
        remoteApi.getBindKey(new Callback2<String>() {
            @Override
            public void onFailure(int code, String message) {
                notifyFailure(code, callback);
            }

            @Override
            public void onSuccess(String response) {
                callback.onResult(20000, response);
            }
        });
    }

    @Override
    public void queryBindKey(String stsToken, String deviceUid, ResultCallback<String> callback) {

    }

    @Override
    public void getShareCode(String stsToken, String deviceUid, String confKey, final ResultCallback<String> callback) {
        remoteApi.getYunyiPassword(deviceUid, confKey, new Callback2<String>() {
            @Override
            public void onFailure(int code, String message) {
                notifyFailure(code, callback);
            }

            @Override
            public void onSuccess(String response) {
                if (TextUtils.isEmpty(response)) {
                    callback.onResult(51125, "");
                } else {
                    callback.onResult(20000, response);
                }
            }
        });

    }

    @Override
    public void changePassword(String stsToken, String userId, final String clientId, String deviceUid, final ResultCallback<Boolean> callback) {
        remoteApi.setPinCode(userId, clientId, deviceUid, new Callback2<Integer>() {
            @Override
            public void onFailure(int code, String message) {
                AntsLog.d("pincode", "setPincode failure");
                notifyFailure(code, callback);
            }

            @Override
            public void onSuccess(Integer response) {
                AntsLog.d("pincode", "setPincode result:" + response);
                if (response == 0) {
                    callback.onResult(20000, true);
                } else {
                    callback.onResult(-10002, (Bundle) null);
                }
            }
        });
    }

    @Override
    public void resetDevice(String stsToken, String userId, String token, String clientId, String key, String deviceUid, ResultCallback<Void> callback) {

    }

    @Override
    public void getServerConfig(int sdk, String lang, ResultCallback<HelpGroup> callback) {
        callback.onResult(-10002, (Bundle) null);
    }

    @Override
    public void checkBindKey(String stsToken, final ResultCallback<CheckResult> callback) {
        remoteApi.checkBindKey(stsToken, new Callback2<JSONObject>() {
            @Override
            public void onFailure(int code, String message) {
                notifyFailure(code, callback);
            }

            @Override
            public void onSuccess(JSONObject response) {
                AntsLog.d(TAG, "checkBindKey result=" + response);
                CheckResult result = new CheckResult();
                result.checkAfter =      response.optInt("check_after", 0);
                result.ret = response.optInt("ret", 0);
                result.uid = response.optString("bind_did");
                callback.onResult(20000, result);
            }
        });
    }

    @Override
    public void getAlertSwitch(String stsToken, String id, final ResultCallback<AlertSwitchInfo> callback) {
        remoteApi.listScenes(stsToken, "4", stsToken, "", new Callback2<List<Scene>>() {
            @Override
            public void onFailure(int code, String message) {
                notifyFailure(code, callback);
            }

            @Override
            public void onSuccess(List<Scene> alertSwitchInfos) {
                // An empty or null scene list is treated as alerts off and is still reported with
                // 20000, not as an error.
                if (alertSwitchInfos != null && alertSwitchInfos.size() > 0) {
                    Scene scene = alertSwitchInfos.get(0);
                    AlertSwitch alertSwitch = alertSwitchInfos.get(0).getAlertSwitchFromSetting();

                    AlertSwitchInfo data = new AlertSwitchInfo();
                    if (alertSwitch.mEnableAlarm == 0) {
                        data.mFlag = "0";
                        data.pushFlagAudio = "0";
                        data.pushFlagVideo = "0";
                    } else {
                        if (alertSwitch.mStartHour == 24 && alertSwitch.mEndHour == 24) {
                            data.mFlag = "1";
                        } else {
                            data.mFlag = "2";
                            data.mStart = alertSwitch.mStartHour;
                            data.mEnd = alertSwitch.mEndHour;
                        }
                        data.pushFlagAudio = "1";
                        data.pushFlagVideo = "1";
                    }
                    data.mRate = "";
                    data.mIsVideo = alertSwitch.mIsUploadAlertVideo;
                    data.mScene = scene;
                    callback.onResult(20000, data);

                } else {
                    AlertSwitchInfo data = new AlertSwitchInfo();
                    data.mFlag = "0";
                    data.pushFlagAudio = "0";
                    data.pushFlagVideo = "0";
                    callback.onResult(20000, data);
                }
            }
        });
    }

    @Override
    public void checkDeviceBound(String stsToken, String pinCode, String deviceUid, final ResultCallback<Boolean> callback) {
        remoteApi.checkPinCode(pinCode, deviceUid, new Callback2<Integer>() {
            @Override
            public void onFailure(int code, String message) {
                AntsLog.d("pincode", "checkPincode failure");
                notifyFailure(code, callback);
            }

            @Override
            public void onSuccess(Integer response) {
                AntsLog.d("pincode", "checkPincode result:" + response);
                if (response == 0) {
                    callback.onResult(20000, true);
                } else if (response == -1) {
                    callback.onResult(20000, false);
                } else {
                    callback.onResult(-10002, (Bundle) null);
                }
            }
        });
    }

    @Override
    public void checkDidBindKey(String userToken, ResultCallback<CheckResult> callback) {
        callback.onResult(-10002, (Bundle) null);
    }

    @Override
    public void getDeviceOwner(String stsToken, String clientId, final ResultCallback<String> callback) {
        remoteApi.upgradeDevice(stsToken, clientId, new Callback2<String>() {
            @Override
            public void onFailure(int code, String message) {
                notifyFailure(code, callback);
            }

            @Override
            public void onSuccess(String response) {
                callback.onResult(20000, response);
            }
        });
    }

    @Override
    public void getDeviceSecret(String stsToken, String clientId, String token, ResultCallback<String> callback) {
        callback.onResult(-10002, (Bundle) null);
    }

    @Override
    public void getVideoBackup(String stsToken, final ResultCallback<VideoBackupInfo> callback) {
        // Calls get_router_config with an empty parameter array. A result is delivered only when
        // VideoBackupInfo.fromJson accepts the response; otherwise it reports -10002.
        remoteApi.callDeviceRpc(stsToken, "get_router_config", new JSONArray(), new Callback2<String>() {
            @Override
            public void onFailure(int code, String message) {
                notifyFailure(code, callback);
            }

            @Override
            public void onSuccess(String response) {
                VideoBackupInfo videoBackupInfo = new VideoBackupInfo();
                if (videoBackupInfo.fromJson(response)) {
                    callback.onResult(20000, videoBackupInfo);
                } else {
                    callback.onResult(-10002, (Bundle) null);
                }
            }
        });
    }

    @Override
    public void cancelShare(String userToken, String deviceUid, ResultCallback callback) {
        callback.onResult(-10002, (Bundle) null);
    }

    @Override
    public void unshareDevice(String userId, String stsToken, String clientId, ResultCallback<Boolean> callback) {
        callback.onResult(-10002, (Bundle) null);
    }

    @Override
    public void bindByScan(String stsToken, final ResultCallback<String> callback) {

    }


    @Override
    public void getFirmwareVersion(String stsToken, String clientId, ResultCallback callback) {
        callback.onResult(-10002, (Bundle) null);
    }

    @Override
    public void sendFeedback(String id, String uid, String data, ResultCallback callback) {
        callback.onResult(-10002, (Bundle) null);
    }

    @Override
    public void getDeviceSettingsMap(String stsToken, String deviceUid, ResultCallback<Map<String, ItemInfo>> callback) {

    }

    @Override
    public void getDeviceStatus(String userId, String deviceUid, String conKey, ResultCallback<DeviceItem> callback) {

    }

    @Override
    public void reportEvent(String stsToken, String clientId, ResultCallback callback) {

    }

    @Override
    public void reportUsage(String stsToken, String clientId, ResultCallback callback) {

    }

    /**
     * Push is bound on the app's own server, not the Mi one; nothing is bound here to unbind.
     */
    @Override
    public void unregisterPush(String channel, String pushAccount, String appVersion, final ResultCallback<Boolean> callback) {
        callback.onResult(-10002, (Bundle) null);
    }

    /**
     * Push is bound on the app's own server, not the Mi one; there is nothing to report here.
     */
    @Override
    public void reportPushInfo(String channel, String registerId, String pushAccount, String appVersion, String status, final ResultCallback<Boolean> callback) {
        callback.onResult(-10002, (Bundle) null);
    }
}
