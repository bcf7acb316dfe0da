package com.dorvania.yicamera.http.v2;

import android.os.Bundle;

import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.bean.DeviceUpdateInfo;
import com.dorvania.yicamera.bean.SimInfo;
import com.dorvania.yicamera.bean.User;
import com.dorvania.yicamera.http.AccountApi;
import com.dorvania.yicamera.http.CloudApiClient2;
import com.dorvania.yicamera.http.JsonResponseHandler;
import com.dorvania.yicamera.http.api.HttpClientFactory;
import com.dorvania.yicamera.http.api.ResultCallback;
import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * The device list's calls to the server, answered through {@link HttpClientCallback}: the app
 * version check, a camera's firmware branch and newest firmware, the hotspot cameras' binding and
 * a 4G camera's SIM card. getInstance(true) serves the Mi cameras' account.
 */
public class HttpClient {
    private static final HttpClient YI = new HttpClient(false);
    private static final HttpClient MI = new HttpClient(true);

    private final boolean isMi;

    private HttpClient(boolean isMi) {
        this.isMi = isMi;
    }

    public static HttpClient getInstance(boolean isMi) {
        return isMi ? MI : YI;
    }

    private static CloudApiClient2 cloudClient() {
        User user = UserManager.getInstance().getUser();
        return new CloudApiClient2(user.getUserToken(), user.getUserTokenSecret());
    }

    /** The newest app version for this package; the whole answer goes to the callback. */
    public void checkAppVersion(String appId, String versionName, String platform, final HttpClientCallback<JSONObject> callback) {
        cloudClient().queryAppVersion(appId, versionName, platform, new JsonResponseHandler() {
            @Override
            public void onJsonResult(int code, JSONObject response) {
                callback.onSuccess(response.optInt("code"), response);
            }

            @Override
            public void onResult(int code, String response) {
                callback.onFailure(code, null);
            }
        });
    }

    /** The firmware branch of a camera model, read from the answer's "data". */
    public void getFirmwareBranch(String showDid, String userId, String firmwareVersion, final HttpClientCallback<String> callback) {
        cloudClient().queryFirmwareBranch(showDid, userId, firmwareVersion, new JsonResponseHandler() {
            @Override
            public void onJsonResult(int code, JSONObject response) {
                int result = response.optInt("code");
                if (result != 20000) {
                    callback.onFailure(result, null);
                    return;
                }
                JSONObject data = response.optJSONObject("data");
                callback.onSuccess(result, data != null ? data.optString("firmwareBranch") : response.optString("data"));
            }

            @Override
            public void onResult(int code, String response) {
                callback.onFailure(code, null);
            }
        });
    }

    /** The newest firmware for a camera, as the device update check answers it. */
    public void getNewestVersion(String did, String showDid, String mac, String branch, String firmType, String uid,
                                 String firmwareVersion, final HttpClientCallback<DeviceUpdateInfo> callback) {
        // In the order the update check's implementation reads them: did, firmware branch, mac,
        // password, firmware type, model, uid.
        HttpClientFactory.getClient(isMi).checkDeviceUpdate(showDid, branch, mac, "", firmType, firmwareVersion, uid,
                new ResultCallback<DeviceUpdateInfo>() {
                    @Override
                    public void onResult(int code, Bundle bundle) {
                        callback.onFailure(code, bundle);
                    }

                    @Override
                    public void onResult(int code, DeviceUpdateInfo info) {
                        callback.onSuccess(code, info);
                    }
                });
    }

    /** Binds the hotspot cameras (their showDids joined with ",") to the account. */
    public void queryApBind(String showDids, String userId, final HttpClientCallback<Object> callback) {
        User user = UserManager.getInstance().getUser();
        new AccountApi(user.getUserToken(), user.getUserTokenSecret()).bindAp(showDids, userId, new JsonResponseHandler() {
            @Override
            public void onJsonResult(int code, JSONObject response) {
                callback.onSuccess(response.optInt("code"), response);
            }

            @Override
            public void onResult(int code, String response) {
                callback.onFailure(code, null);
            }
        });
    }

    /** The SIM card of a 4G camera, read from the answer's "data". */
    public void getSimInfo(String userId, String uid, final HttpClientCallback<SimInfo> callback) {
        cloudClient().query4gCard(userId, uid, new JsonResponseHandler() {
            @Override
            public void onJsonResult(int code, JSONObject response) {
                int result = response.optInt("code");
                JSONObject data = response.optJSONObject("data");
                if (result != 20000 || data == null) {
                    callback.onFailure(result, null);
                    return;
                }
                SimInfo simInfo = new Gson().fromJson(data.toString(), SimInfo.class);
                simInfo.uid = uid;
                callback.onSuccess(result, simInfo);
            }

            @Override
            public void onResult(int code, String response) {
                callback.onFailure(code, null);
            }
        });
    }
}
