/*
 * Implements HttpClientApi against the app's own device server through HttpClient, using the token
 * pair given at construction. Each method builds a fresh HttpClient from the current token fields
 * and issues one request. It then turns the JSON reply, inside a JsonHttpResponseHandler, into
 * exactly one call on the caller's HttpClientCallback. Success handlers mostly forward the
 * server's "code" field unchanged. Transport-level failures are always reported as
 * onFailure(-10002, null), whatever the HTTP status. Results reach the caller only through the
 * callback, never as a return value.
 */
package com.dorvania.http.v2;

import android.text.TextUtils;

import com.dorvania.base.DevicesManager;
import com.dorvania.bean.DeviceInfo;
import com.dorvania.http.HttpClient;
import com.dorvania.util.AntsUtil;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Method for HttpClient
 */
public class AntsHttpClientApiImpl implements HttpClientApi {

    /**
     * Both token fields are public and read on every call, so reassigning them changes the
     * credentials of all later requests.
     */
    public String token;
    public String tokenSecret;

    public AntsHttpClientApiImpl(String token, String tokenSecret) {
        this.token = token;
        this.tokenSecret = tokenSecret;
    }

    @Override
    public void getDeviceList(String userId, final HttpClientCallback<List<DeviceInfo>> callback) {

        // A new HttpClient per request means no connection or session state is shared between
        // calls.
        HttpClient mHttpClient = new HttpClient(token, tokenSecret);
        mHttpClient.getMyDeviceList(userId, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(statusCode, response);

                // optInt without a default yields 0 when "code" is missing or not numeric.
                int successCode = response.optInt("code");
                // deviceInfos stays null when "data" is absent or not an array, so the callback
                // may receive null rather than an empty list.
                List<DeviceInfo> deviceInfos = null;
                JSONArray jsonList = response.optJSONArray("data");
                if (jsonList != null) {
                    deviceInfos = DevicesManager.parseMyUidList(jsonList);
                }
                // The code is forwarded without checking it, so a non-success server code still
                // arrives through onSuccess and callers must inspect it.
                callback.onSuccess(successCode, deviceInfos);
            }

            @Override
            public void onFailure(int statusCode, Throwable e, JSONObject errorResponse) {
                super.onFailure(statusCode, e, errorResponse);
                callback.onFailure(-10002, null);
            }
        });
    }

    @Override
    public void bindDevice(String userId, String deviceUid, String deviceName, String deviceLocation, String key, final HttpClientCallback<DeviceInfo> callback) {
        final HttpClient httpClient = new HttpClient(token, tokenSecret);
        httpClient.addDevice(userId, deviceUid, deviceName, deviceLocation, key, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(statusCode, response);
                // Defaults are set before parsing so that a reply without usable "data" still
                // produces a DeviceInfo with encryption off and an empty viewPassword.
                DeviceInfo deviceInfo = new DeviceInfo();
                deviceInfo.isMediaEncrypted = false;
                deviceInfo.viewPassword = "";
                try {
                    String data = response.optString("data");
                    // "data" is read as a string and parsed again, and "ipcParam" likewise, so
                    // both plain JSON objects and JSON-encoded strings are accepted at each level;
                    // a missing "data" gives "", which makes the JSONObject constructor throw.
                    String ipcParamJson = new JSONObject(data).optString("ipcParam");
                    // Boolean.valueOf is true only for "true" in any letter case; a missing
                    // "p2p_encrypt" gives "" and therefore false.
                    deviceInfo.isMediaEncrypted = Boolean.valueOf(new JSONObject(ipcParamJson).optString("p2p_encrypt"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Unlike getDeviceList, a missing code here defaults to -1; success is still
                // reported even if the parse above failed.
                int code = response.optInt("code", -1);
                callback.onSuccess(code, deviceInfo);
            }

            @Override
            public void onFailure(int statusCode, Throwable e, JSONObject errorResponse) {
                super.onFailure(statusCode, e, errorResponse);
                callback.onFailure(-10002, null);
            }
        });
    }

    @Override
    public void unbindDevice(String userId, String did, final HttpClientCallback<Void> callback) {
        final HttpClient httpClient = new HttpClient(token, tokenSecret);
        httpClient.removeDevice(userId, "", did, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(statusCode, response);
                int code = response.optInt("code", -1);
                callback.onSuccess(code, null);
            }

            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                super.onFailure(e, errorResponse);
                callback.onFailure(-10002, null);
            }
        });
    }

    @Override
    public void checkDevice(String ssid, String bssid, String userid, String did, final HttpClientCallback<Boolean> callback) {
        final HttpClient httpClient = new HttpClient(token, tokenSecret);
        // Only userid and did are sent; ssid and bssid are used only by the Mi implementation.
        httpClient.checkUid(userid, did, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                super.onSuccess(statusCode, headers, responseBody);
                try {
                    JSONObject responseJo = new JSONObject(responseBody);
                    int code = responseJo.optInt("code", -1);
                    // needKey is never changed, so a successful check always reports false.
                    Boolean needKey = false;
                    // Code 20000 succeeds only if data.isMy is absent or false; for example
                    // {"code":20000,"data":{"isMy":true}} is reported as onFailure(-10002).
                    if (code == 20000) {
                        JSONObject data = responseJo.optJSONObject("data");
                        if (data != null) {
                            boolean isMy = data.optBoolean("isMy", false);
                            if (isMy) {
                                callback.onFailure(-10002, null);
                                return;
                            }
                        }
                        callback.onSuccess(20000, needKey);
                    } else if (code == 20243) {
                        // Code 20243 is a success with a null Boolean, so callers must not unbox
                        // the result blindly.
                        callback.onSuccess(20243, null);
                    } else {
                        callback.onFailure(-10002, null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onFailure(-10002, null);
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable e, JSONObject errorResponse) {
                super.onFailure(statusCode, e, errorResponse);
                callback.onFailure(-10002, null);
            }
        });
    }

    @Override
    public void getDevicePassword(final String uid, final HttpClientCallback<String> callback) {

        HttpClient mHttpClient = new HttpClient(token, tokenSecret);
        mHttpClient.getDevicePassword(uid, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                // A missing code reads as 0 and falls through to the failure branch.
                int code = response.optInt("code");
                if (code == 20000) {
                    // If "data" is missing, password stays null yet 20000 is still reported.
                    String password = null;
                    JSONObject data = response.optJSONObject("data");
                    if (data != null) {
                        password = data.optString("password");
                        // An empty stored password is derived locally from the uid; otherwise the
                        // stored value is AES-decrypted with the first 16 characters of the uid as
                        // key, which requires a uid of at least 16 characters or substring throws.
                        if (TextUtils.isEmpty(password)) {
                            password = AntsUtil.caluDevicePassword(uid);
                        } else {
                            password = AntsUtil.AESDecrypt(uid.substring(0, 16), password);
                        }
                    }
                    callback.onSuccess(20000, password);
                } else if (code == 20202) {
                    // Code 20202 is delivered as success with a null password.
                    callback.onSuccess(20202, null);
                } else {
                    callback.onFailure(-10002, null);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, e, errorResponse);
                callback.onFailure(-10002, null);
            }
        });
    }

    @Override
    public void updateDevice(String userid, DeviceInfo device, final HttpClientCallback<Boolean> callback) {
        final HttpClient httpClient = new HttpClient(token, tokenSecret);
        // Only UID, nickName and description are sent, and device must not be null.
        httpClient.updateDevice(userid, device.UID, device.nickName, device.description, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(statusCode, response);
                int code = response.optInt("code", -1);
                // The Boolean result is always null here; the outcome is carried only by the code,
                // defaulting to -1.
                callback.onSuccess(code, null);
            }

            @Override
            public void onFailure(int statusCode, Throwable e, JSONObject errorResponse) {
                super.onFailure(statusCode, e, errorResponse);
                callback.onFailure(-10002, null);
            }
        });
    }

}
