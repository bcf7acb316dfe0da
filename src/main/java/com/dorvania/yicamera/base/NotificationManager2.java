/*
 * Wraps three cloud calls made for the signed-in user's account: reading and writing a per-device
 * push flag for online-state changes, and searching login records. Each public method builds a new
 * CloudApiClient2 from the current user's token and token secret, sends one request and reports
 * through ResultCallback. A transport failure arrives in onResult(int, String) and passes the
 * transport code with a null result. A JSON reply counts as success only when its "code" field is
 * 20000; otherwise that field's value is passed on as the code. The singleton holds no per-request
 * state.
 */
package com.dorvania.yicamera.base;

import com.dorvania.yicamera.bean.LoginDevice;
import com.dorvania.yicamera.bean.User;
import com.dorvania.yicamera.http.CloudApiClient2;
import com.dorvania.yicamera.http.JsonResponseHandler;
import com.syvolin.log.AntsLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationManager2 {

    private static NotificationManager2 instance;

    public static final String TAG = "NotificationManager";

    /**
     * flag is true only on success. code is the transport code on success or transport failure,
     * and the server's "code" field when the reply is rejected. result is null whenever flag is
     * false.
     */
    public static interface ResultCallback<T> {
        public void onResult(boolean flag, int code, T result);
    }

    private NotificationManager2() {

    }

    /**
     * Created lazily on the first call and reused afterwards.
     */
    public static NotificationManager2 getInstance() {
        if (instance == null) {
            instance = new NotificationManager2();
        }

        return instance;
    }

    /**
     * Sends flag for device uid under the current user's account. The result is always null, so
     * callers learn only whether the server accepted the value. UserManager is expected to already
     * hold a user.
     */
    public void setDevOnlineStatePushProp(String uid, int flag, ResultCallback<Integer> callback) {
        User user = UserManager.getInstance().getUser();
        CloudApiClient2 client2 = new CloudApiClient2(user.getUserToken(), user.getUserTokenSecret());
        client2.updateOnlineStatePushProp(user.getUserAccount(), uid, flag, new JsonResponseHandler() {
            // Transport-level failure: the callback gets false, the transport code and no result.
            @Override
            public void onResult(int code, String msg) {
                AntsLog.d(TAG, "setDevOnlineStatePushProp onYiFailure:" + msg);
                callback.onResult(false, code, null);
            }

            @Override
            public void onJsonResult(int code, JSONObject response) {
                // The -1 default means a reply with no code field is treated as rejected and
                // reported with code -1.
                int respCode = response.optInt("code", -1);
                AntsLog.d(TAG, "setDevOnlineStatePushProp success:" + response);
                if (respCode == 20000) {
                    callback.onResult(true, code, null);
                } else {
                    callback.onResult(false, respCode, null);
                }
            }
        });
    }

    /**
     * Searches the account's login records for deviceId between gmtStart and gmtEnd, paged by from
     * and limit. On success it returns them as LoginDevice objects.
     */
    public void getLoginInfos(final String deviceId, long gmtStart, long gmtEnd, int from, int limit, final ResultCallback<List<LoginDevice>> callback) {
        User user = UserManager.getInstance().getUser();
        CloudApiClient2 client2 = new CloudApiClient2(user.getUserToken(), user.getUserTokenSecret());
        client2.searchLoginInfos(user.getUserAccount(), deviceId, gmtStart, gmtEnd, from, limit
                , new JsonResponseHandler() {
                    @Override
                    public void onResult(int code, String msg) {
                        AntsLog.d(TAG, "getLoginInfos failure " + msg);
                        callback.onResult(false, code, null);
                    }

                    @Override
                    public void onJsonResult(int code, JSONObject response) {
                        int respCode = response.optInt("code", -1);
                        AntsLog.d(TAG, "getLoginInfos success:" + response);
                        List<LoginDevice> loginDevices = new ArrayList<LoginDevice>();
                        if (respCode == 20000) {
                            // Each entry of the data array is parsed through
                            // LoginDevice.fillFromJson. An empty array yields an empty list with
                            // flag true.
                            JSONArray loginDeviceArray = response.optJSONArray("data");
                            for (int i = 0; i < loginDeviceArray.length(); i++) {
                                JSONObject jsonObject = loginDeviceArray.optJSONObject(i);
                                LoginDevice loginDevice = new LoginDevice();
                                loginDevice.fillFromJson(jsonObject);
                                loginDevices.add(loginDevice);
                            }
                            // The list order comes from LoginTimeComparator, not from the server's
                            // array order.
                            Collections.sort(loginDevices, new LoginDevice.LoginTimeComparator());
                            callback.onResult(true, code, loginDevices);
                        } else {
                            callback.onResult(false, respCode, null);
                        }
                    }
                });
    }

    /**
     * Reads the push flag stored for uid. On success the Integer result is that flag.
     */
    public void getDevOnlineStatePushProp(String uid, ResultCallback<Integer> callback) {
        User user = UserManager.getInstance().getUser();
        CloudApiClient2 client2 = new CloudApiClient2(user.getUserToken(), user.getUserTokenSecret());
        client2.queryOnlineStatePushProp(user.getUserAccount(), uid, new JsonResponseHandler() {
            @Override
            public void onResult(int code, String msg) {
                AntsLog.d(TAG, "getDevOnlineStatePushProp onYiFailure:" + msg);
                callback.onResult(false, code, null);
            }

            @Override
            public void onJsonResult(int code, JSONObject response) {
                int respCode = response.optInt("code", -1);
                AntsLog.d(TAG, "getDevOnlineStatePushProp success:" + response);
                JSONObject jsonObject = response.optJSONObject("data");
                // A 20000 reply without a data object is still reported as failure, and its code
                // is 20000.
                if (respCode == 20000 && jsonObject != null) {
                    // A data object that lacks "flag" yields 1.
                    int flag = jsonObject.optInt("flag", 1);
                    callback.onResult(true, code, flag);
                } else {
                    callback.onResult(false, respCode, null);
                }
            }
        });
    }
}
