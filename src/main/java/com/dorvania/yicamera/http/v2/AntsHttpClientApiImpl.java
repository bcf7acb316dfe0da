/*
 * Implements HttpClientApi by building a new signed client from the stored token and token secret
 * for each call, sending the request, and turning the JSON reply into a typed result for a
 * HttpClientCallback. Most reply handlers read the integer "code" field. Several treat 20000 as
 * success, pass a few other known codes through onSuccess with a null result, and report
 * everything else, and most transport failures, as onFailure with -10002 and a null Bundle. Device
 * list and alert list replies are turned into DeviceInfo and AlertInfo objects by two private
 * parsers. Alert deletion is split into batches of at most 20 that are sent one after another,
 * each retried once on transport failure.
 */
package com.dorvania.yicamera.http.v2;

import android.text.TextUtils;

import com.dorvania.yicamera.bean.AlertInfo;
import com.dorvania.yicamera.bean.AlertSwitchInfo;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.config.AppConfig;
import com.dorvania.yicamera.http.HttpClient;
import com.dorvania.yicamera.http.HttpClientV2;
import com.dorvania.yicamera.http.HttpClientV4;
import com.dorvania.yicamera.http.YiJsonHttpResponseHandler;
import com.dorvania.yicamera.util.AntsUtil;
import com.dorvania.yicamera.util.HmacSha1;
import com.xiaomi.mihome.sdk.api.model.Alert;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no state besides the two credentials, and results reach the caller only through the
 * callback passed to each method.
 */
public class AntsHttpClientApiImpl implements HttpClientApi {
    /**
     * Read on every call to build a new client, so reassigning it affects only requests started
     * afterward.
     */
    public String token;
    /**
     * Paired with token when constructing each client; both are passed on unchanged.
     */
    public String tokenSecret;

    public AntsHttpClientApiImpl(String token, String tokenSecret) {
        this.token = token;
        this.tokenSecret = tokenSecret;
    }

    @Override
    public void getDeviceList(String ssid, String bssid, String userId, final HttpClientCallback<List<DeviceInfo>> callback) {
        HttpClient mHttpClient = null;
        // The device list uses HttpClientV4 only when AppConfig.IsTaiwan() returns true; assigning
        // it to an HttpClient variable requires HttpClientV4 to be assignable to HttpClient.
        if (AppConfig.IsTaiwan()) {
            mHttpClient = new HttpClientV4(token, tokenSecret);
        } else {
            mHttpClient = new HttpClient(token, tokenSecret);
        }
        mHttpClient.getMyDeviceList(userId, new YiJsonHttpResponseHandler() {
            @Override
            public void onYiSuccess(int statusCode, JSONObject jo) {
                // The code is forwarded as is, so callers must check it themselves; a reply
                // without a data array still yields an empty list, never null.
                int code = jo.optInt("code");
                List<DeviceInfo> deviceInfos = new ArrayList<>();
                JSONArray list = jo.optJSONArray("data");
                if (list != null) {
                    deviceInfos = parseMyUidList(list);
                }
                callback.onSuccess(code, deviceInfos);
            }

            @Override
            public void onYiFailure(int statusCode, String content) {
                // The transport status and body are dropped, so callers only ever see -10002.
                callback.onFailure(-10002, null);

            }
        });
    }

    @Override
    public void bindDevice(String userId, String uid, String did, String deviceName, String deviceLocation, String key, final HttpClientCallback<DeviceInfo> callback) {
        HttpClient httpClient = new HttpClient(token, tokenSecret);
        httpClient.addDevice(userId, uid, deviceName, deviceLocation, key, new YiJsonHttpResponseHandler() {

            @Override
            public void onYiSuccess(int statusCode, JSONObject jo) {
                // Defaults that hold when the reply cannot be parsed: not encrypted and an empty
                // view password.
                DeviceInfo deviceInfo = new DeviceInfo();
                deviceInfo.isMediaEncrypted = false;
                deviceInfo.viewPassword = "";
                try {
                    // Both nested values are JSON strings rather than objects, so each is parsed
                    // again; if either is missing, optString gives an empty string, new JSONObject
                    // throws, and isMediaEncrypted stays false.
                    String dataJson = jo.optString("data");
                    String ipcParamJson = new JSONObject(dataJson).optString("ipcParam");
                    // Boolean.valueOf is true only for the text true in any letter case, e.g.
                    // "true" or "TRUE"; any other text gives false.
                    deviceInfo.isMediaEncrypted = Boolean.valueOf(new JSONObject(ipcParamJson).optString("p2p_encrypt"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Defaults to -1 when the reply has no code; the device is delivered through
                // onSuccess even when the code signals an error.
                int code = jo.optInt("code", -1);
                callback.onSuccess(code, deviceInfo);

            }

            @Override
            public void onYiFailure(int statusCode, String content) {
                callback.onFailure(-10002, null);
            }
        });
    }

    @Override
    public void unbindDevice(String userId, String uid, final HttpClientCallback<Void> callback) {
        HttpClient httpClient = new HttpClient(token, tokenSecret);
        httpClient.deleteDevice(userId, "", uid, new YiJsonHttpResponseHandler() {
            @Override
            public void onYiSuccess(int statusCode, JSONObject jo) {
                int code = jo.optInt("code", -1);
                callback.onSuccess(code, null);
            }

            @Override
            public void onYiFailure(int statusCode, String content) {
                callback.onFailure(-10002, null);
            }
        });
    }

    @Override
    public void checkDevice(String ssid, String bssid, String userid, String uid, final HttpClientCallback<Boolean> callback) {
        HttpClient httpClient = new HttpClient(token, tokenSecret);
        httpClient.checkDevice(userid, uid, new YiJsonHttpResponseHandler() {
            @Override
            public void onYiSuccess(int statusCode, JSONObject jo) {
                // Three outcomes: success with false, success with null for code 20243, or failure
                // with -10002.
                int code = jo.optInt("code", -1);
                Boolean needKey = false;
                // With code 20000, a data object whose isMy is true becomes a failure; otherwise
                // onSuccess gets false, including when data is missing.
                if (code == 20000) {
                    JSONObject data = jo.optJSONObject("data");
                    if (data != null) {
                        boolean isMy = data.optBoolean("isMy", false);
                        if (isMy) {
                            callback.onFailure(-10002, null);
                            return;
                        }
                    }
                    callback.onSuccess(code, needKey);
                } else if (code == 20243) {
                    callback.onSuccess(code, null);
                } else {
                    callback.onFailure(-10002, null);
                }
            }

            @Override
            public void onYiFailure(int statusCode, String content) {
                callback.onFailure(-10002, null);
            }
        });
    }

    @Override
    public void getDevicePassword(String uid, String pincode, HttpClientCallback<String> callback) {
        HttpClient mHttpClient = new HttpClient(token, tokenSecret);
        mHttpClient.resetPassword(uid, new YiJsonHttpResponseHandler() {
            @Override
            public void onYiSuccess(int statusCode, JSONObject jo) {
                // No default here, so a missing code reads as 0 and falls into the final failure
                // branch.
                int code = jo.optInt("code");
                if (code == 20000) {
                    String password = null;
                    JSONObject data = jo.optJSONObject("data");
                    if (data != null) {
                        password = data.optString("password");
                        // An empty password means the device password is derived locally from the
                        // uid by AntsUtil.caluDevicePassword; otherwise the server value goes to
                        // AntsUtil.AESDecrypt with the first 16 characters of the uid, so a uid
                        // shorter than 16 characters makes substring throw.
                        if (TextUtils.isEmpty(password)) {
                            password = AntsUtil.caluDevicePassword(uid);
                        } else {
                            password = AntsUtil.AESDecrypt(uid.substring(0, 16), password);
                        }
                    }
                    // password is still null here when the code is 20000 but the reply has no data
                    // object.
                    callback.onSuccess(code, password);
                } else if (code == 20202) {
                    // Code 20202 is reported as success with a null password.
                    callback.onSuccess(code, null);
                } else {
                    callback.onFailure(-10002, null);
                }
            }

            @Override
            public void onYiFailure(int statusCode, String content) {
                callback.onFailure(-10002, null);
            }
        });
    }

    @Override
    public void updateDevice(String userid, DeviceInfo device, final HttpClientCallback<Boolean> callback) {
        HttpClient httpClient = new HttpClient(token, tokenSecret);
        // Reads UID, nickName and description from device, so device must not be null; the Boolean
        // result is always null.
        httpClient.updateDevice(userid, device.UID, device.nickName, device.description, new YiJsonHttpResponseHandler() {
            @Override
            public void onYiSuccess(int statusCode, JSONObject jo) {
                int code = jo.optInt("code", -1);
                callback.onSuccess(code, null);
            }

            @Override
            public void onYiFailure(int statusCode, String content) {
                callback.onFailure(-10002, null);
            }
        });
    }

    @Override
    public void getBindKey(String userid, final HttpClientCallback<String> callback) {
        HttpClientV2 httpClient = new HttpClientV2(token, tokenSecret);
        httpClient.getBindKey(userid, new YiJsonHttpResponseHandler() {

            @Override
            public void onYiSuccess(int statusCode, JSONObject jo) {
                // The code is passed through even if it is not 20000; only a missing data object
                // turns the reply into a failure.
                int code = jo.optInt("code", -1);
                JSONObject data = jo.optJSONObject("data");
                if (data != null) {
                    // optString gives an empty string, not null, when bindkey is absent.
                    String bindkey = data.optString("bindkey");
                    callback.onSuccess(code, bindkey);
                } else {
                    callback.onFailure(-10002, null);
                }
            }

            @Override
            public void onYiFailure(int statusCode, String content) {
                callback.onFailure(-10002, null);
            }
        });
    }

    @Override
    public void checkBindKey(String bindKey, final HttpClientCallback<JSONObject> callback) {
        HttpClientV2 httpClient = new HttpClientV2(token, tokenSecret);
        httpClient.checkBindKey(bindKey, new YiJsonHttpResponseHandler() {

            @Override
            public void onYiSuccess(int statusCode, JSONObject jo) {
                int code = jo.optInt("code", -1);
                JSONObject data = jo.optJSONObject("data");
                if (data != null) {
                    callback.onSuccess(code, data);
                } else {
                    callback.onFailure(-10002, null);
                }
            }

            @Override
            public void onYiFailure(int statusCode, String content) {
                callback.onFailure(-10002, null);
            }
        });
    }

    @Override
    public void getAlertList(final String userid, long from, long to, int limit, final HttpClientCallback<List<AlertInfo>> callback) {
        HttpClientV2 mHttpClient = new HttpClientV2(token, tokenSecret);
        // from, to and limit are forwarded; the true and 10 arguments are the same on every call.
        mHttpClient.alertGetList(userid, from, to, limit, true, 10, new YiJsonHttpResponseHandler() {
            @Override
            public void onYiSuccess(int statusCode, JSONObject jo) {
                int code = jo.optInt("code");
                if (code == 20000) {
                    JSONArray array = jo.optJSONArray("data");
                    List<AlertInfo> result = parseAlertListJson(userid, array);
                    // Success is reported with the literal 20000, and a reply without a data array
                    // gives an empty list.
                    callback.onSuccess(20000, result);
                } else {
                    callback.onFailure(-10002, null);
                }
            }

            @Override
            public void onYiFailure(int statusCode, String content) {
                callback.onFailure(-10002, null);
            }
        });
    }

    @Override
    public void deleteAlertList(String userid, List<AlertInfo> alertList, HttpClientCallback<Boolean> callback) {
        // A null or empty list fails right away, so the batch helper never receives an empty list
        // from here.
        if (alertList == null || alertList.size() == 0) {
            callback.onFailure(-10002, null);
        } else {
            List<Alert> alerts = new ArrayList<>();
            for (int i = 0; i < alertList.size(); i++) {
                AlertInfo alertInfo = alertList.get(i);
                Alert alert = new Alert();
                alert.mDid = alertInfo.mDid;
                alert.mTime = alertInfo.mTime;
                // deleteAlertListWithRetry reads only mDid and mTime; the fixed type and key are
                // set on each Alert but are not sent.
                alert.mType = "event";
                alert.mKey = "motion";
                alerts.add(alert);
            }
            // Starts with one retry per batch; the callback gets a single result, either after
            // every batch succeeds or when one batch fails.
            deleteAlertListWithRetry(userid, alerts, BATCH_DELETE_RETRY_TIME, callback);
        }
    }

    @Override
    public void getAlertSwitch(String uid, String userid, final HttpClientCallback<AlertSwitchInfo> callback) {
        HttpClientV2 mHttpClient = new HttpClientV2(token, tokenSecret);
        mHttpClient.alertGetPush(uid, userid, new YiJsonHttpResponseHandler() {
            @Override
            public void onYiFailure(int i, String s) {
                callback.onFailure(-10002, null);

            }

            @Override
            public void onYiSuccess(int i, JSONObject response) {
                // A missing code reads as 0 and lands in the last branch, which, unlike most
                // methods here, forwards the server code to onFailure.
                int code = response.optInt("code");
                if (code == 20000) {
                    JSONObject jsonObject = response.optJSONObject("data");
                    if (jsonObject != null) {
                        try {
                            AlertSwitchInfo alertSwitch = new AlertSwitchInfo();
                            alertSwitch.mFlag = jsonObject.getString("pushflag");
                            // Start and end hours are read only when pushflag is "2", and a value
                            // of 24 or more has 24 subtracted once, undoing setAlertSwitch; e.g. a
                            // 22 to 6 window is sent as 22 and 30 and read back as 22 and 6.
                            if (alertSwitch.mFlag.equals("2")) {
                                alertSwitch.mStart = Integer.valueOf(jsonObject.getString("starttime"));
                                alertSwitch.mEnd = Integer.valueOf(jsonObject.getString("endtime"));
                                if (alertSwitch.mStart >= 24)
                                    alertSwitch.mStart -= 24;
                                if (alertSwitch.mEnd >= 24)
                                    alertSwitch.mEnd -= 24;
                            }
                            String uploadFlag = jsonObject.getString("uploadflag");
                            // The mapping is inverted: a non-empty uploadflag other than "0" gives
                            // mIsVideo "0", while an empty or "0" flag gives "1".
                            if (!TextUtils.isEmpty(uploadFlag) && !uploadFlag.equals("0")) {
                                alertSwitch.mIsVideo = "0";
                            } else {
                                alertSwitch.mIsVideo = "1";
                            }
                            callback.onSuccess(code, alertSwitch);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callback.onFailure(-10002, null);
                        }
                    }
                } else if (code == 20200) {
                    // Code 20200 becomes success with code 20000 and mFlag "0"; the other
                    // AlertSwitchInfo fields keep their defaults.
                    AlertSwitchInfo alertSwitch = new AlertSwitchInfo();
                    alertSwitch.mFlag = "0";
                    callback.onSuccess(20000, alertSwitch);
                } else {
                    callback.onFailure(code, null);
                }
            }
        });
    }

    @Override
    public void setAlertSwitch(String uid, final String userid, AlertSwitchInfo alertSwitch, final HttpClientCallback<Void> callback) {
        // Changes the caller's object so that a window crossing midnight is sent with a larger
        // end: start 22 and end 6 become end 30, and the value is not restored afterward.
        if (alertSwitch.mEnd < alertSwitch.mStart)
            alertSwitch.mEnd += 24;
        String uploadFlag;
        // mIsVideo "1", empty or null gives uploadFlag "0", and any other value gives "1", the
        // inverse of the mapping in getAlertSwitch.
        if (!TextUtils.isEmpty(alertSwitch.mIsVideo) && !alertSwitch.mIsVideo.equals("1"))
            uploadFlag = "1";
        else
            uploadFlag = "0";
        HttpClientV4 mHttpClient = new HttpClientV4(token, tokenSecret);
        mHttpClient.alertPutPush(uid, userid, alertSwitch.mFlag, "", uploadFlag, alertSwitch.mStart + "", alertSwitch.mEnd + "", new YiJsonHttpResponseHandler() {

            @Override
            public void onYiSuccess(int i, JSONObject response) {
                // Any reply that reaches onYiSuccess counts as success, because the code field is
                // not read.
                callback.onSuccess(20000, null);
            }

            @Override
            public void onYiFailure(int i, String s) {
                callback.onFailure(-10002, null);
            }
        });
    }

    @Override
    public void checkPincode(String userid, String deviceUid, String pincode, final HttpClientCallback<Boolean> callback) {
        // Only the result of HmacSha1.CreateHash on the pincode with the device uid is sent, never
        // the pincode itself.
        String pincodeHash = HmacSha1.CreateHash(pincode, deviceUid);
        HttpClientV4 mHttpClient = new HttpClientV4(token, tokenSecret);
        mHttpClient.checkPincode(userid, deviceUid, pincodeHash, new YiJsonHttpResponseHandler() {
            @Override
            public void onYiSuccess(int i, JSONObject jo) {
                int code = jo.optInt("code");
                if (code == 20000) {
                    // match is read from the top level of the reply, not from data, and a missing
                    // field gives false.
                    boolean isMatch = jo.optBoolean("match");
                    callback.onSuccess(20000, isMatch);
                } else {
                    // Unlike the other methods, failures here forward the handler's first argument
                    // i instead of -10002.
                    callback.onFailure(i, null);
                }
            }

            @Override
            public void onYiFailure(int i, String s) {
                callback.onFailure(i, null);
            }
        });
    }

    @Override
    public void setPincode(String userid, String deviceUid, String pincode, String oldPincode, final HttpClientCallback<Boolean> callback) {
        // Both pincodes are hashed with the same device uid, so the request carries only the two
        // hashes.
        String oldHash = HmacSha1.CreateHash(oldPincode, deviceUid);
        String newHash = HmacSha1.CreateHash(pincode, deviceUid);
        HttpClientV4 mHttpClient = new HttpClientV4(token, tokenSecret);
        mHttpClient.setPincode(userid, deviceUid, oldHash, newHash, new YiJsonHttpResponseHandler() {
            @Override
            public void onYiSuccess(int i, JSONObject jo) {
                int code = jo.optInt("code");
                if (code == 20000) {
                    callback.onSuccess(20000, true);
                } else {
                    callback.onFailure(-10002, null);
                }
            }

            @Override
            public void onYiFailure(int i, String s) {
                callback.onFailure(-10002, null);
            }
        });
    }

    /**
     * A null array gives an empty list; each element must be a JSON object, and userid becomes
     * mUid while the element's uid becomes mDid.
     */
    private List<AlertInfo> parseAlertListJson(String userid, JSONArray array) {
        List<AlertInfo> result = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                AlertInfo info = new AlertInfo();
                JSONObject object = array.optJSONObject(i);
                info.mUid = userid;
                info.mDid = object.optString("uid");
                info.mImageUrl = object.optString("pic_urls");
                info.mVideoUrl = object.optString("video_urls");
                info.photoPassword = object.optString("pic_pwd");
                info.videoPassword = object.optString("video_pwd");
                info.mTime = object.optLong("time");
                // Category 0 marks an alert without a video URL, and category 1 marks one with a
                // video URL.
                if (info.mVideoUrl.equals("")) {
                    info.mCategory = 0;
                } else {
                    info.mCategory = 1;
                }
                info.mDownVideoType = 0;
                info.mIsShowDate = false;
                info.mType = object.optString("type");
                // Both URL expiry times are set 540000 ms (nine minutes) after parsing, e.g.
                // parsing at 1000000 ms gives 1540000 for each.
                long curTimeMillis = System.currentTimeMillis();
                info.mVideoOutTime = 9 * 60 * 1000 + curTimeMillis;
                info.mImageOutTime = 9 * 60 * 1000 + curTimeMillis;
                // Category 1, did "cam1" and time 1500 give "1_cam1_1500"; two alerts with the
                // same category, device and time get the same id.
                info.mId = info.mCategory + "_" + info.mDid + "_" + info.mTime;
                info.mIsClicked = 0;
                info.mDownVideoType = 0;
                result.add(info);
            }
        }
        return result;
    }


    /**
     * Any JSONException, such as a non-object element or a malformed ipcParam, ends the loop and
     * returns the devices parsed up to that point.
     */
    private List<DeviceInfo> parseMyUidList(JSONArray jsonList) {
        List<DeviceInfo> infos = new ArrayList<>();
        try {
            for (int i = 0; i < jsonList.length(); i++) {
                JSONObject jo = jsonList.getJSONObject(i);
                String did = jo.optString("uid");
                // uid and did hold the same value, so DeviceInfo gets the reply's uid twice.
                String uid = did;
                String name = jo.optString("name");
                String location = jo.optString("message");
                boolean isPublic = jo.optBoolean("flag");
                // isPrivate is always the negation of the reply's flag.
                boolean isPrivate = !isPublic;
                boolean isShare = jo.optBoolean("share");
                // Every listed device is marked online, without reading anything from the reply.
                boolean online = true;
                String password = jo.optString("password");
                int type = jo.optInt("type", 0);
                int isSetPincode = jo.optBoolean("hasPincode") ? 1 : 0;
                String ipcParam = jo.optString("ipcParam");
                boolean p2pEncrypt = false;
                if (!TextUtils.isEmpty(ipcParam)) {
                    JSONObject ipcParamJo = new JSONObject(ipcParam);
                    // Here p2p_encrypt is read as a JSON boolean, whereas bindDevice converts its
                    // string form with Boolean.valueOf.
                    p2pEncrypt = ipcParamJo.optBoolean("p2p_encrypt", false);
                }

                // The password is resolved the same way as in getDevicePassword, so the uid needs
                // at least 16 characters when a stored password is present.
                if (TextUtils.isEmpty(password)) {
                    password = AntsUtil.caluDevicePassword(uid);
                } else {
                    password = AntsUtil.AESDecrypt(uid.substring(0, 16), password);
                }
                int shareType = jo.optInt("category", 1);
                int shareCount = jo.optInt("count", 0);
                String fromUser = jo.optString("nickname", "");
                // Values the reply does not supply get fixed defaults: isMy true, zero
                // coordinates, and null model, network and parent fields.
                DeviceInfo info = new DeviceInfo(uid, did, name, location, isPrivate, isPublic, isShare, online, null, isSetPincode);
                info.viewPassword = password;
                info.isMy = true;
                info.type = type;
                info.isMediaEncrypted = p2pEncrypt;
                info.latitude = 0;
                info.longitude = 0;
                info.model = null;
                info.localIp = null;
                info.productId = null;
                info.mac = null;
                info.parentDid = null;
                info.parentModel = null;
                info.shareType = shareType;
                info.shareCount = shareCount;
                info.fromUser = fromUser;
                infos.add(info);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return infos;
    }


    /**
     * Largest number of alerts sent in one delete request.
     */
    private static final int BATCH_DELETE_ALERT_SIZE = 20;
    /**
     * Retries given to each batch; the count is reset to this value whenever a new batch starts.
     */
    private static final int BATCH_DELETE_RETRY_TIME = 1;

    /**
     * Sends up to the first 20 alerts as a JSON array of uid and time, and after code 20000
     * recurses on the rest; e.g. 45 alerts go as batches of 20, 20 and 5, and onSuccess fires only
     * after the third.
     */
    private void deleteAlertListWithRetry(final String userid, final List<Alert> alerts, final int retry, final HttpClientCallback<Boolean> callback) {
        final int end = alerts.size() < BATCH_DELETE_ALERT_SIZE ? alerts.size() : BATCH_DELETE_ALERT_SIZE;
        // True when the whole remaining list fits in this batch; that batch's success ends the
        // recursion.
        final boolean isOneTime = end == alerts.size();
        // subList returns a view over the caller's list, so that list must not be structurally
        // changed while batches are still pending.
        List<Alert> batchAlerts = alerts.subList(0, end);
        JSONArray jsonArr = new JSONArray();
        for (Alert mAlert : batchAlerts) {
            JSONObject object = new JSONObject();
            try {
                object.accumulate("uid", mAlert.mDid);
                object.accumulate("time", mAlert.mTime);
                jsonArr.put(object);
            } catch (JSONException e) {
                // An entry that cannot be serialized is left out, and the rest of the batch is
                // still sent.
                e.printStackTrace();
            }
        }

        HttpClientV4 mHttpClient = new HttpClientV4(token, tokenSecret);
        mHttpClient.deleteAlertList(userid, jsonArr.toString(), new YiJsonHttpResponseHandler() {
            @Override
            public void onYiSuccess(int i, JSONObject response) {
                int code = response.optInt("code");
                if (code == 20000) {
                    if (isOneTime) {
                        callback.onSuccess(code, true);
                    } else {
                        deleteAlertListWithRetry(userid, alerts.subList(end, alerts.size()), BATCH_DELETE_RETRY_TIME, callback);
                    }
                } else {
                    // A server code other than 20000 fails at once without a retry; only transport
                    // failures are retried.
                    callback.onFailure(-10002, null);
                }
            }

            @Override
            public void onYiFailure(int i, String s) {
                // Each batch gets at most two attempts, and a second failure ends the whole
                // deletion with earlier batches already deleted.
                if (retry > 0) {
                    // resend the batch that failed
                    deleteAlertListWithRetry(userid, alerts, retry - 1, callback);
                } else {
                    callback.onFailure(-10002, null);
                }
            }
        });
    }
}
