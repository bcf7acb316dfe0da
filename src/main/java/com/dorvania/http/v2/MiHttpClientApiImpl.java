/*
 * Implements HttpClientApi on top of the Mi Home SDK's MiHomeRemoteApi, converting between SDK
 * Device objects and the app's DeviceInfo. Device ids on the SDK side carry a "yunyi." prefix:
 * methods add it before calling the SDK, and deviceToDeviceInfo strips it while dropping devices
 * whose id or model lacks the expected prefixes. SDK outcomes are mapped to 20000 for success and
 * mostly to -10002 for failure. bindDevice chains a second request, reloading the device list to
 * return the newly bound device. getBindKey and checkBindKey lie outside the interface and need
 * the concrete type.
 */
package com.dorvania.http.v2;

import android.content.Context;
import android.text.TextUtils;

import com.dorvania.bean.DeviceInfo;
import com.xiaomi.mihome.sdk.api.MiHomeCallback;
import com.xiaomi.mihome.sdk.api.model.Device;
import com.xiaomi.mihome.sdk.internal.MiHomeRemoteApi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Method for HttpClient
 */
public class MiHttpClientApiImpl implements HttpClientApi {
    /**
     * The product id and model are the fallbacks updateDevice uses when the DeviceInfo carries
     * none.
     */
    private static final String YUNYI_PRODUCE_ID = "1";
    private static final String YUNYI_MODEL = "yunyi.camera.v1";
    /**
     * For example, UID "ABC123" becomes did "yunyi.ABC123" toward the SDK, and back again in
     * deviceToDeviceInfo.
     */
    private static final String YUNYI_PREFIX = "yunyi.";
    private static final String YUNYI_MODEL_PREFIX = "yunyi.camera";

    /**
     * The access token is fixed when this SDK client is built, so a new token needs a new instance
     * via HttpClientFactory.initMiHttpClient.
     */
    private MiHomeRemoteApi homeRemoteApi;

    public MiHttpClientApiImpl(Context context, Long clientId, String accessToken) {
        homeRemoteApi = new MiHomeRemoteApi(context, clientId, accessToken);
    }

    @Override
    public void getDeviceList(String userId, final HttpClientCallback<List<DeviceInfo>> callback) {
        homeRemoteApi.getDeviceList(null, null, "", "", new MiHomeCallback<List<Device>>() {
            @Override
            public void onSuccess(List<Device> result) {
                List<DeviceInfo> deviceInfos = new ArrayList<DeviceInfo>();
                // A device is kept only if it converts, which requires the right id and model
                // prefixes, and is bound and not shared, so shared cameras never appear.
                if (result != null && result.size() > 0) {
                    for (Device mDevice : result) {
                        DeviceInfo deviceInfo = deviceToDeviceInfo(mDevice);
                        if (deviceInfo != null && mDevice.mIsBinded == true && mDevice.mIsShared == false) {
                            deviceInfos.add(deviceInfo);
                        }
                    }
                }
                // The result is always 20000 with a non-null list, possibly empty, unlike the
                // server-backed version.
                callback.onSuccess(20000, deviceInfos);
            }

            @Override
            public void onFailure(int errorCode, String errorInfo) {
                callback.onFailure(-10002, null);
            }
        });
    }

    @Override
    public void bindDevice(String userId, final String deviceUid, String deviceName, String deviceLocation, String key, final HttpClientCallback<DeviceInfo> callback) {
        // Only the prefixed uid and key reach the SDK; userId, deviceName and deviceLocation are
        // not used.
        homeRemoteApi.bindDevice(YUNYI_PREFIX + deviceUid, key, "", new MiHomeCallback<String>() {
            @Override
            public void onFailure(int errorCode, String errorInfo) {
                // SDK error -6 is reported through onSuccess. An errorInfo JSON with ret -5 gives
                // 30105; any other ret, or text that fails to parse, gives 30103. Every other
                // error code gives onFailure(-10002).
                if (errorCode == -6) {
                    try {
                        JSONObject object = new JSONObject(errorInfo);
                        int ret = object.optInt("ret");
                        if (ret == -5) {
                            callback.onSuccess(30105, null);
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

            @Override
            public void onSuccess(String result) {
                // The bind reply itself is ignored. The device list is fetched again to build the
                // DeviceInfo, so a bind that succeeded but whose device is not listed is still
                // reported as failure.
                homeRemoteApi.getDeviceList(null, null, "", "", new MiHomeCallback<List<Device>>() {
                    @Override
                    public void onSuccess(List<Device> resultList) {
                        if (resultList != null && resultList.size() > 0) {
                            for (int i = 0; i < resultList.size(); i++) {
                                DeviceInfo deviceInfo = deviceToDeviceInfo(resultList.get(i));
                                // The converted UID has the prefix already stripped, so it
                                // compares directly with the caller's unprefixed deviceUid.
                                if (deviceInfo != null && deviceInfo.UID.equals(deviceUid)) {
                                    callback.onSuccess(20000, deviceInfo);
                                    return;
                                }
                            }
                        }
                        callback.onFailure(-10002, null);
                    }

                    @Override
                    public void onFailure(int errorCode, String errorInfo) {
                        callback.onFailure(-10002, null);
                    }
                });
            }
        });
    }

    @Override
    public void unbindDevice(String userId, String did, final HttpClientCallback<Void> callback) {
        homeRemoteApi.unbindDevice(YUNYI_PREFIX + did, new MiHomeCallback<String>() {
            @Override
            public void onSuccess(String result) {
                callback.onSuccess(20000, null);
            }

            @Override
            public void onFailure(int errorCode, String errorInfo) {
                callback.onFailure(-10002, null);
            }
        });

    }

    @Override
    public void checkDevice(String ssid, String bssid, String userid, final String did, final HttpClientCallback<Boolean> callback) {
        // The SDK's new-device list for this ssid/bssid pair is searched for did. The reported
        // Boolean is that device's isVerifyCode, and if did is absent the call fails.
        homeRemoteApi.getNewDevice(ssid, bssid, new MiHomeCallback<List<Device>>() {
            @Override
            public void onSuccess(List<Device> result) {
                if (result != null && result.size() > 0) {
                    for (int i = 0; i < result.size(); i++) {
                        DeviceInfo deviceInfo = deviceToDeviceInfo(result.get(i));
                        if (deviceInfo != null && deviceInfo.UID.equals(did)) {
                            callback.onSuccess(20000, deviceInfo.isVerifyCode);
                            return;
                        }
                    }
                }
                callback.onFailure(-10002, null);
            }

            @Override
            public void onFailure(int errorCode, String errorInfo) {
                callback.onFailure(-10002, null);
            }
        });
    }

    @Override
    public void getDevicePassword(final String uid, final HttpClientCallback<String> callback) {
        homeRemoteApi.getCameraPasswd(YUNYI_PREFIX + uid, null, new MiHomeCallback<String>() {
            @Override
            public void onSuccess(String result) {
                callback.onSuccess(20000, result);
            }

            @Override
            public void onFailure(int errorCode, String errorInfo) {
                // SDK error -1 becomes success code 20202 with an empty string, where the
                // server-backed version passes null for the same code.
                if (errorCode == -1) {
                    callback.onSuccess(20202, "");
                } else {
                    callback.onFailure(-10002, null);
                }
            }
        });
    }

    @Override
    public void updateDevice(String userid, DeviceInfo deviceInfo, final HttpClientCallback<Boolean> callback) {
        // Only a minimal Device is built: the prefixed did and the viewPassword as token, with
        // product id and model falling back to this class's constants when empty.
        Device device = new Device();
        device.mDid = YUNYI_PREFIX + deviceInfo.UID;
        device.mToken = deviceInfo.viewPassword;
        if (TextUtils.isEmpty(deviceInfo.productId)) {
            device.mProductId = YUNYI_PRODUCE_ID;
        } else {
            device.mProductId = deviceInfo.productId;
        }

        if (TextUtils.isEmpty(deviceInfo.model)) {
            device.mModel = YUNYI_MODEL;
        } else {
            device.mModel = deviceInfo.model;
        }

        // Only the nickname is changed; the description in deviceInfo is not sent.
        String newName = deviceInfo.nickName;
        homeRemoteApi.modifyDeviceName(device, newName, new MiHomeCallback<String>() {
            @Override
            public void onSuccess(String result) {
                callback.onSuccess(20000, true);
            }

            @Override
            public void onFailure(int errorCode, String errorInfo) {
                callback.onFailure(-10002, null);
            }
        });
    }

    /**
     * Unlike the interface methods, SDK error codes are forwarded unchanged here and in
     * checkBindKey.
     */
    public void getBindKey(final HttpClientCallback<String> callback) {
        homeRemoteApi.getBindKey(new MiHomeCallback<String>() {
            @Override
            public void onSuccess(String result) {
                callback.onSuccess(20000, result);
            }

            @Override
            public void onFailure(int errorCode, String errorInfo) {
                callback.onFailure(errorCode, null);
            }
        });
    }

    public void checkBindKey(String bindKey, final HttpClientCallback<JSONObject> callback) {
        homeRemoteApi.checkBindKey(bindKey, new MiHomeCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                callback.onSuccess(20000, result);
            }

            @Override
            public void onFailure(int errorCode, String errorInfo) {
                callback.onFailure(errorCode, null);
            }
        });
    }

    /**
     * Returns null for a null device or one whose did lacks "yunyi." or whose model lacks
     * "yunyi.camera". For example, did "yunyi.ABC" with model "yunyi.camera.v1" yields UID "ABC".
     */
    private DeviceInfo deviceToDeviceInfo(Device mDevice) {
        DeviceInfo deviceInfo = null;
        if (mDevice != null
                && mDevice.mDid.startsWith(YUNYI_PREFIX)
                && mDevice.mModel.startsWith(YUNYI_MODEL_PREFIX)) {
            deviceInfo = new DeviceInfo();
            deviceInfo.UID = mDevice.mDid.substring(YUNYI_PREFIX.length());
            deviceInfo.viewPassword = mDevice.mToken;
            deviceInfo.nickName = mDevice.mName;
            deviceInfo.isMy = mDevice.mIsBinded;
            deviceInfo.isShare = mDevice.mIsShared;
            deviceInfo.online = mDevice.mIsOnline;
            deviceInfo.type = getType(deviceInfo.UID);
            // These fields are set to fixed values rather than read from the SDK device.
            deviceInfo.isPublic = false;
            deviceInfo.isPrivate = true;
            deviceInfo.viewAccount = "admin";
            deviceInfo.description = "";
            deviceInfo.latitude = mDevice.mLatitude;
            deviceInfo.longitude = mDevice.mLongitude;
            deviceInfo.model = mDevice.mModel;
            deviceInfo.localIp = mDevice.mLocalIp;
            deviceInfo.productId = mDevice.mProductId;
            deviceInfo.mac = mDevice.mMac;
            deviceInfo.parentDid = mDevice.mParentDid;
            deviceInfo.parentModel = mDevice.mParentModel;
            deviceInfo.isVerifyCode = false;
            // needVerifyCode and isPasswordEncrypt count as true only when their extra value is
            // exactly 1; when absent they stay false.
            if (mDevice.mExtra != null && mDevice.mExtra.has("needVerifyCode")) {
                deviceInfo.isVerifyCode = mDevice.mExtra.optInt("needVerifyCode") == 1;
            }
            deviceInfo.isMediaEncrypted = false;
            if (mDevice.mExtra != null && mDevice.mExtra.has("isPasswordEncrypt")) {
                deviceInfo.isMediaEncrypted = mDevice.mExtra.optInt("isPasswordEncrypt") == 1 ? true : false;
            }
        }
        return deviceInfo;
    }

    // The first letter in the UID decides the type: upper case gives 0, lower case gives 1
    private int getType(String uid) {
        // Characters that are not ASCII letters are skipped, so "12aB" gives 1; a null uid, or one
        // with no letters, gives 0.
        int Type = 0;
        if (uid != null) {
            for (int i = 0; i < uid.length(); i++) {
                char temp = uid.charAt(i);
                if (temp >= 'A' && temp <= 'Z') {
                    return Type;
                }
                if (temp >= 'a' && temp <= 'z') {
                    return 1;
                }
            }
        }
        return Type;
    }

}
