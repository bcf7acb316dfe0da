/*
 * Adapts the MiHomeRemoteApi callback API to the app's HttpClientApi interface. Each method
 * forwards to the remote API with an anonymous MiHomeCallback and converts the remote models into
 * app beans (DeviceInfo, AlertInfo, AlertSwitchInfo) through deviceToDeviceInfo and
 * alertToAlertInfo. Success is usually reported as code 20000 with data, and failure mostly as
 * -10002, though some methods pass the remote code through and some remote errors are turned into
 * onSuccess with another code. checkDevice shares a short-lived device cache across calls. Alert
 * deletion runs as chained batch requests. Remote times are in seconds, while the beans hold
 * milliseconds.
 */
package com.dorvania.yicamera.http.v2;

import android.content.Context;

import com.dorvania.yicamera.bean.AlertInfo;
import com.dorvania.yicamera.bean.AlertSwitchInfo;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.xiaomi.mihome.sdk.api.MiHomeCallback;
import com.xiaomi.mihome.sdk.api.model.Alert;
import com.xiaomi.mihome.sdk.api.model.AlertSwitch;
import com.xiaomi.mihome.sdk.api.model.Device;
import com.xiaomi.mihome.sdk.api.model.Scene;
import com.xiaomi.mihome.sdk.internal.MiHomeRemoteApi;
import com.syvolin.log.AntsLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

public class MiHttpClientApiImpl implements HttpClientApi {
    private static final String TAG = "MiHttpClientApiImpl";
    /**
     * Upper limit on alerts sent in one deleteAlerts request.
     */
    private static final int BATCH_DELETE_ALERT_SIZE = 20;
    /**
     * Resends allowed per batch after a -4 failure; the budget is restored for each new batch.
     */
    private static final int BATCH_DELETE_RETRY_TIME = 1;


    private MiHomeRemoteApi homeRemoteApi;
    private Context mContext;
    /**
     * Converted result of the latest getNewDevice call, shared by checkDevice calls. It can hold
     * null entries for devices that deviceToDeviceInfo rejects.
     */
    private List<DeviceInfo> checkDeviceList;
    /**
     * Time in milliseconds of the last successful remote fetch, checked against a 3000 ms window.
     */
    private long checkDeviceTime;

    public MiHttpClientApiImpl(Context context, Long clientId, String accessToken) {
        mContext = context;
        homeRemoteApi = new MiHomeRemoteApi(context, clientId, accessToken);
        // Runs on every construction, so each new client's remote API gets the current user-agent;
        // header errors are logged inside and do not stop construction.
        HttpClientFactory.registerMiHttpHeader(context, homeRemoteApi);
    }

    @Override
    public void getDeviceList(String ssid, String bssid, String userId, final HttpClientCallback<List<DeviceInfo>> callback) {
        homeRemoteApi.getDeviceList(null, null, ssid, bssid, new MiHomeCallback<List<Device>>() {
            @Override
            public void onSuccess(List mDeviceList) {
                List<DeviceInfo> deviceInfos = new ArrayList<>();
                if (mDeviceList != null && mDeviceList.size() > 0) {
                    for (Device mDevice : (List<Device>) mDeviceList) {
                        DeviceInfo deviceInfo = deviceToDeviceInfo(mDevice);
                        // Drops devices deviceToDeviceInfo rejects (null) and shared devices.
                        if (deviceInfo != null && !deviceInfo.isShare) {
                            // Owned devices are appended and the others are inserted at the front,
                            // so the others appear first in reverse arrival order. Example:
                            // A(owned), B, C arrive and give [C, B, A].
                            if (deviceInfo.isMy) {
                                deviceInfos.add(deviceInfo);
                            } else {
                                deviceInfos.add(0, deviceInfo);
                            }
                        }
                    }
                }
                // A null or empty remote list still reports success, with an empty list.
                callback.onSuccess(20000, deviceInfos);
            }

            @Override
            public void onFailure(int code, String message) {
                // The remote code and message are discarded; callers only see -10002.
                callback.onFailure(-10002, null);
            }
        });
    }

    @Override
    public void bindDevice(String userId, final String uid, final String did, String deviceName, String deviceLocation, String key, final HttpClientCallback<DeviceInfo> callback) {
        homeRemoteApi.bindDevice(did, key, "", new MiHomeCallback<String>() {
            @Override
            public void onSuccess(String o) {
                // After binding, refetches the whole device list with empty ssid and bssid to find
                // the bound device by its did.
                homeRemoteApi.getDeviceList(null, null, "", "", new MiHomeCallback<List<Device>>() {
                    @Override
                    public void onSuccess(List mDeviceList) {
                        if (mDeviceList != null && mDeviceList.size() > 0) {
                            for (int i = 0; i < mDeviceList.size(); i++) {
                                DeviceInfo deviceInfo = deviceToDeviceInfo((Device) mDeviceList.get(i));
                                if (deviceInfo != null) {
                                    // The first converted device whose DID equals did is returned.
                                    // If it was filtered out or absent, the code falls through to
                                    // the failure below.
                                    if (deviceInfo.DID.equals(did)) {
                                        callback.onSuccess(20000, deviceInfo);
                                        return;
                                    }
                                }
                            }
                        }
                        callback.onFailure(-10002, null);
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        callback.onFailure(-10002, null);
                    }
                });
            }

            @Override
            public void onFailure(int errorCode, String reason) {
                // Only error -6 is parsed: reason is read as JSON and its "ret" is mapped to
                // onSuccess with a distinct code. ret -5 gives 30105, ret -4 gives 20272, and any
                // other value gives 30103, including a missing ret, which optInt reads as 0.
                // Unparsable JSON also gives 30103, so callers must check the code, not just which
                // callback fired.
                if (errorCode == -6) {
                    try {
                        JSONObject jsonObject = new JSONObject(reason);
                        int ret = jsonObject.optInt("ret");
                        if (ret == -5) {
                            callback.onSuccess(30105, null);
                        } else if (ret == -4) {
                            callback.onSuccess(20272, null);
                        } else {
                            callback.onSuccess(30103, null);
                        }
                    } catch (Exception e) {
                        callback.onSuccess(30103, null);
                    }
                } else {
                    callback.onFailure(-10002, null);
                }
            }
        });
    }

    @Override
    public void unbindDevice(String userId, String did, final HttpClientCallback<Void> callback) {
        homeRemoteApi.unbindDevice(did, new MiHomeCallback<String>() {
            @Override
            public void onSuccess(String o) {
                callback.onSuccess(20000, null);
            }

            @Override
            public void onFailure(int errorCode, String reason) {
                callback.onFailure(-10002, null);
            }
        });
    }

    @Override
    public void checkDevice(String ssid, String bssid, String userid, final String uid, final HttpClientCallback<Boolean> callback) {
        // The cache is used only when filled and younger than 3000 ms. Example: a fetch at t=10000
        // serves calls up to t=12999, and a call at t=13000 goes remote.
        if (checkDeviceList != null && System.currentTimeMillis() - checkDeviceTime < 3000) {
            AntsLog.d("MiHttpClient", "check Device local");
            DeviceInfo deviceInfo = null;
            for (DeviceInfo tmp : checkDeviceList) {
                // Null entries from rejected devices are skipped; a null uid never matches, since
                // equals(null) is false.
                if (tmp != null)
                    if (tmp.UID.equals(uid)) {
                        deviceInfo = tmp;
                        break;
                    }
            }
            if (deviceInfo != null) {
                // A cached list with no device of this uid is reported as a failure.
                callback.onSuccess(20000, ((DeviceInfo) deviceInfo).isVerifyCode);
            } else {
                callback.onFailure(-10002, null);
            }
        } else {
            AntsLog.d("MiHttpClient", "check Device remote");
            homeRemoteApi.getNewDevice(ssid, bssid, new MiHomeCallback<List<Device>>() {
                @Override
                public void onSuccess(List mDeviceList) {
                    // The time is stamped on every successful answer, even an empty one, so an
                    // empty answer is also cached and repeat calls within 3 s fail locally.
                    checkDeviceTime = System.currentTimeMillis();
                    if (checkDeviceList == null) {
                        checkDeviceList = new ArrayList<>();
                    } else {
                        // The cache is replaced, not merged, with the new answer.
                        checkDeviceList.clear();
                    }

                    DeviceInfo matched = null;
                    if (mDeviceList != null && mDeviceList.size() > 0) {
                        for (int i = 0; i < mDeviceList.size(); i++) {
                            DeviceInfo deviceInfo = deviceToDeviceInfo((Device) mDeviceList.get(i));
                            // Null results are stored too, which is why the cached lookup checks
                            // for null.
                            checkDeviceList.add(deviceInfo);
                            if (deviceInfo != null) {
                                if (matched == null && deviceInfo.UID.equals(uid)) {
                                    // The whole list is still cached after the first match.
                                    matched = deviceInfo;
                                }
                            }
                        }
                    }
                    if (matched != null) {
                        callback.onSuccess(20000, matched.isVerifyCode);
                        return;
                    }
                    callback.onFailure(-10002, null);
                }

                @Override
                public void onFailure(int code, String message) {
                    // A remote failure leaves the earlier cache and timestamp untouched.
                    callback.onFailure(-10002, null);
                }
            });
        }
    }

    @Override
    public void getDevicePassword(final String did, String pincode, final HttpClientCallback<String> callback) {
        homeRemoteApi.getCameraPasswd(did, pincode, new MiHomeCallback<String>() {
            @Override
            public void onSuccess(String password) {
                callback.onSuccess(20000, password);
            }

            @Override
            public void onFailure(int code, String message) {
                // Code -1 becomes success code 20202 with an empty password, and -13 is passed as
                // success code -13 with an empty string; any other code becomes failure -10002.
                if (code == -1) {
                    callback.onSuccess(20202, "");
                } else if (code == -13) {
                    callback.onSuccess(-13, "");
                } else {
                    callback.onFailure(-10002, null);
                }
            }
        });
    }

    @Override
    public void updateDevice(String userid, final DeviceInfo deviceInfo, final HttpClientCallback<Boolean> callback) {
        // Builds a minimal Device carrying only the fields copied from deviceInfo; the rename
        // sends nickName as the new name.
        Device device = new Device();
        device.mDid = deviceInfo.DID;
        device.mToken = deviceInfo.viewPassword;
        device.mProductId = deviceInfo.productId;
        device.mModel = deviceInfo.model;
        String newName = deviceInfo.nickName;
        homeRemoteApi.modifyDeviceName(device, newName, new MiHomeCallback<String>() {
            @Override
            public void onSuccess(String result) {
                callback.onSuccess(20000, true);
            }

            @Override
            public void onFailure(int code, String message) {
                callback.onFailure(-10002, null);
            }
        });
    }

    @Override
    public void getBindKey(String userid, final HttpClientCallback<String> callback) {
        homeRemoteApi.getBindKey(new MiHomeCallback<String>() {
            @Override
            public void onSuccess(String s) {
                callback.onSuccess(20000, s);
            }

            @Override
            public void onFailure(int code, String message) {
                // Unlike most methods here, the remote error code is passed through to the caller.
                callback.onFailure(code, null);
            }
        });
    }

    @Override
    public void checkBindKey(String bindKey, final HttpClientCallback<JSONObject> callback) {
        homeRemoteApi.checkBindKey(bindKey, new MiHomeCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                callback.onSuccess(20000, jsonObject);
            }

            @Override
            public void onFailure(int code, String message) {
                callback.onFailure(code, null);
            }
        });
    }

    @Override
    public void getAlertList(String userid, long start, long end, int pageSize, final HttpClientCallback<List<AlertInfo>> callback) {
        // Model, type and key are fixed, so only "event"/"motion" alerts of "yunyi.camera.v1" are
        // queried.
        homeRemoteApi.getAlertList("yunyi.camera.v1", "event", "motion", start, end, pageSize, new MiHomeCallback<List<Alert>>() {
            @Override
            public void onSuccess(List mAlertList) {
                AntsLog.d(TAG, "getAlertList onSuccess:" + mAlertList.size());
                List<AlertInfo> alertInfos = new ArrayList<>();
                for (Alert mAlert : (List<Alert>) mAlertList) {
                    AlertInfo mAlertInfo = alertToAlertInfo(mAlert);
                    // Null conversions and alerts with category -1 are dropped.
                    if (mAlertInfo != null && mAlertInfo.mCategory != -1)
                        alertInfos.add(mAlertInfo);
                }
                Collections.sort(alertInfos, new Comparator<AlertInfo>() {
                    @Override
                    public int compare(AlertInfo lhs, AlertInfo rhs) {
                        // Sorts newest first by comparing rather than subtracting longs, which
                        // avoids int overflow. Example: times 1000, 3000, 2000 become 3000, 2000,
                        // 1000.
                        return lhs.mTime < rhs.mTime ? 1 : (lhs.mTime == rhs.mTime ? 0 : -1);
                    }
                });
                AntsLog.d(TAG, "getAlertList callback return:" + alertInfos.size());
                callback.onSuccess(20000, alertInfos);
            }

            @Override
            public void onFailure(int code, String message) {
                AntsLog.d(TAG, "getAlertList onFailure.");
                callback.onFailure(code, null);
            }
        });
    }

    @Override
    public void deleteAlertList(String userid, List<AlertInfo> mAlertInfoList, final HttpClientCallback<Boolean> callback) {
        List<Alert> mAlertList = new ArrayList<>();
        for (int i = 0; i < mAlertInfoList.size(); i++) {
            AlertInfo mAlertInfo = mAlertInfoList.get(i);
            Alert mAlert = new Alert();
            mAlert.mDid = mAlertInfo.mDid;
            // Milliseconds go back to seconds by integer division, e.g. 1500999 becomes 1500,
            // undoing the factor applied in alertToAlertInfo.
            mAlert.mTime = mAlertInfo.mTime / 1000L;
            mAlert.mType = "event";
            mAlert.mKey = "motion";
            mAlertList.add(mAlert);
        }
        // An empty input list reaches deleteAlertListWithRetry, which reports failure -10002.
        deleteAlertListWithRetry(mAlertList, BATCH_DELETE_RETRY_TIME, callback);
    }

    @Override
    public void getAlertSwitch(String did, String userid, final HttpClientCallback<AlertSwitchInfo> callback) {
        homeRemoteApi.listScene(did, "4", did, "", new MiHomeCallback<List<Scene>>() {
            @Override
            public void onSuccess(List<Scene> mSceneList) {
                if (mSceneList != null && mSceneList.size() > 0) {
                    // Only the first returned scene is read.
                    Scene tmpScene = mSceneList.get(0);
                    AlertSwitch mAlertSwitch = tmpScene.getAlertSwitchFromSetting();
                    AlertSwitchInfo alertSwitchInfo = new AlertSwitchInfo();
                    // Disabled alarm maps to "0", and start and end hour both 24 map to "1". Any
                    // other hours map to "2" with the range kept, e.g. 8 to 18 gives flag "2",
                    // start 8, end 18.
                    if (mAlertSwitch.mEnableAlarm == 0) {
                        alertSwitchInfo.mFlag = "0";
                    } else {
                        if (mAlertSwitch.mStartHour == 24 && mAlertSwitch.mEndHour == 24) {
                            alertSwitchInfo.mFlag = "1";
                        } else {
                            alertSwitchInfo.mFlag = "2";
                            alertSwitchInfo.mStart = mAlertSwitch.mStartHour;
                            alertSwitchInfo.mEnd = mAlertSwitch.mEndHour;
                        }
                    }
                    alertSwitchInfo.mRate = "";
                    alertSwitchInfo.mIsVideo = mAlertSwitch.mIsUploadAlertVideo;
                    // The scene is kept so setAlertSwitch can write back to the same scene.
                    alertSwitchInfo.mScene = tmpScene;
                    callback.onSuccess(20000, alertSwitchInfo);
                } else {
                    // No scene means off; mScene stays null, so setAlertSwitch will build a new
                    // Scene.
                    AlertSwitchInfo alertSwitchInfo = new AlertSwitchInfo();
                    alertSwitchInfo.mFlag = "0";
                    callback.onSuccess(20000, alertSwitchInfo);
                }
            }

            @Override
            public void onFailure(int code, String message) {
                callback.onFailure(code, null);
            }
        });
    }

    @Override
    public void setAlertSwitch(String did, String userid, AlertSwitchInfo alertSwitchInfo, final HttpClientCallback<Void> callback) {
        Scene mScene = alertSwitchInfo.mScene;
        if (mScene == null) {
            mScene = new Scene();
        }
        // Reverse of getAlertSwitch: "0" disables with placeholder hours 8 to 18, and "1" uses 24
        // to 24. Every other flag, such as "2", uses mStart and mEnd, with minutes always "0".
        if (alertSwitchInfo.mFlag.equals("0")) {
            mScene.setAlertSwitchToSetting("0", alertSwitchInfo.mIsVideo, "8", "0", "18", "0");
        } else if (alertSwitchInfo.mFlag.equals("1")) {
            mScene.setAlertSwitchToSetting("1", alertSwitchInfo.mIsVideo, "24", "0", "24", "0");
        } else {
            mScene.setAlertSwitchToSetting("1", alertSwitchInfo.mIsVideo, "" + alertSwitchInfo.mStart, "0", "" + alertSwitchInfo.mEnd, "0");
        }
        homeRemoteApi.setScene(mScene, new MiHomeCallback<String>() {
            @Override
            public void onSuccess(String s) {
                callback.onSuccess(20000, null);
            }

            @Override
            public void onFailure(int code, String message) {
                callback.onFailure(code, null);
            }
        });
    }

    @Override
    public void checkPincode(String userid, String deviceUid, String pincode, final HttpClientCallback<Boolean> callback) {
        homeRemoteApi.pincodeCheck(deviceUid, pincode, new MiHomeCallback<Integer>() {
            @Override
            public void onSuccess(Integer resCode) {
                AntsLog.d("pincode", "checkPincode result:" + resCode);
                // Result 0 gives success true and -1 gives success false; any other result is a
                // failure.
                if (resCode == 0)
                    callback.onSuccess(20000, true);
                else if (resCode == -1)
                    callback.onSuccess(20000, false);
                else
                    callback.onFailure(-10002, null);
            }

            @Override
            public void onFailure(int code, String message) {
                AntsLog.d("pincode", "checkPincode failure");
                callback.onFailure(-10002, null);
            }
        });
    }

    @Override
    public void setPincode(String userid, String deviceUid, String pincode, String oldPincode, final HttpClientCallback<Boolean> callback) {
        homeRemoteApi.pincodeSet(deviceUid, pincode, oldPincode, new MiHomeCallback<Integer>() {
            @Override
            public void onSuccess(Integer resCode) {
                AntsLog.d("pincode", "setPincode result:" + resCode);
                // Only result 0 counts as success; every other result becomes -10002.
                if (resCode == 0)
                    callback.onSuccess(20000, true);
                else
                    callback.onFailure(-10002, null);
            }

            @Override
            public void onFailure(int code, String message) {
                AntsLog.d("pincode", "setPincode failure");
                callback.onFailure(-10002, null);
            }
        });
    }

    private AlertInfo alertToAlertInfo(Alert mAlert) {
        AlertInfo mAlertInfo;
        if (mAlert != null) {
            mAlertInfo = new AlertInfo();
            // Id joins category, did and time in seconds, e.g. category 2, did "d1", time 1600
            // give "2_d1_1600".
            mAlertInfo.mId = mAlert.mCategory + "_" + mAlert.mDid + "_" + mAlert.mTime;
            mAlertInfo.mCategory = mAlert.mCategory;
            mAlertInfo.mUid = mAlert.mUid;
            // Remote seconds become milliseconds here and for both out-times.
            mAlertInfo.mTime = mAlert.mTime * 1000L;
            mAlertInfo.mType = mAlert.mType;
            mAlertInfo.mKey = mAlert.mKey;
            mAlertInfo.mValueName = mAlert.mValueName;
            mAlertInfo.mVideoUrl = mAlert.mVideoUrl;
            mAlertInfo.mImageUrl = mAlert.mImageUrl;
            mAlertInfo.mVideoOutTime = mAlert.mVideoOutTime * 1000L;
            mAlertInfo.mImageOutTime = mAlert.mImageOutTime * 1000L;
            mAlertInfo.mDid = mAlert.mDid;
            // Local display fields start at fixed defaults, not remote data.
            mAlertInfo.mIsClicked = 0;
            mAlertInfo.mIsShowDate = false;
            mAlertInfo.mDownVideoType = 0;
            mAlertInfo.photoPassword = mAlert.photoPassword;
            mAlertInfo.videoPassword = mAlert.videoPassword;
        } else {
            mAlertInfo = null;
        }
        return mAlertInfo;
    }

    private DeviceInfo deviceToDeviceInfo(Device mDevice) {
        DeviceInfo deviceInfo;
        // Accepts only model "yunyi.camera.v1" with a did starting "yunyi.", or model
        // "yunyi.camera.htwo1" whose extra p2p_id starts "yunyi.". Anything else, including null,
        // converts to null.
        if (mDevice != null && ((mDevice.mModel.equals("yunyi.camera.v1") && mDevice.mDid.startsWith("yunyi."))
                || (mDevice.mModel.equals("yunyi.camera.htwo1") && mDevice.mExtra != null && mDevice.mExtra.optString("p2p_id").startsWith("yunyi.")))) {
            deviceInfo = new DeviceInfo();
            deviceInfo.model = mDevice.mModel;
            deviceInfo.DID = mDevice.mDid;
            if (mDevice.mModel.equals("yunyi.camera.v1")) {
                // UID is the text after the "yunyi." prefix, e.g. did "yunyi.AB12" gives "AB12",
                // which getType maps to 0.
                deviceInfo.UID = mDevice.mDid.substring("yunyi.".length());
            } else if (mDevice.mModel.equals("yunyi.camera.htwo1")) {
                deviceInfo.UID = mDevice.mExtra.optString("p2p_id").substring("yunyi.".length());
            }
            deviceInfo.viewPassword = mDevice.mToken;
            deviceInfo.nickName = mDevice.mName;
            deviceInfo.isMy = mDevice.mIsBinded;
            deviceInfo.isShare = mDevice.mIsShared;
            deviceInfo.online = mDevice.mIsOnline;
            deviceInfo.type = getType(deviceInfo.UID);
            // Fixed values that do not come from the remote device.
            deviceInfo.isPublic = false;
            deviceInfo.isPrivate = true;
            deviceInfo.viewAccount = "admin";
            deviceInfo.description = "";
            deviceInfo.ssid = mDevice.mSsid;
            deviceInfo.latitude = mDevice.mLatitude;
            deviceInfo.longitude = mDevice.mLongitude;
            deviceInfo.localIp = mDevice.mLocalIp;
            deviceInfo.productId = mDevice.mProductId;
            deviceInfo.mac = mDevice.mMac;
            deviceInfo.parentDid = mDevice.mParentDid;
            deviceInfo.parentModel = mDevice.mParentModel;
            deviceInfo.isVerifyCode = false;
            deviceInfo.rssi = mDevice.mRssi;
            // Optional extra flags: a missing key leaves the default, so isVerifyCode and
            // isMediaEncrypted stay false and sdStatus stays -1. isSetPincode keeps whatever
            // DeviceInfo starts with.
            if (mDevice.mExtra != null && mDevice.mExtra.has("needVerifyCode")) {
                deviceInfo.isVerifyCode = mDevice.mExtra.optInt("needVerifyCode") == 1;
            }
            deviceInfo.isMediaEncrypted = false;
            if (mDevice.mExtra != null && mDevice.mExtra.has("isPasswordEncrypt")) {
                deviceInfo.isMediaEncrypted = mDevice.mExtra.optInt("isPasswordEncrypt") == 1;
            }
            deviceInfo.sdStatus = -1;
            if (mDevice.mExtra != null && mDevice.mExtra.has("sdcard_status")) {
                deviceInfo.sdStatus = mDevice.mExtra.optInt("sdcard_status");
            }
            if (mDevice.mExtra != null && mDevice.mExtra.has("isSetPincode")) {
                deviceInfo.isSetPincode = mDevice.mExtra.optInt("isSetPincode");
            }
        } else {
            deviceInfo = null;
        }
        return deviceInfo;
    }

    // The first letter in the uid decides the type: upper case or none gives 0, lower case gives 1.
    private int getType(String uid) {
        int type = 0;
        if (uid != null) {
            // Non-letters are skipped, e.g. "12ab" gives 1 and "123" keeps 0.
            for (int i = 0; i < uid.length(); i++) {
                char ch = uid.charAt(i);
                if (ch >= 'A' && ch <= 'Z') {
                    type = 0;
                    break;
                } else if (ch >= 'a' && ch <= 'z') {
                    type = 1;
                    break;
                }
            }
        }
        return type;
    }

    // Deletes the alerts in batches of BATCH_DELETE_ALERT_SIZE; a batch failing with -4 is retried.
    private void deleteAlertListWithRetry(final List<Alert> alerts, final int retry, final HttpClientCallback<Boolean> callback) {
        // Only the first call can arrive empty, since later calls always carry a non-empty
        // remainder; empty or null input reports -10002.
        if (alerts != null && alerts.size() != 0) {
            int callTime;
            // callTime is the smaller of the list size and 20. Example: 45 alerts go as batches of
            // 20, 20 and 5, and only the last batch, where isOneTime holds, reports success.
            if (alerts.size() < BATCH_DELETE_ALERT_SIZE) {
                callTime = alerts.size();
            } else {
                callTime = BATCH_DELETE_ALERT_SIZE;
            }

            final boolean isOneTime = (callTime == alerts.size());
            // Batch and remainder are subList views over the list built in deleteAlertList, which
            // nothing else changes while requests are pending.
            final List<Alert> batchAlerts = alerts.subList(0, callTime);
            final int nextStart = callTime;

            homeRemoteApi.deleteAlerts(batchAlerts, new MiHomeCallback<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    if (isOneTime) {
                        callback.onSuccess(20000, true);
                    } else {
                        // Moving to the next batch restores the full retry budget.
                        deleteAlertListWithRetry(alerts.subList(nextStart, alerts.size()), BATCH_DELETE_RETRY_TIME, callback);
                    }
                }

                @Override
                public void onFailure(int code, String message) {
                    // A -4 failure with budget left resends the same remainder, starting at this
                    // batch, with one retry fewer; batches already deleted are not resent. Any
                    // other failure ends the whole operation with the remote code.
                    if (retry > 0 && code == -4) {
                        deleteAlertListWithRetry(alerts, retry - 1, callback);
                    } else {
                        callback.onFailure(code, null);
                    }
                }
            });
        } else {
            callback.onFailure(-10002, null);
        }
    }
}
