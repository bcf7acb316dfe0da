/*
 * Holds the app's in-memory list of cameras as a lazily created singleton, loaded from
 * DevicesDbManager and written back to it after each change that goes through the cloud.
 * refreshDeviceList pulls the list from one or two HTTP clients, merges it into the existing
 * DeviceInfo objects, then fetches model abilities, sets up TNP peer-to-peer data, opens cameras
 * and persists the result. Setting changes, nickname edits, deletes and cloud-service queries call
 * a server first and update the list only on success. A separate HandlerThread works through a
 * queue of devices, asking each camera to sync from the server with a timeout and bounded retries.
 * Most callbacks arrive on client threads, and the shared list is not guarded except in the few
 * synchronized methods.
 */
package com.dorvania.yicamera.db;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.base.AntsCameraManagerProxy;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.bean.AlertSwitchInfo;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.bean.DeviceServerInfo;
import com.dorvania.yicamera.bean.DeviceTagInfo;
import com.dorvania.yicamera.bean.RouterBackupConfig;
import com.dorvania.yicamera.bean.ServerDeviceInfoPeopleStatistics;
import com.dorvania.yicamera.bean.ServerDeviceInfoPowerSchedule;
import com.dorvania.yicamera.bean.ShareTextInfo;
import com.dorvania.yicamera.bean.User;
import com.dorvania.yicamera.bean.VideoRecordConfig;
import com.dorvania.yicamera.bean.deviceshare.InvitationInfoInvitee;
import com.dorvania.yicamera.bus.event.AbilityUpdateEvent;
import com.dorvania.yicamera.bus.event.DeviceAbilityRefreshEvent;
import com.dorvania.yicamera.constants.PlatformConst;
import com.dorvania.yicamera.http.CloudApiClient;
import com.dorvania.yicamera.http.CloudApiClient2;
import com.dorvania.yicamera.http.JsonResponseHandler;
import com.dorvania.yicamera.http.OkHttpApiClient;
import com.dorvania.yicamera.http.UpgradeHttpClient;
import com.dorvania.yicamera.http.api.HttpClientFactory;
import com.dorvania.yicamera.http.callback.PlatformJsonCallback;
import com.dorvania.yicamera.http.okhttp.CloudApi;
import com.dorvania.yicamera.region.RuntimeFlags;
import com.dorvania.yicamera.util.AppDateUtil;
import com.p2p.pppp_api.PPPP_APIs;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.syvolin.base.RxBus;
import com.syvolin.base.bean.BaseObserver;
import com.syvolin.base.bean.DeviceFeature;
import com.syvolin.base.bean.DeviceInfo2;
import com.syvolin.base.bean.SettingInfo;
import com.syvolin.base.common.AppLog;
import com.syvolin.base.util.PreferenceHelper;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.AntsCameraTnp;
import com.syvolin.camera.sdk.CameraCommandHelper;
import com.syvolin.camera.sdk.P2PDevice;
import com.syvolin.log.AntsLog;
import com.syvolin.yiplayer.ResponseCallback;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Also a java.util.Observable, so updateMyDeviceInfo can notify registered observers when a device
 * entry is added or replaced.
 */
public class DevicesManager extends java.util.Observable {
    /**
     * Reported through DeviceCallback.onFailure when the model-info request to OkHttpApiClient
     * fails or throws, in both fetchDeviceAbilities and fetchDeviceInfoFromCamera.
     */
    public static final int ERROR_MODEL_INFO = 1001;
    public static final int ERROR_CODE_1002 = 1002;
    public static final int ERROR_CODE_1003 = 1003;
    /**
     * Reported when the camera answers the getDeviceInfo command with an error in
     * applyDeviceAbilities.
     */
    public static final int ERROR_DEVICE_INFO = 1004;
    public static final int ERROR_CODE_1005 = 1005;
    private static final String TAG = "DevicesManager";
    /**
     * Created on the first getInstance call, which also loads the stored device list from the
     * database.
     */
    private static DevicesManager instance;
    /**
     * The master list. refreshDeviceList replaces the whole reference, so callers holding the list
     * from getDeviceList keep the old one after a refresh.
     */
    private List<DeviceInfo> deviceList = new ArrayList();
    /**
     * Filled by setInvitees and counted by getOnlineRatio. getInvitees hands out this same list,
     * not a copy.
     */
    private List<InvitationInfoInvitee> inviteeList = new ArrayList();
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set to 0 by refreshDeviceList when exactly one device in the server list was not already
     * known locally.
     */
    public int pendingNewDeviceState = -1;
    /**
     * Returned by reference from getTagMap; nothing in this class puts entries into it.
     */
    private Map<String, DeviceTagInfo.DeviceTagBean> deviceTagMap = new HashMap();
    /**
     * Shared across all callers of the static initTnp and deInitTnp, so the TNP library is
     * initialized at most once unless forced.
     */
    private static boolean tnpInitialized = false;
    /**
     * Matches the literal 12 passed to PPPP_Initialize and setMaxSessions in initTnp.
     */
    private static final int TNP_MAX_CHANNELS = 12;
    /**
     * Devices waiting for a server-sync command. It is a copy-on-write list because
     * triggerSyncByUid adds from the caller's thread while the sync handler iterates and removes
     * on its own thread.
     */
    private CopyOnWriteArrayList<DeviceInfo> syncQueue;
    /**
     * Started lazily by the first triggerSyncByUid call and never stopped here; every sync message
     * and the retry timeout run on its looper.
     */
    private HandlerThread syncThread;
    private Handler syncHandler;
    /**
     * Rebuilt by fetchAbilitySet with the raw model JSON objects from the "iot" and "yi" arrays,
     * and handed out by getDeviceJsonArray.
     */
    private JSONArray deviceJsonArray;
    private final int initialSyncState;
    private final int initialRetryState;
    /**
     * True while a sync round is in progress; triggerSyncByUid posts a starting message only when
     * it is false.
     */
    private boolean syncing;

    // what 0: continue with the next queued device; what 1: retry the given device up to three times
    private class SyncRetryHandler implements Handler.Callback {
        /**
         * Mirrors the retryCount of the device being handled; the count that matters between
         * messages lives on the DeviceInfo itself.
         */
        int currentRetry;

        private SyncRetryHandler() {
            this.currentRetry = 0;
        }

        /**
         * Runs on syncThread. A what-0 message means the previous device finished (success or
         * retry limit), so it starts the queue head. A what-1 message is a retry request for
         * msg.obj.
         */
        public boolean handleMessage(Message msg) {
            if (msg.what == 0) {
                this.currentRetry = 0;
                // The head is not removed here; it leaves the queue only on success or when its
                // retry limit is reached, so an empty queue means the round is over.
                if (DevicesManager.this.syncQueue.isEmpty()) {
                    DevicesManager.this.syncing = false;
                    AntsLog.D("-------没有新任务了------->" + this.currentRetry);
                } else {
                    DevicesManager.this.triggerDeviceSync(DevicesManager.this.syncQueue.get(0));
                }
            } else if (msg.what == 1) {
                DeviceInfo info = (DeviceInfo) msg.obj;
                // Trace for one device: the first what-1 arrives with retryCount 0 and sends,
                // leaving 1; two more failures send again at 1 and 2, leaving 3; the next failure
                // sees 3, which is over 2, so it drops the device.
                this.currentRetry = info.retryCount;
                if (this.currentRetry > 2) {
                    AntsLog.D("-------失败次数超限------->");
                    try {
                        DevicesManager.this.syncQueue.remove(info);
                        AntsLog.d(DevicesManager.TAG, "remove failed device " + info.UID);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Reset so the same DeviceInfo can be queued again later with a full set of
                    // attempts.
                    info.retryCount = 0;
                    // Moves on to the next queued device, or ends the round if none is left.
                    DevicesManager.this.syncHandler.sendEmptyMessage(0);
                } else {
                    AntsLog.D("-------循环发送------->" + this.currentRetry);
                    boolean found = false;
                    // Checks that the device is still queued, since a success reply may have
                    // removed it before a late timeout or error message is handled.
                    Iterator it = DevicesManager.this.syncQueue.iterator();
                    while (it.hasNext()) {
                        DeviceInfo syncUid = (DeviceInfo) it.next();
                        // Compares by reference, so only the very DeviceInfo object that was
                        // queued matches, not another object with the same UID.
                        if (syncUid == msg.obj) {
                            AntsLog.d(DevicesManager.TAG, "retry failed device " + syncUid.UID);
                            found = true;
                            // A what-1 message comes from the 15 s timeout or from onError; a reply
                            // before the timeout cancels it.
                            DevicesManager.this.triggerDeviceSync(info);
                            int i = this.currentRetry + 1;
                            this.currentRetry = i;
                            info.retryCount = i;
                            break;
                        }
                    }
                    // The device was already removed by a success reply, so the handler just
                    // continues with the queue.
                    if (!found) {
                        AntsLog.d(DevicesManager.TAG, "already sucess");
                        DevicesManager.this.syncHandler.sendEmptyMessage(0);
                    }
                }
            }
            // Returning false also lets the Handler's own handleMessage run, which does nothing
            // for a plain Handler.
            return false;
        }
    }

    /**
     * Per-feature flags that getFeatureFlags ORs together over one device or over all viewable
     * devices.
     */
    public class DeviceFeatures {
        public boolean abnormalVoice;
        public boolean babyCam;
        public boolean babyCry;
        public boolean battery;
        public boolean doorBell;
        public boolean enabled;
        public boolean faceDetect;
        public boolean gestures;
        public boolean humanDetect;
        public boolean motionTrack;
        public boolean voiceCmd;
        public boolean voiceCmdExtra;
    }

    /**
     * Result of the ability and device-info requests; onFailure gets one of the ERROR_ codes plus
     * a text message.
     */
    public interface DeviceCallback {
        void onFailure(int errorCode, String errorMsg);

        void onSuccess(DeviceInfo deviceInfo);
    }

    /**
     * success is true only for the server's success outcomes; code carries the raw server or
     * client code either way.
     */
    public interface ResultCallback<T> {
        void handleCallBack(boolean success, int code, T data);
    }

    /**
     * Sorts using DeviceInfo's own natural ordering, then swaps in the new list. It is
     * synchronized with updateFirmwareVersion only.
     */
    private synchronized void loadDeviceList() {
        List<DeviceInfo> deviceInfos = DevicesDbManager.getInstance().loadDevices();
        Collections.sort(deviceInfos);
        this.deviceList = deviceInfos;
    }

    /**
     * For each visible device, chooses between plain P2P by UID and TNP using the DID, server
     * string and license stored in preferences by bindTnpDevice or fetchTnpInfo. It then requests
     * fresh TNP data from the cloud for every device, including type 3.
     */
    private void initTnpDevices() {
        for (DeviceInfo each : getVisibleDevices()) {
            // Type 3 devices keep their P2P fields; only the cloud refresh further down applies to
            // them.
            if (each.type != 3) {
                String localTnpDid = PreferenceHelper.getInstance().getString("TNP_DID_PREFIX_" + each.UID);
                String tnpSevString = PreferenceHelper.getInstance().getString("TNP_SEV_PREFIX_" + each.UID);
                String tnpLicense = PreferenceHelper.getInstance().getString("TNP_KEY_PREFIX_" + each.UID);
                // Falls back to the UID unless the stored DID is recognised as type 2 and a
                // license is stored; for example, a first run with nothing saved yet leaves P2PID
                // equal to UID.
                if (P2PDevice.getDeviceType(localTnpDid) != 2 || TextUtils.isEmpty(tnpLicense)) {
                    each.P2PID = each.UID;
                    each.type = P2PDevice.getDeviceType(each.UID);
                    each.tnpServerString = "";
                    each.tnpLicenseKey = "";
                } else {
                    each.P2PID = localTnpDid;
                    each.type = 2;
                    each.tnpServerString = tnpSevString;
                    each.tnpLicenseKey = tnpLicense;
                    // The TNP library is initialized on an io thread so this loop does not block;
                    // initTnp is idempotent, so several TNP devices cause only one real
                    // initialization.
                    Observable.just("").subscribeOn(Schedulers.io()).subscribe(new BaseObserver<String>() {
                        public void onNext(String s) {
                            AppLog.error("DevicesManager", "init tnp lib");
                            DevicesManager.initTnp(false);
                            AppLog.error("DevicesManager", "init tnp lib finish");
                        }
                    });
                }
            }
            // H18 devices refresh their TNP data without a camera handle; other devices open their
            // camera first so bindTnpDevice can push new connect info into it.
            if (each.isDeviceH18()) {
                fetchTnpInfo(each);
            } else {
                bindTnpDevice(each.UID, AntsCameraManagerProxy.openCamera(each.toP2PDevice()), true, null);
            }
        }
    }

    /**
     * Not synchronized, so the one-instance guarantee relies on the first call happening on a
     * single thread.
     */
    public static DevicesManager getInstance() {
        if (instance == null) {
            instance = new DevicesManager();
            instance.loadDeviceList();
        }
        return instance;
    }

    /**
     * Returns false when compare is empty or does not match the version pattern, and true when
     * only cur fails to match; only when both match are the parsed numbers compared.
     */
    private boolean isVersionCompare(String cur, String compare) {
        int versionCur;
        int subVersionCur;
        int versionDateCur;
        int versionCompare;
        int subVersionCompare;
        int versionDateCompare;
        if (TextUtils.isEmpty(compare)) {
            return false;
        }
        Pattern pattern = Pattern.compile("^(\\d\\.){2}\\d{2}\\.\\d{2}[A-Z]_\\d{12}$");
        Matcher compareVersion = pattern.matcher(compare);
        Matcher curVersion = pattern.matcher(cur);
        if (!compareVersion.matches()) {
            return false;
        }
        if (!curVersion.matches()) {
            return true;
        }
        versionCur = Integer.valueOf(cur.substring(3, 4)).intValue();
        subVersionCur = Integer.valueOf(cur.substring(5, 7)).intValue();
        versionDateCur = Integer.valueOf(cur.substring(8, 10)).intValue();
        versionCompare = Integer.valueOf(compare.substring(3, 4)).intValue();
        subVersionCompare = Integer.valueOf(compare.substring(5, 7)).intValue();
        versionDateCompare = Integer.valueOf(compare.substring(8, 10)).intValue();
        return (versionCur * 10000) + (subVersionCur * 100) + versionDateCur < (versionCompare * 10000) + (subVersionCompare * 100) + versionDateCompare;
    }

    /**
     * force=true re-runs PPPP_Initialize even when the library is already up; otherwise repeated
     * calls are no-ops until deInitTnp clears the flag.
     */
    public static synchronized void initTnp(boolean force) {
        synchronized (DevicesManager.class) {
            if (!tnpInitialized || force) {
                // The 12 here and in setMaxSessions must stay equal so the proxy never opens more
                // sessions than the library was set up for.
                int ret = PPPP_APIs.PPPP_Initialize(new byte[0], 12);
                AntsCameraManagerProxy.setMaxSessions(12);
                AntsLog.I("TNP version:" + PPPP_APIs.PPPP_GetAPIVersion() + "; init ret:" + ret);
                tnpInitialized = true;
            }
        }
    }

    /**
     * Only calls PPPP_DeInitialize if initTnp ran, so calling it twice is harmless.
     */
    public static synchronized void deInitTnp() {
        synchronized (DevicesManager.class) {
            if (tnpInitialized) {
                AntsLog.I("TNP deInit ret:" + PPPP_APIs.PPPP_DeInitialize());
                tnpInitialized = false;
            }
        }
    }

    /**
     * Checks only visible devices, so watched AP entries never count.
     */
    public boolean hasCloudDevice() {
        boolean hasRegisteredDevice = false;
        for (DeviceInfo item : getVisibleDevices()) {
            if (item.isSupportCloudDevice()) {
                return true;
            }
        }
        return hasRegisteredDevice;
    }

    /**
     * Sends one setting to the cloud on an io thread, records it on the cached DeviceInfo only
     * after the server call emits, and delivers the server JSON on the main thread.
     */
    public Observable<JSONObject> setDeviceSettingInt(String uid, SettingInfo settingInfo, int value) {
        List<SettingInfo> infoList = new ArrayList(1);
        infoList.add(settingInfo);
        List<String> values = new ArrayList();
        values.add(String.valueOf(value));
        // The map step runs on io before switching to the main thread, so the cached device is
        // updated before any subscriber sees the result. An error from the request skips the map
        // step, so the local value is left unchanged.
        return CloudApi.setCameraSettings(uid, infoList, values).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).map(jsonObject -> applySettingInt(uid, settingInfo, value, jsonObject)).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * A device missing from the list is only logged; the server JSON still passes through, so the
     * caller sees success either way.
     */
    private JSONObject applySettingInt(String uid, SettingInfo settingInfo, int value, JSONObject jsonObject) throws Exception {
        DeviceInfo deviceInfo = getDeviceByUid(uid);
        if (deviceInfo != null) {
            deviceInfo.setSetting(settingInfo, value);
        } else {
            AntsLog.e(TAG, "cannot update setting ,device info null " + uid);
        }
        return jsonObject;
    }

    public Observable<JSONObject> setDeviceSettingString(String uid, SettingInfo settingInfo, String value) {
        List<SettingInfo> infoList = new ArrayList(1);
        infoList.add(settingInfo);
        List<String> values = new ArrayList();
        values.add(value);
        return CloudApi.setCameraSettings(uid, infoList, values).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).map(jsonObject -> applySettingString(uid, settingInfo, value, jsonObject)).observeOn(AndroidSchedulers.mainThread());
    }

    private JSONObject applySettingString(String uid, SettingInfo settingInfo, String value, JSONObject jsonObject) throws Exception {
        DeviceInfo deviceInfo = getDeviceByUid(uid);
        if (deviceInfo != null) {
            deviceInfo.setSetting(settingInfo, value);
        } else {
            AntsLog.e(TAG, "cannot update setting ,device info null " + uid);
        }
        return jsonObject;
    }

    /**
     * settingInfo and value are parallel lists; the i-th value belongs to the i-th setting.
     */
    public Observable<JSONObject> setDeviceSettings(String uid, List<SettingInfo> settingInfo, List<String> value) {
        return CloudApi.setCameraSettings(uid, settingInfo, value).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).map(jsonObject -> applySettings(uid, settingInfo, value, jsonObject)).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * value must hold at least as many entries as settingInfo, or value.get throws inside the map
     * step and the Observable errors after the server has already accepted the change.
     */
    private JSONObject applySettings(String uid, List<SettingInfo> settingInfo, List<String> value, JSONObject jsonObject) throws Exception {
        DeviceInfo deviceInfo = getDeviceByUid(uid);
        if (deviceInfo != null) {
            for (int i = 0; i < settingInfo.size(); i++) {
                deviceInfo.setSetting(settingInfo.get(i), value.get(i));
            }
        } else {
            AntsLog.e(TAG, "cannot update setting ,device info null " + uid);
        }
        return jsonObject;
    }

    /**
     * Picks a welcome string by model code; an empty model and any model other than the three
     * listed share the default string.
     */
    public String getWelcomeText(Context context, String welcomeNameModel) {
        if (TextUtils.isEmpty(welcomeNameModel)) {
            return context.getString(R.string.welcome_user_yicamera);
        }
        if (welcomeNameModel.equals("h19") || welcomeNameModel.equals("h20") || welcomeNameModel.equals("y19")) {
            return context.getString(R.string.my_camera_H19);
        }
        return context.getString(R.string.welcome_user_yicamera);
    }

    /**
     * Gets the current Wi-Fi SSID and BSSID and the stored user name, asks the server for the
     * device list, merges it into the cached objects, and reports through callback. With client
     * type 2 it asks two clients and merges their partial lists before the shared merge step runs.
     */
    public void refreshDeviceList(Context context, ResultCallback callback) {
        String ssid = "";
        String bssid = "";
        String username = PreferenceHelper.getInstance().getString("USER_NAME");
        try {
            ssid = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getSSID();
            bssid = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getBSSID();
            // Android returns a UTF-8 SSID wrapped in double quotes; for example "\"Home\""
            // becomes Home. The length check keeps a bare "\"\"" from turning into an empty
            // substring.
            if (ssid != null && ssid.startsWith("\"") && ssid.length() > 2) {
                ssid = ssid.substring(1, ssid.length() - 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        final ResultCallback resultCallback = callback;
        // Shared merge step used by both the single-client and two-client paths; it always runs
        // with the final combined server list.
        final com.dorvania.yicamera.http.api.ResultCallback<List<DeviceInfo>> yiRegister = new com.dorvania.yicamera.http.api.ResultCallback<List<DeviceInfo>>() {
            public void onResult(int code, List<DeviceInfo> result) {
                AntsLog.d(DevicesManager.TAG, "handle newDeviceList:" + result.size());
                List<DeviceInfo> newDeviceList = new ArrayList();
                List<DeviceInfo> registeredDeviceList = new ArrayList();
                for (DeviceInfo deviceInfo : result) {
                    AntsLog.e(DevicesManager.TAG, "handle newDeviceList:" + deviceInfo.toString());
                    AntsLog.e(DevicesManager.TAG, "handle newDeviceList==:" + deviceInfo.interestsGetState);
                    // Known UIDs keep their existing object, updated from the server copy, so
                    // references held elsewhere stay valid; unknown UIDs are taken as new and
                    // counted as newly registered.
                    DeviceInfo sameUIDDevice = DevicesManager.this.getDeviceByUid(deviceInfo.UID);
                    if (sameUIDDevice != null) {
                        sameUIDDevice.updateDeviceInfo(deviceInfo);
                        newDeviceList.add(sameUIDDevice);
                    } else {
                        newDeviceList.add(deviceInfo);
                        registeredDeviceList.add(deviceInfo);
                    }
                }
                // Watched AP entries are not in the server reply, so they are copied over from the
                // current list to survive the refresh.
                newDeviceList.addAll(DevicesManager.this.getWatchedApDevices());
                DevicesManager.this.deviceList = newDeviceList;
                AntsLog.e("===", "=能力集前==");
                // Starts an asynchronous request; its reply later writes abilities into whatever
                // list deviceList holds at that time.
                DevicesManager.this.fetchAbilitySet();
                AntsLog.e("===", "=能力集后==");
                // Only exactly one new device sets the flag; zero or several new devices leave the
                // field as it was.
                if (registeredDeviceList.size() == 1) {
                    DevicesManager.this.pendingNewDeviceState = 0;
                }
                // Must run after deviceList is replaced, since it walks getVisibleDevices over the
                // new list.
                DevicesManager.this.initTnpDevices();
                try {
                    // A sort failure is swallowed so positions are still assigned and the list is
                    // still saved.
                    DevicesManager.this.sortDevicesByStickPosition(DevicesManager.this.deviceList);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (DevicesManager.this.deviceList != null) {
                        // Renumbers positions in sorted order starting at 2, for example three
                        // devices get 2, 3 and 4, and opens each camera before openAllCameras.
                        int i = 1;
                        for (DeviceInfo device : DevicesManager.this.deviceList) {
                            i++;
                            device.stickPosition = i;
                            AntsCameraManagerProxy.openCamera(device.toP2PDevice());
                        }
                        AntsCameraManagerProxy.openAllCameras();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Replaces the whole stored table with the merged list, so devices missing from
                // the reply are also removed from the database.
                DevicesDbManager.getInstance().replaceAll(DevicesManager.this.deviceList);
                resultCallback.handleCallBack(true, code, null);
            }

            public void onResult(int errorCode, Bundle data) {
                resultCallback.handleCallBack(false, errorCode, null);
            }
        };
        // Type 2 means two backends: the Mi client supplies only H18 and M20 devices, and the Yi
        // client supplies all others.
        if (HttpClientFactory.getType() == 2) {
            // Slot 0 tracks the Mi request and slot 1 the Yi request: 0 pending, 1 failed, 2
            // loaded. Each is set to 0 just before its request goes out.
            final int[] isSynced = new int[]{1, 1};
            final List<DeviceInfo> deviceInfos = new ArrayList();
            isSynced[0] = 0;
            HttpClientFactory.getClient(true).getDeviceList(ssid, bssid, username, new com.dorvania.yicamera.http.api.ResultCallback<List<DeviceInfo>>() {
                public void onResult(int code, List<DeviceInfo> result) {
                    AntsLog.d(DevicesManager.TAG, "deviceList Mi onSuccess code:" + code + ", size:" + (result != null ? result.size() : 0));
                    AntsLog.d(DevicesManager.TAG, "deviceList Mi onSuccess ist<DeviceInfo> result1=" + result);
                    isSynced[0] = 2;
                    // Filters the Mi reply to H18 or M20 models so the two replies never both add
                    // the same model family.
                    for (DeviceInfo info : result) {
                        if (info.isDeviceH18() || info.isDeviceM20()) {
                            deviceInfos.add(info);
                        }
                    }
                    DevicesManager.this.notifySyncResult(isSynced[0], isSynced[1], deviceInfos, yiRegister);
                }

                // On a Mi failure, the cached Mi devices are reused so they do not vanish from the
                // merged list.
                public void onResult(int errorCode, Bundle data) {
                    isSynced[0] = 1;
                    for (DeviceInfo info : DevicesManager.this.getVisibleDevices()) {
                        if (info.isH18OrM20Mi()) {
                            deviceInfos.add(info);
                        }
                    }
                    DevicesManager.this.notifySyncResult(isSynced[0], isSynced[1], deviceInfos, yiRegister);
                }
            });
            isSynced[1] = 0;
            HttpClientFactory.getClient(false).getDeviceList(ssid, bssid, username, new com.dorvania.yicamera.http.api.ResultCallback<List<DeviceInfo>>() {
                public void onResult(int code, List<DeviceInfo> result) {
                    AntsLog.d(DevicesManager.TAG, "deviceList Yi onSuccess code:" + code + ", size:" + (result != null ? result.size() : 0));
                    isSynced[1] = 2;
                    for (DeviceInfo info : result) {
                        // Keeps only the models the Mi branch skips.
                        if (!info.isDeviceH18() && !info.isDeviceM20()) {
                            deviceInfos.add(info);
                        }
                    }
                    DevicesManager.this.notifySyncResult(isSynced[0], isSynced[1], deviceInfos, yiRegister);
                }

                // On a Yi failure, the cached non-Mi devices are carried over in the same way.
                public void onResult(int errorCode, Bundle data) {
                    isSynced[1] = 1;
                    for (DeviceInfo info : DevicesManager.this.getVisibleDevices()) {
                        if (!info.isH18OrM20Mi()) {
                            deviceInfos.add(info);
                        }
                    }
                    DevicesManager.this.notifySyncResult(isSynced[0], isSynced[1], deviceInfos, yiRegister);
                }
            });
            // The two-client path ends here; yiRegister is called later from notifySyncResult.
            return;
        }
        HttpClientFactory.getClient(false).getDeviceList(ssid, bssid, username, yiRegister);
    }

    // Reports once both lists have answered: 1 means failed, 2 means loaded
    private void notifySyncResult(int isSynced1, int isSynced2, List<DeviceInfo> deviceInfos, com.dorvania.yicamera.http.api.ResultCallback<List<DeviceInfo>> callback) {
        AntsLog.d(TAG, "isSynced1:" + isSynced1 + ", isSynced2:" + isSynced2 + ", size:" + (deviceInfos != null ? deviceInfos.size() : 0));
        // Each reply calls this, but it acts only once neither slot is still 0. Example: Mi loads
        // first giving (2, 0) and nothing happens; Yi then fails giving (2, 1), and the merged
        // list, holding the Mi reply plus cached Yi devices, is reported as 20000. Only (1, 1)
        // reports -10002.
        if (isSynced1 > 0 && isSynced2 > 0) {
            if (isSynced1 == 1 && isSynced2 == 1) {
                callback.onResult(-10002, (Bundle) null);
            } else {
                callback.onResult(20000, deviceInfos);
            }
        }
    }

    /**
     * Same Wi-Fi and user lookup as refreshDeviceList, but it always uses the non-Mi client and
     * hands the raw list to the caller without merging, sorting or saving.
     */
    public void fetchDeviceList(Context context, com.dorvania.yicamera.http.api.ResultCallback<List<DeviceInfo>> callback) {
        String ssid = "";
        String bssid = "";
        String account = PreferenceHelper.getInstance().getString("USER_NAME");
        try {
            ssid = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getSSID();
            bssid = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getBSSID();
            if (ssid != null && ssid.startsWith("\"") && ssid.length() > 2) {
                ssid = ssid.substring(1, ssid.length() - 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpClientFactory.getClient(false).getDeviceList(ssid, bssid, account, callback);
    }

    /**
     * Changes only the in-memory list; nothing is written to the database here.
     */
    public void addDevice(DeviceInfo deviceInfo) {
        this.deviceList.add(deviceInfo);
    }

    /**
     * Chooses the backend from the device's model family, then removes the device from memory and
     * the database only after the server agrees.
     */
    public void deleteDevice(DeviceInfo deviceInfo, ResultCallback<Void> callback) {
        HttpClientFactory.getClient(deviceInfo.isH18OrM20Mi()).deleteDevice(PreferenceHelper.getInstance().getString("USER_NAME"), deviceInfo.DID, new com.dorvania.yicamera.http.api.ResultCallback<Void>() {
            public void onResult(int code, Void result) {
                // Both 20000 and 20243 are treated as a completed delete, so the local copy is
                // removed in either case.
                if (code == 20000 || code == 20243) {
                    DevicesManager.this.deviceList.remove(deviceInfo);
                    DevicesDbManager.getInstance().deleteByUid(deviceInfo.UID);
                    callback.handleCallBack(true, code, null);
                    return;
                }
                callback.handleCallBack(false, code, null);
            }

            public void onResult(int errorCode, Bundle data) {
                callback.handleCallBack(false, errorCode, null);
            }
        });
    }

    /**
     * Loads model info by showDid, rebuilds the device's ability map from it, and puts the same
     * object back into every list slot with that DID.
     */
    public void fetchDeviceAbilities(final DeviceInfo deviceInfo, final DeviceCallback callback) {
        OkHttpApiClient.getInstance().getModelInfo(deviceInfo.showDid, new PlatformJsonCallback() {
            public void onSuccess(JSONObject data) {
                // Clears existing abilities first, so a reply without an "abilities" object leaves
                // the device with no abilities at all.
                deviceInfo.resetAbilityInfo();
                deviceInfo.firmwareBranch = data.optString("firmwareBranch");
                deviceInfo.firmwareName = data.optString("firmwareName");
                JSONObject jsonAbilities = data.optJSONObject("abilities");
                // Only ability names in PlatformConst.Abilities are read; extra keys in the reply
                // are ignored.
                for (PlatformConst.Abilities ability : PlatformConst.Abilities.values()) {
                    String abilityKey = ability.toString();
                    JSONObject jsonAbility = jsonAbilities != null ? jsonAbilities.optJSONObject(abilityKey) : null;
                    if (jsonAbility != null) {
                        ShareTextInfo shareInfo = new ShareTextInfo();
                        shareInfo.text = abilityKey;
                        // The fields map one to one: support equal to "y" gives flagB, ex equal to
                        // "y" gives flagC, and ver, ver_qi, ver_fh and ver_sdk fill title,
                        // subtitle, link and image. Anything other than "y", including a missing
                        // key, gives false.
                        shareInfo.flagB = "y".equals(jsonAbility.optString("support"));
                        shareInfo.flagC = "y".equals(jsonAbility.optString("ex"));
                        shareInfo.titleText = jsonAbility.optString("ver");
                        shareInfo.subtitleText = jsonAbility.optString("ver_qi");
                        shareInfo.linkUrl = jsonAbility.optString("ver_fh");
                        shareInfo.imageUrl = jsonAbility.optString("ver_sdk");
                        deviceInfo.abilityMap.put(abilityKey, shareInfo);
                    }
                }
                // Replaces by DID rather than by reference, so a different object with the same
                // DID is swapped for this one.
                for (DeviceInfo each : DevicesManager.this.deviceList) {
                    if (each.DID.equals(deviceInfo.DID)) {
                        DevicesManager.this.deviceList.set(DevicesManager.this.deviceList.indexOf(each), deviceInfo);
                    }
                }
                if (callback != null) {
                    callback.onSuccess(deviceInfo);
                }
            }

            public void onFailure(int code, String errorMsg) {
                if (callback != null) {
                    callback.onFailure(ERROR_MODEL_INFO, code + ": " + errorMsg);
                }
            }

            public void onException(Exception e) {
                if (callback != null) {
                    callback.onFailure(ERROR_MODEL_INFO, e.getMessage());
                }
            }
        });
    }

    /**
     * Updates the name locally before the request so the UI shows it at once, and restores the old
     * name if the server refuses or the call fails.
     */
    public void setNickName(final DeviceInfo device, final String newNickName, final ResultCallback<Void> callback) {
        String account = UserManager.getInstance().getUser().getUserAccount();
        final String oldNickName = device.nickName;
        device.nickName = newNickName;
        HttpClientFactory.getClient(device.isH18OrM20Mi()).updateDevice(account, device, new com.dorvania.yicamera.http.api.ResultCallback<Boolean>() {
            public void onResult(int code, Boolean result) {
                if (code == 20000) {
                    // The database is written only after the server accepts the name, so a failed
                    // rename leaves the stored name unchanged.
                    DevicesDbManager.getInstance().setNickname(device.UID, newNickName);
                    device.nickName = newNickName;
                    callback.handleCallBack(true, code, null);
                    return;
                }
                device.nickName = oldNickName;
                callback.handleCallBack(false, code, null);
            }

            public void onResult(int errorCode, Bundle data) {
                device.nickName = oldNickName;
                callback.handleCallBack(false, errorCode, null);
            }
        });
    }

    /**
     * The four save methods share a pattern: null input reports -10002 without a request;
     * otherwise the new section is given the device's appParam and attached, then the whole
     * DeviceServerInfo is uploaded.
     */
    public void saveDeviceStatistics(DeviceServerInfo deviceInfo, ServerDeviceInfoPeopleStatistics peopleStatistics, com.dorvania.yicamera.http.api.ResultCallback callback) {
        if (deviceInfo == null || peopleStatistics == null) {
            callback.onResult(-10002, (Bundle) null);
            return;
        }
        peopleStatistics.update(deviceInfo.appParam);
        deviceInfo.peopleStatistics = peopleStatistics;
        uploadServerDeviceInfo(deviceInfo, callback);
    }

    /**
     * Only powerOn is null-checked; powerOff is used directly.
     */
    public void saveDevicePowerSchedule(DeviceServerInfo deviceInfo, ServerDeviceInfoPowerSchedule powerOn, ServerDeviceInfoPowerSchedule powerOff, com.dorvania.yicamera.http.api.ResultCallback callback) {
        if (deviceInfo == null || powerOn == null) {
            callback.onResult(-10002, (Bundle) null);
            return;
        }
        // Each schedule is passed its own key together with the shared appParam.
        powerOn.update(deviceInfo.appParam, "schedule_power_on");
        powerOff.update(deviceInfo.appParam, "schedule_power_off");
        deviceInfo.powerOnSchedule = powerOn;
        deviceInfo.powerOffSchedule = powerOff;
        uploadServerDeviceInfo(deviceInfo, callback);
    }

    public void saveDeviceAlarmInfo(DeviceServerInfo deviceInfo, VideoRecordConfig recordConfig, com.dorvania.yicamera.http.api.ResultCallback callback) {
        if (deviceInfo == null || recordConfig == null) {
            callback.onResult(-10002, (Bundle) null);
            return;
        }
        recordConfig.update(deviceInfo.appParam);
        deviceInfo.recordConfig = recordConfig;
        uploadServerDeviceInfo(deviceInfo, callback);
    }

    public void saveDeviceExtraInfo(DeviceServerInfo deviceInfo, RouterBackupConfig config, com.dorvania.yicamera.http.api.ResultCallback callback) {
        if (deviceInfo == null || config == null) {
            callback.onResult(-10002, (Bundle) null);
            return;
        }
        config.update(deviceInfo.appParam);
        deviceInfo.routerBackup = config;
        uploadServerDeviceInfo(deviceInfo, callback);
    }

    /**
     * Sends the DeviceServerInfo through the queryDeviceInfo client call. Any JSON reply is
     * reported as 20000 without looking at its code, and any non-JSON reply as -10002.
     */
    public void uploadServerDeviceInfo(DeviceServerInfo deviceInfo, final com.dorvania.yicamera.http.api.ResultCallback callback) {
        User user = UserManager.getInstance().getUser();
        new CloudApiClient2(user.getUserToken(), user.getUserTokenSecret()).queryDeviceInfo(user.getUserAccount(), deviceInfo, new JsonResponseHandler() {
            public void onJsonResult(int statusCode, JSONObject response) {
                AntsLog.d(DevicesManager.TAG, "setDeviceInfo success");
                callback.onResult(20000, (Object) null);
            }

            public void onResult(int statusCode, String response) {
                AntsLog.d(DevicesManager.TAG, "setDeviceInfo failure " + statusCode);
                callback.onResult(-10002, (Bundle) null);
            }
        });
    }

    /**
     * Queries cloud-service status only when RuntimeFlags.firstLaunchFlag is set and at least one
     * device supports cloud; otherwise it reports -10002 at once without a request.
     */
    public void queryCloudDevices(final com.dorvania.yicamera.http.api.ResultCallback callback) {
        AntsLog.d(TAG, "-------queryCloudDevice------");
        boolean hasCloudDevice = false;
        for (DeviceInfo deviceInfo : this.deviceList) {
            if (RuntimeFlags.firstLaunchFlag && deviceInfo.isSupportCloudDevice()) {
                hasCloudDevice = true;
                break;
            }
        }
        if (hasCloudDevice) {
            User user = UserManager.getInstance().getUser();
            new CloudApiClient2(user.getUserToken(), user.getUserTokenSecret()).queryCloudDevices(user.getUserAccount(), new JsonResponseHandler() {
                public void onJsonResult(int statusCode, JSONObject response) {
                    int status = response.optInt("code");
                    AntsLog.d(DevicesManager.TAG, "response : " + response.toString());
                    // Every device's cloud fields are cleared and saved first, so a device missing
                    // from the reply ends up with no cloud service rather than keeping stale
                    // dates.
                    if (status == 20000) {
                        for (DeviceInfo deviceInfo : DevicesManager.this.deviceList) {
                            deviceInfo.cloudStartTime = 0;
                            deviceInfo.cloudEndTime = 0;
                            deviceInfo.cloudServiceType = 0;
                            deviceInfo.updateShowCloudState(false);
                        }
                        DevicesDbManager.getInstance().saveAll(DevicesManager.this.deviceList);
                        JSONArray devices = response.optJSONArray("devices");
                        // Throws if "devices" is absent, since devices is then null.
                        List<DeviceInfo> devicesToSave = new ArrayList(devices.length());
                        for (int i = 0; i < devices.length(); i++) {
                            JSONObject jsonDeviceInfo = devices.optJSONObject(i);
                            DeviceInfo deviceInfo = DevicesManager.getInstance().getDeviceByUid(jsonDeviceInfo.optString("uid"));
                            if (deviceInfo != null) {
                                // The server gives seconds and the device stores milliseconds; for
                                // example start 1000 becomes 1000000.
                                deviceInfo.cloudStartTime = jsonDeviceInfo.optLong("start") * 1000;
                                deviceInfo.cloudEndTime = jsonDeviceInfo.optLong("end") * 1000;
                                deviceInfo.cloudServiceType = jsonDeviceInfo.optInt("subType");
                                // The cloud badge is shown when subType plus
                                // AppDateUtil.daysBetween(now, end) is zero or more.
                                deviceInfo.updateShowCloudState(((long) deviceInfo.cloudServiceType) + AppDateUtil.daysBetween(System.currentTimeMillis(), deviceInfo.cloudEndTime) >= 0);
                                devicesToSave.add(deviceInfo);
                            }
                        }
                        DevicesDbManager.getInstance().saveAll(devicesToSave);
                        callback.onResult(20000, (Object) null);
                        return;
                    }
                    callback.onResult(-10002, (Bundle) null);
                }

                public void onResult(int statusCode, String response) {
                    callback.onResult(-10002, (Bundle) null);
                }
            });
            return;
        }
        callback.onResult(-10002, (Bundle) null);
    }

    /**
     * Returns without calling callback when the camera's UID is not in the list, so callers must
     * not wait on a reply in that case.
     */
    public void fetchDeviceInfoFromCamera(final AntsCamera camera, final DeviceCallback callback) {
        DeviceInfo deviceInfo = getDeviceByUid(camera.getUID());
        if (deviceInfo == null) {
            AntsLog.e(TAG, " null device, return ");
            return;
        }
        OkHttpApiClient.getInstance().getModelInfo(deviceInfo.showDid, new PlatformJsonCallback() {
            public void onSuccess(JSONObject data) {
                // Looks the device up again when the reply arrives, because refreshDeviceList may
                // have replaced the list since the request went out.
                DeviceInfo localDevice = DevicesManager.this.getDeviceByUid(camera.getUID());
                DevicesManager.this.applyDeviceAbilities(data, localDevice, camera, callback);
            }

            public void onFailure(int code, String errorMsg) {
                if (callback != null) {
                    callback.onFailure(ERROR_MODEL_INFO, code + ": " + errorMsg);
                }
            }

            public void onException(Exception e) {
                if (callback != null) {
                    callback.onFailure(ERROR_MODEL_INFO, e.getMessage());
                }
            }
        });
    }

    /**
     * Unlike fetchDeviceAbilities, abilities are cleared only when the reply holds a non-empty
     * "abilities" object; a missing or empty one keeps the previous map while firmware fields are
     * still overwritten.
     */
    private void applyDeviceAbilities(JSONObject data, DeviceInfo deviceInfo, AntsCamera camera, DeviceCallback callback) {
        JSONObject jsonAbilities = data.optJSONObject("abilities");
        if (jsonAbilities != null && jsonAbilities.length() > 0) {
            deviceInfo.resetAbilityInfo();
        }
        deviceInfo.firmwareBranch = data.optString("firmwareBranch");
        deviceInfo.firmwareName = data.optString("firmwareName");
        for (PlatformConst.Abilities ability : PlatformConst.Abilities.values()) {
            String abilityKey = ability.toString();
            JSONObject jsonAbility = jsonAbilities != null ? jsonAbilities.optJSONObject(abilityKey) : null;
            if (jsonAbility != null) {
                ShareTextInfo shareInfo = new ShareTextInfo();
                shareInfo.text = abilityKey;
                shareInfo.flagB = "y".equals(jsonAbility.optString("support"));
                shareInfo.flagC = "y".equals(jsonAbility.optString("ex"));
                shareInfo.titleText = jsonAbility.optString("ver");
                shareInfo.subtitleText = jsonAbility.optString("ver_qi");
                shareInfo.linkUrl = jsonAbility.optString("ver_fh");
                shareInfo.imageUrl = jsonAbility.optString("ver_sdk");
                deviceInfo.abilityMap.put(abilityKey, shareInfo);
            }
        }
        // Puts this object back into each list slot with the same DID, so the list holds the
        // updated instance.
        for (DeviceInfo each : this.deviceList) {
            if (each.DID.equals(deviceInfo.DID)) {
                this.deviceList.set(this.deviceList.indexOf(each), deviceInfo);
            }
        }
        // A second step over the camera connection: success is reported only after the camera also
        // returns its device info, which is stored on the camera's info object first.
        camera.getCommandHelper().getDeviceInfo(new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp>() {
            public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp respResult) {
                handleDeviceInfo(respResult);
            }

            private void handleDeviceInfo(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp respResult) {
                camera.getCameraInfo().deviceInfo = respResult;
                if (callback != null) {
                    callback.onSuccess(deviceInfo);
                }
            }

            public void onError(int errno) {
                if (callback != null) {
                    callback.onFailure(ERROR_DEVICE_INFO, "get info from device failed : errCode " + errno);
                }
            }
        });
    }

    /**
     * Wraps queryServerDeviceInfo for one UID.
     */
    public void getServerDeviceInfo(final String uid, final com.dorvania.yicamera.http.api.ResultCallback<DeviceServerInfo> callback) {
        List<String> uidList = new ArrayList();
        uidList.add(uid);
        queryServerDeviceInfo(uidList, new com.dorvania.yicamera.http.api.ResultCallback<List<DeviceServerInfo>>() {
            public void onResult(int code, List<DeviceServerInfo> data) {
                // The callback reports success for the first entry whose uid matches; if none
                // matches, it reports -10002.
                for (DeviceServerInfo deviceInfo : data) {
                    if (!TextUtils.isEmpty(deviceInfo.uid) && deviceInfo.uid.equals(uid)) {
                        callback.onResult(20000, deviceInfo);
                        return;
                    }
                }
                callback.onResult(-10002, (Bundle) null);
            }

            public void onResult(int errorCode, Bundle data) {
                callback.onResult(errorCode, data);
            }
        });
    }

    /**
     * Requests the TNP DID, server string and license for uid, stores them in preferences under
     * the UID-keyed TNP_ prefixes that initTnpDevices reads, and pushes them into camera when both
     * are present. An empty uid does nothing and never calls callback.
     */
    public void bindTnpDevice(final String uid, final AntsCamera camera, boolean synchronous, final ResponseCallback<String> callback) {
        if (!TextUtils.isEmpty(uid)) {
            User user = UserManager.getInstance().getUser();
            new CloudApiClient(user.getUserToken(), user.getUserTokenSecret()).getTnpDeviceInfo(user.getUserAccount(), uid, new JsonResponseHandler() {
                public void onJsonResult(int statusCode, JSONObject response) {
                    if (response != null) {
                        int code = response.optInt("code");
                        JSONObject data = response.optJSONObject("data");
                        // A non-20000 code or missing data fails without touching the stored
                        // values, so the old TNP settings stay in place.
                        if (code != 20000 || data == null) {
                            if (callback != null) {
                                callback.onError(statusCode, "");
                                return;
                            }
                            return;
                        }
                        String tnpDidString = data.optString("DID", "");
                        String tnpSevString = data.optString("InitString", "");
                        // Keeps only the text before the first colon; for example "abc:def" stores
                        // "abc", and a value without a colon is kept whole.
                        String license = data.optString("License", "").split(":")[0];
                        PreferenceHelper.getInstance().putString("TNP_DID_PREFIX_" + uid, tnpDidString);
                        PreferenceHelper.getInstance().putString("TNP_SEV_PREFIX_" + uid, tnpSevString);
                        PreferenceHelper.getInstance().putString("TNP_KEY_PREFIX_" + uid, license);
                        // The values are saved even when empty, but only a non-empty pair is
                        // pushed into a non-null camera.
                        if (!(TextUtils.isEmpty(tnpSevString) || TextUtils.isEmpty(license) || camera == null)) {
                            camera.updateTnpConnectInfo(tnpSevString, license);
                        }
                        if (callback != null) {
                            callback.onSuccess("");
                        }
                    } else if (callback != null) {
                        callback.onError(statusCode, "");
                    }
                }

                public void onResult(int statusCode, String response) {
                    if (callback != null) {
                        callback.onError(statusCode, response);
                    }
                }
            });
        }
    }

    /**
     * Matches on showDid and updates only the first match. The database call runs even when no
     * device matched.
     */
    public synchronized void updateFirmwareVersion(String did, String version) {
        for (int i = 0; i < this.deviceList.size(); i++) {
            DeviceInfo deviceInfo = this.deviceList.get(i);
            if (deviceInfo.showDid.equals(did)) {
                deviceInfo.firmwareVersion = version;
                this.deviceList.set(i, deviceInfo);
                break;
            }
        }
        DevicesDbManager.getInstance().setFirmwareVersion(did, version);
    }

    /**
     * Returns per-hour algorithm data as a TreeMap, so entries come back sorted by time.
     */
    public void queryDeviceMetadata(String deviceId, String queryDate, final com.dorvania.yicamera.http.api.ResultCallback<SortedMap<Long, Integer>> callback) {
        User user = UserManager.getInstance().getUser();
        new CloudApiClient2(user.getUserToken(), user.getUserTokenSecret()).queryAlgorithmData(user.getUserAccount(), deviceId, queryDate, new JsonResponseHandler() {
            public void onJsonResult(int statusCode, JSONObject response) {
                if (response.optInt("code") == 20000) {
                    SortedMap<Long, Integer> resultList = new TreeMap();
                    JSONObject jsonMetadatas = response.optJSONObject("data");
                    if (jsonMetadatas != null) {
                        JSONArray array = jsonMetadatas.optJSONArray("metadata");
                        if (array != null && array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject item = array.optJSONObject(i);
                                long time = AppDateUtil.parseDateHour(item.optString("time"));
                                int data = item.optInt("data");
                                // Entries whose time parses to zero or less are dropped. A 20000
                                // reply without data or metadata still succeeds with an empty map.
                                if (time > 0) {
                                    resultList.put(Long.valueOf(time), Integer.valueOf(data));
                                }
                            }
                        }
                    }
                    callback.onResult(20000, resultList);
                    return;
                }
                callback.onResult(-10002, (Bundle) null);
            }

            public void onResult(int errorCode, String data) {
                callback.onResult(-10002, (Bundle) null);
            }
        });
    }

    /**
     * Runs the upload from the main thread through a Handler post; the request is only started
     * here, and its outcome goes to httpHandler.
     */
    public void forwardRequest(String fileName, String fileMd5, String jsonData, String sessionKey, com.loopj.android.http.AsyncHttpResponseHandler httpHandler) {
        final String key = sessionKey;
        final String name = fileName;
        final String md5 = fileMd5;
        final String json = jsonData;
        final com.loopj.android.http.AsyncHttpResponseHandler handler = httpHandler;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                UpgradeHttpClient upgradeHttpClient = new UpgradeHttpClient();
                // A null key or one not starting with "A" takes the upgrade call; keys starting
                // with "A" take upgradeFirmware.
                if (key == null || !key.startsWith("A")) {
                    upgradeHttpClient.upgrade(name, md5, json, key, handler);
                } else {
                    upgradeHttpClient.upgradeFirmware(name, md5, json, key, handler);
                }
            }
        });
    }

    /**
     * Sorts in place by ascending stickPosition. Collections.sort is stable, so devices with equal
     * positions keep their relative order.
     */
    public void sortDevicesByStickPosition(List<DeviceInfo> deviceList) {
        Collections.sort(deviceList, new Comparator<DeviceInfo>() {
            public int compare(DeviceInfo leftDevice, DeviceInfo rightDevice) {
                if (leftDevice == null || rightDevice == null) {
                    return 1;
                }
                int leftPosition = leftDevice.stickPosition;
                int rightPosition = rightDevice.stickPosition;
                if (leftPosition < rightPosition) {
                    return -1;
                }
                if (leftPosition == rightPosition) {
                    return 0;
                }
                return 1;
            }
        });
    }

    /**
     * Copies timezone, language and DID from the server into matching cached devices and saves
     * them. The callback gets a uid-to-did map that also includes UIDs with no local device.
     */
    public void refreshServerDeviceInfo(List<String> uidList, final com.dorvania.yicamera.http.api.ResultCallback callback) {
        if (uidList == null || uidList.size() <= 0) {
            // Null or empty input reports -10002 without a request.
            callback.onResult(-10002, (Bundle) null);
        } else {
            queryServerDeviceInfo(uidList, new com.dorvania.yicamera.http.api.ResultCallback<List<DeviceServerInfo>>() {
                public void onResult(int code, List<DeviceServerInfo> data) {
                    Map<String, String> resultMap = new HashMap();
                    List<DeviceInfo> updateDevices = new ArrayList(data.size());
                    for (DeviceServerInfo deviceServerInfo : data) {
                        DeviceInfo deviceInfo = DevicesManager.this.getDeviceByUid(deviceServerInfo.uid);
                        if (deviceInfo != null && deviceInfo.UID.equals(deviceServerInfo.uid)) {
                            deviceInfo.timeZone = deviceServerInfo.timezone;
                            deviceInfo.language = deviceServerInfo.language;
                            deviceInfo.showDid = deviceServerInfo.did;
                            updateDevices.add(deviceInfo);
                        }
                        resultMap.put(deviceServerInfo.uid, deviceServerInfo.did);
                    }
                    DevicesDbManager.getInstance().saveAll(updateDevices);
                    callback.onResult(20000, resultMap);
                }

                public void onResult(int errorCode, Bundle data) {
                    callback.onResult(-10002, (Bundle) null);
                }
            });
        }
    }

    /**
     * Fetches the new device's details from the Mi or non-Mi client, then replaces any cached
     * entry with the same UID and saves the new one.
     */
    public void addNewDevice(boolean isFromMi, String username, String bssid, String productId, String deviceName, String userToken, String userTokenSecret, final ResultCallback<DeviceInfo> callback) {
        com.dorvania.yicamera.http.api.ResultCallback<DeviceInfo> newDeviceCb = new com.dorvania.yicamera.http.api.ResultCallback<DeviceInfo>() {
            public void onResult(int code, DeviceInfo deviceInfo) {
                if (code == 20000) {
                    DeviceInfo sameUidDevice = DevicesManager.this.getDeviceByUid(deviceInfo.UID);
                    if (sameUidDevice != null) {
                        // Removing by UID first keeps the list from holding two entries for one
                        // camera after re-adding it.
                        DevicesManager.this.deviceList.remove(sameUidDevice);
                    }
                    // These three values are set on every device added through this path before it
                    // is stored.
                    deviceInfo.viewAccount = "admin";
                    deviceInfo.isPrivate = true;
                    deviceInfo.productId = "1";
                    DevicesManager.this.deviceList.add(deviceInfo);
                    DevicesDbManager.getInstance().saveDevice(deviceInfo);
                }
                // On a non-20000 code the callback still gets the DeviceInfo from the client, with
                // success false.
                callback.handleCallBack(code == 20000, code, deviceInfo);
            }

            public void onResult(int errorCode, Bundle data) {
                callback.handleCallBack(false, errorCode, null);
            }
        };
        HttpClientFactory.getClient(isFromMi).getDeviceDetail(username, bssid, productId, deviceName, userToken, userTokenSecret, newDeviceCb);
    }

    /**
     * Refuses only when the UID is already present with interestsGetState equal to 1; an empty
     * list or an unknown UID always allows it.
     */
    public boolean canAddDevice(String uid) {
        for (DeviceInfo deviceInfo : this.deviceList) {
            if (TextUtils.equals(deviceInfo.UID, uid) && deviceInfo.interestsGetState == 1) {
                return false;
            }
        }
        return true;
    }

    public Map<String, DeviceTagInfo.DeviceTagBean> getTagMap() {
        return this.deviceTagMap;
    }

    /**
     * Removes by equals from memory only; the database still holds the device until the next
     * replaceAll or deleteByUid.
     */
    public void removeDevice(DeviceInfo data) {
        this.deviceList.remove(data);
    }

    /**
     * Puts the device in the list in place of the one with its UID, or adds it, and tells the
     * observers (from the older DevicesManager).
     */
    public void updateMyDeviceInfo(DeviceInfo newDeviceInfo) {
        // An entry with a null UID never matches, so it is appended.
        if (newDeviceInfo == null) return;
        for (int i = 0; i < this.deviceList.size(); i++) {
            if (newDeviceInfo.UID != null && newDeviceInfo.UID.equals(this.deviceList.get(i).UID)) {
                this.deviceList.set(i, newDeviceInfo);
                // setChanged must come before notifyObservers; without it java.util.Observable
                // skips the notification.
                setChanged();
                notifyObservers();
                return;
            }
        }
        this.deviceList.add(newDeviceInfo);
        setChanged();
        notifyObservers();
    }

    // Queues the device and starts the sync worker thread on first use
    public void triggerSyncByUid(String uid) {
        AntsLog.e(TAG, " trigger sync uid " + uid);
        DeviceInfo deviceInfo = getDeviceByUid(uid);
        if (deviceInfo == null) {
            AntsLog.e(TAG, "trigger no device");
            return;
        }
        this.syncQueue.add(deviceInfo);
        // The thread and handler are created together on the first trigger and reused for all
        // later syncs.
        if (this.syncThread == null) {
            this.syncThread = new HandlerThread(TAG);
            this.syncThread.start();
            this.syncHandler = new Handler(this.syncThread.getLooper(), new SyncRetryHandler());
        }
        // A new round always starts with the queue head, which is the device just added when the
        // queue was empty; during a round the new device simply waits its turn.
        if (!this.syncing) {
            Message msg = this.syncHandler.obtainMessage();
            msg.what = 1;
            // Sent as a retry message so it goes through the handler's retry counting like any
            // later attempt.
            msg.obj = this.syncQueue.get(0);
            msg.sendToTarget();
        }
    }

    /**
     * Opens and connects the camera and sends the sync command; exactly one of success, error or
     * the 15 s timeout then drives the handler.
     */
    private void triggerDeviceSync(final DeviceInfo uidInfo) {
        // syncing stays true until a what-0 message finds the queue empty. While it is true,
        // triggerSyncByUid only enqueues and does not start a new round.
        this.syncing = true;
        final AntsCamera camera = AntsCameraManagerProxy.openCamera(uidInfo.toP2PDevice());
        camera.connect();
        AntsLog.e(TAG, "do trigger sync uid " + uidInfo.UID);
        final Runnable retryTimeout = new Runnable() {
            public void run() {
                Message msg = DevicesManager.this.syncHandler.obtainMessage();
                msg.what = 1;
                msg.obj = uidInfo;
                msg.sendToTarget();
                AntsLog.d(DevicesManager.TAG, "send retry message " + uidInfo.UID);
            }
        };
        // Arms the timeout before sending, so a command that never answers still yields a what-1
        // retry after 15000 ms.
        this.syncHandler.postDelayed(retryTimeout, 15000);
        camera.getCommandHelper().triggerDeviceSyncInfoFromServer(1, new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlTriggerDeviceSyncResp>() {
            public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlTriggerDeviceSyncResp respResult) {
                AntsLog.D("-------发送成功-------");
                // Cancelling the timeout first keeps a late timeout from starting a second retry
                // for a device that already succeeded.
                DevicesManager.this.syncHandler.removeCallbacks(retryTimeout);
                try {
                    // The device leaves the queue only here or at the retry limit, which keeps the
                    // what-0 handler's head-of-queue logic correct.
                    DevicesManager.this.syncQueue.remove(uidInfo);
                    AntsLog.d(DevicesManager.TAG, "remove success device " + uidInfo.UID);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                uidInfo.retryCount = 0;
                Message msg = DevicesManager.this.syncHandler.obtainMessage();
                msg.what = 0;
                msg.sendToTarget();
            }

            public void onError(int errno) {
                AntsLog.D("-------发送失败-------");
                // The timeout is cancelled here too, so each failure produces one retry message,
                // not two.
                DevicesManager.this.syncHandler.removeCallbacks(retryTimeout);
                Message msg = DevicesManager.this.syncHandler.obtainMessage();
                msg.what = 1;
                msg.obj = uidInfo;
                msg.sendToTarget();
            }
        });
    }

    /**
     * Updates memory and the database only for a known UID; an unknown UID is ignored.
     */
    public void setViewPassword(String uid, String viewPassword) {
        DeviceInfo deviceInfo = getDeviceByUid(uid);
        if (deviceInfo != null) {
            deviceInfo.viewPassword = viewPassword;
            DevicesDbManager.getInstance().setViewPassword(uid, viewPassword);
        }
    }

    /**
     * Copies the entries into the owned list; null just clears it.
     */
    public void setInvitees(List<InvitationInfoInvitee> invitees) {
        this.inviteeList.clear();
        if (invitees != null) {
            this.inviteeList.addAll(invitees);
        }
    }

    /**
     * Requests server info for all UIDs at once and returns one DeviceServerInfo per requested
     * UID, in the same order.
     */
    public void queryServerDeviceInfo(final List<String> uidList, final com.dorvania.yicamera.http.api.ResultCallback<List<DeviceServerInfo>> callback) {
        User user = UserManager.getInstance().getUser();
        new CloudApiClient2(user.getUserToken(), user.getUserTokenSecret()).queryDevicesInfo(user.getUserAccount(), uidList, new JsonResponseHandler() {
            public void onJsonResult(int statusCode, JSONObject response) {
                AntsLog.d(DevicesManager.TAG, "getServerDeviceInfo response=" + response);
                if (response.optInt("code") == 20000) {
                    JSONObject jsonResult = response.optJSONObject("data");
                    // A 20000 reply without a data object, or a null uidList, falls through to
                    // -10002.
                    if (!(jsonResult == null || uidList == null)) {
                        List<DeviceServerInfo> resultList = new ArrayList();
                        for (String uid : uidList) {
                            JSONObject jsonObject = jsonResult.optJSONObject(uid);
                            DeviceServerInfo deviceServerInfo = new DeviceServerInfo();
                            // A UID missing from the reply still gets an entry, left unparsed, so
                            // the list length always equals uidList's.
                            if (jsonObject != null) {
                                deviceServerInfo.parse(uid, jsonObject);
                            }
                            resultList.add(deviceServerInfo);
                        }
                        callback.onResult(20000, resultList);
                        return;
                    }
                }
                callback.onResult(-10002, (Bundle) null);
            }

            public void onResult(int statusCode, String response) {
                callback.onResult(-10002, (Bundle) null);
            }
        });
    }

    /**
     * Empty or null UIDs return null; otherwise the first entry with that UID wins, including
     * watched AP entries.
     */
    public DeviceInfo getDeviceByUid(String uid) {
        if (TextUtils.isEmpty(uid)) {
            return null;
        }
        for (DeviceInfo deviceInfo : this.deviceList) {
            if (uid.equals(deviceInfo.UID)) {
                return deviceInfo;
            }
        }
        return null;
    }

    public List<DeviceInfo> getDeviceList() {
        return this.deviceList;
    }

    /**
     * Builds a new list each call, so callers may change it without affecting deviceList.
     */
    public List<DeviceInfo> getVisibleDevices() {
        List<DeviceInfo> visibleList = new ArrayList();
        for (DeviceInfo each : this.deviceList) {
            if (!each.watchedAp) {
                visibleList.add(each);
            }
        }
        return visibleList;
    }

    /**
     * Refreshes TNP data for one device and switches it to TNP only when the returned DID is type
     * 2. Failures and other codes are ignored, leaving the device as it was.
     */
    public void fetchTnpInfo(final DeviceInfo uidInfo) {
        if (!TextUtils.isEmpty(uidInfo.getUid())) {
            User user = UserManager.getInstance().getUser();
            new CloudApiClient(user.getUserToken(), user.getUserTokenSecret()).refreshTnpDeviceInfo(user.getUserAccount(), uidInfo.getUid(), new JsonResponseHandler() {
                public void onJsonResult(int statusCode, JSONObject response) {
                    if (response != null) {
                        int code = response.optInt("code");
                        JSONObject data = response.optJSONObject("data");
                        if (code == 20000 && data != null) {
                            String did = data.optString("DID", "");
                            String sev = data.optString("InitString", "");
                            // Takes the text before the first colon, as bindTnpDevice does.
                            String key = data.optString("License", "").split(":")[0];
                            PreferenceHelper.getInstance().putString("TNP_DID_PREFIX_" + uidInfo.getUid(), did);
                            PreferenceHelper.getInstance().putString("TNP_SEV_PREFIX_" + uidInfo.getUid(), sev);
                            PreferenceHelper.getInstance().putString("TNP_KEY_PREFIX_" + uidInfo.getUid(), key);
                            // The values are saved to preferences whatever the DID type, so the
                            // next initTnpDevices run can still decide from them.
                            if (P2PDevice.getDeviceType(did) == 2) {
                                uidInfo.type = 2;
                                uidInfo.P2PID = did;
                                uidInfo.tnpServerString = sev;
                                uidInfo.tnpLicenseKey = key;
                                DevicesManager.initTnp(false);
                            }
                        }
                    }
                }

                public void onResult(int statusCode, String response) {
                }
            });
        }
    }

    public DeviceInfo getDeviceByDid(String did) {
        if (TextUtils.isEmpty(did)) {
            return null;
        }
        for (DeviceInfo deviceInfo : this.deviceList) {
            if (did.equals(deviceInfo.DID)) {
                return deviceInfo;
            }
        }
        return null;
    }

    /**
     * Sorts a fresh visible-only list, leaving deviceList order untouched.
     */
    public List<DeviceInfo> getSortedVisibleDevices() {
        List<DeviceInfo> resultList = getVisibleDevices();
        sortDevicesByStickPosition(resultList);
        return resultList;
    }

    /**
     * Like getDeviceByUid but skips watched AP entries.
     */
    public DeviceInfo getOwnDeviceByUid(String uid) {
        if (TextUtils.isEmpty(uid)) {
            return null;
        }
        for (DeviceInfo deviceInfo : this.deviceList) {
            if (uid.equals(deviceInfo.UID) && !deviceInfo.watchedAp) {
                return deviceInfo;
            }
        }
        return null;
    }

    // Keeps only the first watched AP device without an SSID
    public List<DeviceInfo> getWatchedApDevices() {
        boolean checkEmptySsid = false;
        List<DeviceInfo> resultList = new ArrayList();
        for (DeviceInfo deviceInfo : this.deviceList) {
            if (deviceInfo.watchedAp) {
                // Example: AP entries with SSIDs "", "lab" and "" give "" and "lab"; the second
                // empty one is dropped.
                if (checkEmptySsid && TextUtils.isEmpty(deviceInfo.apSsid)) {
                    AntsLog.e(TAG, "ignore empty ssid");
                } else {
                    if (TextUtils.isEmpty(deviceInfo.apSsid)) {
                        checkEmptySsid = true;
                    }
                    resultList.add(deviceInfo);
                }
            }
        }
        return resultList;
    }

    public DeviceInfo getDeviceByShowDid(String showDid) {
        if (TextUtils.isEmpty(showDid)) {
            return null;
        }
        for (DeviceInfo each : this.deviceList) {
            if (showDid.equals(each.showDid)) {
                return each;
            }
        }
        return null;
    }

    /**
     * Own cameras only (shareType 0) whose deviceType is 1 or 3.
     */
    public List<DeviceInfo> getOwnedCameras() {
        List<DeviceInfo> resultList = new ArrayList();
        for (DeviceInfo each : this.deviceList) {
            if (each.shareType == 0 && (each.deviceType() == 1 || each.deviceType() == 3)) {
                resultList.add(each);
            }
        }
        return resultList;
    }

    /**
     * Like getDeviceByShowDid but skips watched AP entries.
     */
    public DeviceInfo getVisibleDeviceByShowDid(String showDid) {
        if (TextUtils.isEmpty(showDid)) {
            return null;
        }
        for (DeviceInfo deviceInfo : this.deviceList) {
            if (showDid.equals(deviceInfo.showDid) && !deviceInfo.watchedAp) {
                return deviceInfo;
            }
        }
        return null;
    }

    private DevicesManager() {
        // Copy-on-write so the sync handler can iterate while another thread adds devices without
        // a ConcurrentModificationException.
        this.syncQueue = new CopyOnWriteArrayList();
        this.initialSyncState = 0;
        this.initialRetryState = 1;
        this.deviceJsonArray = new JSONArray();
        this.syncing = false;
    }

    public JSONArray getDeviceJsonArray() {
        return this.deviceJsonArray;
    }

    /**
     * With an empty did the flags are ORed over every device the user may view; with a did, only
     * devices with that DID count.
     */
    public DeviceFeatures getFeatureFlags(String did) {
        DeviceFeatures features = new DeviceFeatures();
        // An empty list returns all flags false, including enabled.
        if (this.deviceList == null || this.deviceList.size() == 0) {
            return features;
        }
        features.enabled = true;
        for (DeviceInfo deviceInfo : this.deviceList) {
            if (deviceInfo.hasViewPermission() && (TextUtils.isEmpty(did) || deviceInfo.DID.equals(did))) {
                // Each flag is set either by a model rule that is skipped for CM devices, or by
                // the device's own ability check; a flag once set stays set.
                if ((!deviceInfo.isDeviceCM() && (deviceInfo.isDeviceH21() || deviceInfo.isSupportH265())) || deviceInfo.isSupportHuman_detect()) {
                    features.humanDetect = true;
                }
                if (deviceInfo.babyCamSupport()) {
                    features.babyCam = true;
                }
                if ((!deviceInfo.isDeviceCM() && (deviceInfo.isDeviceH20() || deviceInfo.isDeviceH21() || deviceInfo.isDeviceY19() || deviceInfo.isDeviceY20() || deviceInfo.isDeviceH30())) || deviceInfo.isSupportBaby_cry()) {
                    features.babyCry = true;
                }
                if ((!deviceInfo.isDeviceCM() && deviceInfo.isDeviceH21()) || deviceInfo.isSupportGestures()) {
                    features.gestures = true;
                }
                if ((!deviceInfo.isDeviceCM() && deviceInfo.isCloudTerrace()) || deviceInfo.isSupportMotion_track()) {
                    features.motionTrack = true;
                }
                if ((!deviceInfo.isDeviceCM() && (deviceInfo.isDeviceH21() || deviceInfo.isSupportH265())) || deviceInfo.isSupportAbnormal_voice()) {
                    features.abnormalVoice = true;
                }
                if ((!deviceInfo.isDeviceCM() && deviceInfo.isSupportH265() && !deviceInfo.isDeviceH307()) || deviceInfo.isSupportVoice_cmd()) {
                    features.voiceCmd = true;
                    features.voiceCmdExtra = true;
                }
                if (deviceInfo.poweredByBattery()) {
                    features.battery = true;
                    // When a single DID is asked for, a battery device turns enabled off; in the
                    // all-devices case enabled stays true.
                    if (!TextUtils.isEmpty(did)) {
                        features.enabled = false;
                    }
                }
                if (deviceInfo.isSupportDoorBell()) {
                    features.doorBell = true;
                }
                if (deviceInfo.isSupportFaceDetect()) {
                    features.faceDetect = true;
                }
            }
        }
        return features;
    }

    public List<InvitationInfoInvitee> getInvitees() {
        return this.inviteeList;
    }

    /**
     * Stores every SettingInfo key into the device's settingMap: as an Integer when getInt
     * succeeds, otherwise as the string value, or "" when the key is absent.
     */
    private JSONObject applyDeviceSettings(String uid, JSONObject response) throws Exception {
        AntsLog.d(TAG, "get device setting " + response.toString());
        JSONObject jsonData = response.optJSONObject("data");
        DeviceInfo deviceInfo = getDeviceByUid(uid);
        // Missing data or an unknown UID leaves settings untouched, but the response still passes
        // through as a success.
        if (jsonData == null || deviceInfo == null) {
            AntsLog.e(TAG, " get device setting data is null");
        } else {
            for (SettingInfo info : SettingInfo.values()) {
                Object value;
                try {
                    // org.json's getInt also accepts numeric strings, so "5" is stored as Integer
                    // 5; text like "on" throws and falls back to the string.
                    value = Integer.valueOf(jsonData.getInt(info.getKey()));
                } catch (Exception e) {
                    AntsLog.e(TAG, "get int error " + info.getKey());
                    value = jsonData.optString(info.getKey(), "");
                }
                deviceInfo.settingMap.put(info.getKey(), value);
            }
        }
        return response;
    }

    /**
     * Same thread pattern as the setters: request and parsing on io, result on the main thread.
     */
    public Observable<JSONObject> fetchDeviceSettings(String uid) {
        return CloudApi.getUserAppSettins(uid).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).map(jsonObject -> applyDeviceSettings(uid, jsonObject)).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Visible devices with cloud support that are either owned or viewable.
     */
    public List<DeviceInfo> getCloudSupportedDevices() {
        List<DeviceInfo> result = new ArrayList();
        for (DeviceInfo each : this.deviceList) {
            if (!each.watchedAp && each.isSupportFeature(DeviceFeature.cloudSupport) && (each.isMyDevice() || (!each.isMyDevice() && each.hasViewPermission()))) {
                result.add(each);
            }
        }
        return result;
    }

    public List<DeviceInfo> getMyCloudDevices() {
        List<DeviceInfo> result = new ArrayList();
        for (DeviceInfo deviceInfo : this.deviceList) {
            if (deviceInfo.isMyDevice() && !deviceInfo.watchedAp && deviceInfo.isSupportFeature(DeviceFeature.cloudSupport)) {
                result.add(deviceInfo);
            }
        }
        return result;
    }

    /**
     * Clears both memory and the database, so nothing comes back on the next getInstance load.
     */
    public void clearDevices() {
        this.deviceList.clear();
        DevicesDbManager.getInstance().deleteAll();
    }

    /**
     * Sends one request per device and sets videoAlertFlag only when pushFlagVideo is "1"; failed
     * requests leave the flag unchanged, and nothing is saved.
     */
    public void refreshAlarmSwitches() {
        for (final DeviceInfo deviceInfo : this.deviceList) {
            HttpClientFactory.getClient(deviceInfo.isH18OrM20Mi()).getAlertSwitch(deviceInfo.DID, UserManager.getInstance().getUser().getUserAccount(), new com.dorvania.yicamera.http.api.ResultCallback<AlertSwitchInfo>() {
                public void onResult(int code, AlertSwitchInfo result) {
                    AntsLog.d(DevicesManager.TAG, " getAlarmInfo ->AlertSwitchInfo: " + result);
                    deviceInfo.videoAlertFlag = "1".equals(result.pushFlagVideo);
                }

                public void onResult(int errorCode, Bundle data) {
                }
            });
        }
    }

    /**
     * Marks devices online or offline, then sorts and saves the whole list and emits true once
     * every TNP status query has answered. It runs on io and emits on the main thread.
     */
    public Single<Boolean> checkOnlineStatus() {
        return Single.create(new SingleOnSubscribe<Boolean>() {
            public void subscribe(final SingleEmitter<Boolean> e) throws Exception {
                // Counts queries still waiting; each reply or error lowers it, and the one that
                // brings it to zero does the sort, save and emit.
                final int[] count = new int[]{0};
                for (final DeviceInfo deviceInfo : DevicesManager.this.getVisibleDevices()) {
                    // Mi H18 and M20 devices are skipped and keep their current online state.
                    if (!deviceInfo.isH18OrM20Mi()) {
                        long bindTime = PreferenceHelper.getInstance().getLong("DEVICE_BIND_TIME_PREFIX_" + deviceInfo.UID, -1);
                        // Only TNP devices bound more than 180000 ms (three minutes) ago with a
                        // license are asked; all others are marked online. A missing bind time
                        // reads as -1, which makes now minus it large, so it counts as old.
                        if (deviceInfo.type != 2 || System.currentTimeMillis() - bindTime <= 180000 || TextUtils.isEmpty(deviceInfo.tnpLicenseKey)) {
                            deviceInfo.online = true;
                            deviceInfo.lastOnlineTime = -1;
                        } else {
                            count[0] = count[0] + 1;
                            AntsCameraTnp camera = (AntsCameraTnp) AntsCameraManagerProxy.openCamera(deviceInfo.toP2PDevice());
                            camera.registerCameraListener();
                            camera.getCommandHelper().getOnlineStatus(new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlOnlineStatusResp>() {
                                public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlOnlineStatusResp respResult) {
                                    count[0] = count[0] - 1;
                                    AntsLog.d(DevicesManager.TAG, "getTnpDeviceOnlineStatus, count:" + count[0] + ", uid:" + deviceInfo.UID + ", online:" + respResult.online + ", lastLoginTime:" + (respResult.lastOnlineTime > 0 ? AppDateUtil.formatFullDateTime(((long) respResult.lastOnlineTime) * 1000) : Long.valueOf(respResult.lastOnlineTime)));
                                    if (respResult.online == 0) {
                                        // An earlier offline time is kept when the device was
                                        // already offline with a positive time; otherwise the
                                        // reported seconds become milliseconds, for example 1700
                                        // becomes 1700000.
                                        if (deviceInfo.online || deviceInfo.lastOnlineTime <= 0) {
                                            deviceInfo.online = false;
                                            deviceInfo.lastOnlineTime = ((long) respResult.lastOnlineTime) * 1000;
                                        }
                                    } else {
                                        deviceInfo.online = true;
                                        deviceInfo.lastOnlineTime = -1;
                                    }
                                    if (count[0] <= 0) {
                                        try {
                                            Collections.sort(DevicesManager.this.deviceList);
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                        DevicesDbManager.getInstance().replaceAll(DevicesManager.this.deviceList);
                                        e.onSuccess(Boolean.valueOf(true));
                                    }
                                }

                                public void onError(int errno) {
                                    count[0] = count[0] - 1;
                                    AntsLog.d(DevicesManager.TAG, "getTnpDeviceOnlineStatus, count:" + count[0] + ", uid:" + deviceInfo.UID + ", onError");
                                    if (count[0] <= 0) {
                                        Collections.sort(DevicesManager.this.deviceList);
                                        DevicesDbManager.getInstance().replaceAll(DevicesManager.this.deviceList);
                                        e.onSuccess(Boolean.valueOf(true));
                                    }
                                }
                            });
                        }
                    }
                }
                // Covers the case where no device needed a query, so the Single still completes.
                if (count[0] <= 0) {
                    Collections.sort(DevicesManager.this.deviceList);
                    DevicesDbManager.getInstance().replaceAll(DevicesManager.this.deviceList);
                    e.onSuccess(Boolean.valueOf(true));
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * True when any viewable device is an H21.
     */
    public boolean hasOwnDevice() {
        if (this.deviceList == null) {
            return false;
        }
        for (DeviceInfo deviceInfo : this.deviceList) {
            if (deviceInfo.isDeviceH21() && deviceInfo.hasViewPermission()) {
                return true;
            }
        }
        return false;
    }

    public boolean hasLapseVideoDevice() {
        if (this.deviceList == null) {
            return false;
        }
        for (DeviceInfo deviceInfo : this.deviceList) {
            // An ability marked ex counts only for devices with isMy set; others need just support
            // and view permission.
            if (deviceInfo.isSupportLapse_video() && deviceInfo.hasViewPermission() && (!deviceInfo.isAbilityEx(PlatformConst.Abilities.LAPSE_VIDEO) || deviceInfo.isMy)) {
                return true;
            }
        }
        return false;
    }

    public boolean hasPanoramaDevice() {
        if (this.deviceList == null) {
            return false;
        }
        for (DeviceInfo deviceInfo : this.deviceList) {
            if (deviceInfo.isSupportPanorama_photo() && deviceInfo.hasViewPermission()) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when any viewable device is outside the Mi H18/M20 group.
     */
    public boolean hasNonH18Device() {
        if (this.deviceList == null) {
            return false;
        }
        for (DeviceInfo deviceInfo : this.deviceList) {
            if (!deviceInfo.isH18OrM20Mi() && deviceInfo.hasViewPermission()) {
                return true;
            }
        }
        return false;
    }

    public boolean hasLapseDevice() {
        if (this.deviceList == null) {
            return false;
        }
        for (DeviceInfo deviceInfo : this.deviceList) {
            if (deviceInfo.isSupportLapse_video() && deviceInfo.hasViewPermission()) {
                return true;
            }
        }
        return false;
    }

    public boolean hasFaceDetectDevice() {
        if (this.deviceList == null) {
            return false;
        }
        for (DeviceInfo deviceInfo : this.deviceList) {
            if (deviceInfo.isSupportFaceDetect()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Fetches every model's abilities, rebuilds deviceJsonArray, reassigns each cached device's
     * ability map by model, and saves the list. Both refresh events are posted on success, server
     * error and exception alike.
     */
    public void fetchAbilitySet() {
        AntsLog.e("===", "能力集 111===:");
        // Cleared before the request, so until the reply arrives getDeviceJsonArray returns an
        // empty array.
        this.deviceJsonArray = new JSONArray();
        User user = UserManager.getInstance().getUser();
        new CloudApiClient2(user.getUserToken(), user.getUserTokenSecret()).queryDeviceModelList(user.getUserAccount(), new JsonResponseHandler() {
            public void onJsonResult(int statusCode, JSONObject response) {
                AntsLog.e("===", "能力集 111:");
                try {
                    // A non-20000 reply keeps every device's existing abilities and only posts the
                    // events.
                    if (response.optInt("code") == 20000) {
                        JSONObject result = response.optJSONObject("data");
                        AntsLog.e("===", "能力集:" + response.toString());
                        JSONArray iotArray = result.optJSONArray("iot");
                        int iotCount = iotArray != null ? iotArray.length() : 0;
                        JSONArray yiArray = result.optJSONArray("yi");
                        int yiCount = yiArray != null ? yiArray.length() : 0;
                        // Sized at count times 4/3 plus 1 so the map holds every model under the
                        // default 0.75 load factor; for example 9 models gives capacity 13.
                        Map<String, Map<String, ShareTextInfo>> modelAbilities = new HashMap((((yiCount + iotCount) * 4) / 3) + 1);
                        ShareTextInfo shareTextInfo;
                        for (int i = 0; i < iotCount; i++) {
                            JSONObject jsonModelInfo = iotArray.optJSONObject(i);
                            Map<String, ShareTextInfo> itemMap = new HashMap(((PlatformConst.Abilities.values().length * 4) / 3) + 1);
                            JSONObject iotModelAbilities = jsonModelInfo.optJSONObject("abilities");
                            for (int k = 0; k < PlatformConst.Abilities.values().length; k++) {
                                String abilityName = PlatformConst.Abilities.values()[k].toString();
                                JSONObject abilityObject = iotModelAbilities.optJSONObject(abilityName);
                                if (abilityObject != null) {
                                    shareTextInfo = new ShareTextInfo();
                                    shareTextInfo.text = abilityName;
                                    shareTextInfo.flagB = "y".equals(abilityObject.optString("support"));
                                    shareTextInfo.flagC = "y".equals(abilityObject.optString("ex"));
                                    shareTextInfo.titleText = abilityObject.optString("ver");
                                    shareTextInfo.subtitleText = abilityObject.optString("ver_qi");
                                    shareTextInfo.linkUrl = abilityObject.optString("ver_fh");
                                    shareTextInfo.imageUrl = abilityObject.optString("ver_sdk");
                                    itemMap.put(abilityName, shareTextInfo);
                                }
                            }
                            String model = jsonModelInfo.optString("model");
                            AntsLog.e("===", "----------- iot ： model = " + model);
                            modelAbilities.put(model, itemMap);
                            // IoT and Yi model objects are both appended, IoT first, in reply
                            // order.
                            DevicesManager.this.deviceJsonArray.put(jsonModelInfo);
                        }
                        Map<String, String> firmwareMap = new HashMap(((yiCount * 4) / 3) + 1);
                        for (int i = 0; i < yiCount; i++) {
                            JSONObject jsonModelInfo = yiArray.optJSONObject(i);
                            Map<String, ShareTextInfo> itemMap = new HashMap(((PlatformConst.Abilities.values().length * 4) / 3) + 1);
                            JSONObject abilityObject = jsonModelInfo.optJSONObject("abilities");
                            for (int j = 0; j < PlatformConst.Abilities.values().length; j++) {
                                String paramName = PlatformConst.Abilities.values()[j].toString();
                                JSONObject innerItem = abilityObject.optJSONObject(paramName);
                                if (innerItem != null) {
                                    shareTextInfo = new ShareTextInfo();
                                    shareTextInfo.text = paramName;
                                    shareTextInfo.flagB = "y".equals(innerItem.optString("support"));
                                    shareTextInfo.flagC = "y".equals(innerItem.optString("ex"));
                                    shareTextInfo.titleText = innerItem.optString("ver");
                                    shareTextInfo.subtitleText = innerItem.optString("ver_qi");
                                    shareTextInfo.linkUrl = innerItem.optString("ver_fh");
                                    shareTextInfo.imageUrl = innerItem.optString("ver_sdk");
                                    itemMap.put(paramName, shareTextInfo);
                                }
                            }
                            String innerModel = jsonModelInfo.optString("model");
                            AntsLog.e("===", "----------- yi ： model = " + innerModel);
                            modelAbilities.put(innerModel, itemMap);
                            // Only Yi models record a firmware branch; IoT devices never get one
                            // from here.
                            firmwareMap.put(innerModel, jsonModelInfo.optString("firmwareBranch"));
                            DevicesManager.this.deviceJsonArray.put(jsonModelInfo);
                        }
                        if (!(DevicesManager.this.deviceList == null || DevicesManager.this.deviceList.isEmpty())) {
                            for (DeviceInfo subDevice : DevicesManager.this.deviceList) {
                                // Cleared for every device, so a device whose model is not in the
                                // reply ends up with no abilities.
                                subDevice.abilityMap.clear();
                                Map<String, ShareTextInfo> modelCpbArray;
                                if (subDevice.isDeviceCM()) {
                                    // IoT devices are matched by the first five characters of their DID
                                    if (!(TextUtils.isEmpty(subDevice.showDid) || subDevice.showDid.length() <= 5)) {
                                        modelCpbArray = modelAbilities.get(subDevice.showDid.substring(0, 5));
                                        if (modelCpbArray != null) {
                                            AntsLog.e("===", "----------- iot-update ： model = " + subDevice.showDid);
                                            subDevice.abilityMap.putAll(modelCpbArray);
                                        }
                                    }
                                } else {
                                    modelCpbArray = modelAbilities.get(String.valueOf(subDevice.serverModel));
                                    if (modelCpbArray != null) {
                                        AntsLog.e("===", "----------- yi-update ： model = " + subDevice.serverModel);
                                        subDevice.abilityMap.putAll(modelCpbArray);
                                    }
                                    // Set even when the model is missing, which stores null as the
                                    // branch.
                                    subDevice.firmwareBranch = firmwareMap.get(String.valueOf(subDevice.serverModel));
                                }
                            }
                            DevicesDbManager.getInstance().saveAll(DevicesManager.this.deviceList);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Posted after the save, so listeners see the updated list and database.
                RxBus.getInstance().post(new AbilityUpdateEvent());
                RxBus.getInstance().post(new DeviceAbilityRefreshEvent());
            }

            public void onResult(int statusCode, String response) {
                AntsLog.e("===", "能力集 失败:" + response);
                RxBus.getInstance().post(new AbilityUpdateEvent());
                RxBus.getInstance().post(new DeviceAbilityRefreshEvent());
            }
        });
    }

    /**
     * Owned devices that are not watched AP entries, typed as DeviceInfo2.
     */
    public List<DeviceInfo2> getMyDevices() {
        List<DeviceInfo2> result = new ArrayList();
        for (DeviceInfo deviceInfo : this.deviceList) {
            if (deviceInfo.isMyDevice() && !deviceInfo.watchedAp) {
                result.add(deviceInfo);
            }
        }
        return result;
    }

    public List<DeviceInfo2> getAllVisibleDevices() {
        List<DeviceInfo2> visibleList = new ArrayList();
        for (DeviceInfo each : this.deviceList) {
            if (!each.watchedAp) {
                visibleList.add(each);
            }
        }
        return visibleList;
    }

    /**
     * Counts online visible devices against visible devices plus pending invitees; for example 3
     * visible with 2 online and 1 invitee gives "2/4".
     */
    public String getOnlineRatio() {
        int onlineCount = 0;
        int totalCount = 0;
        try {
            for (DeviceInfo each : this.deviceList) {
                if (!each.watchedAp) {
                    totalCount++;
                    if (each.online) {
                        onlineCount++;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        totalCount += getInstance().getInvitees().size();
        // An empty list returns "" even if invitees exist; a list holding only AP entries gives
        // "0/" plus the invitee count.
        return this.deviceList.isEmpty() ? "" : onlineCount + "/" + totalCount;
    }

    public boolean hasMyDevice() {
        for (DeviceInfo item : getVisibleDevices()) {
            if (item.isMyDevice()) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when a visible owned device supports cloud service.
     */
    public boolean hasOwnCloudDevice() {
        for (DeviceInfo item : getVisibleDevices()) {
            if (item.isMyDevice() && item.isSupportCloudDevice()) {
                return true;
            }
        }
        return false;
    }
}
