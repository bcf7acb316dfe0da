/*
 * Adapts the app's HttpApi interface onto several cloud clients (CloudApiClient, CloudApiClient2,
 * AccountApi, AccountHttpClient and the RxJava-based CloudApi). A method that talks to the server
 * builds a fresh client from the stored accessToken and userId, sends one request, and turns the
 * JSON reply into beans for a ResultCallback or a reactive stream. A reply whose "code" is 20000
 * is treated as success. Many failures reach the callback as -10002 with a null Bundle, while some
 * pass the server code through or put a message in a Bundle under "key_error_response". Alert
 * parsing, device-list parsing and batched alert deletion are private helpers shared by the public
 * methods; batched deletion chains each request after the previous reply.
 */
package com.dorvania.yicamera.http.api;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.dorvania.yicamera.AntsApplication;
import com.dorvania.yicamera.R;
import com.dorvania.yicamera.alert.Alert;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.bean.AlertSwitchInfo;
import com.dorvania.yicamera.bean.CheckResult;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.bean.DeviceItem;
import com.dorvania.yicamera.bean.HelpGroup;
import com.dorvania.yicamera.bean.ItemInfo;
import com.dorvania.yicamera.bean.SimInfo;
import com.dorvania.yicamera.bean.VideoBackupInfo;
import com.dorvania.yicamera.db.DevicesManager;
import com.dorvania.yicamera.http.AccountApi;
import com.dorvania.yicamera.http.AccountHttpClient;
import com.dorvania.yicamera.http.CloudApiClient;
import com.dorvania.yicamera.http.CloudApiClient2;
import com.dorvania.yicamera.http.JsonResponseHandler;
import com.dorvania.yicamera.http.okhttp.CloudApi;
import com.dorvania.yicamera.http.okhttp.HttpObserver;
import com.dorvania.yicamera.region.RegionConfig;
import com.dorvania.yicamera.util.CameraUtil;
import com.dorvania.yicamera.util.EncryptUtil;
import com.google.gson.Gson;
import com.dorvania.yicamera.bean.DeviceUpdateInfo;
import com.syvolin.base.http.okhttp.exception.OkHttpException;
import com.syvolin.log.AntsLog;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The credentials live in public, mutable fields, and every method reads them when it builds its
 * client, so a token changed on this instance applies to the next request without creating a new
 * object.
 */
public class YiHttpClientApiImpl implements HttpApi {
    private static final String logTag = "YiHttpClientApiImpl";
    /**
     * Caps each request in uploadAlertBatch; a list of 45 alerts goes out as 20, then 20, then 5.
     */
    private static final int MAX_ALERT_BATCH = 20;//每次请求最多上传20条
    /**
     * Passed into each newly built client together with userId; null or stale values are simply
     * forwarded to the server.
     */
    public String accessToken;
    public String userId;
    /**
     * Retry budget for one batch in uploadAlertBatch; it is reset to this value each time a batch
     * succeeds and the next one starts.
     */
    private static final int DEFAULT_RETRY_COUNT = 1;

    /**
     * Registers the app version with HttpClientFactory once per instance; requests are only sent
     * later, from the methods below.
     */
    public YiHttpClientApiImpl(Context context, String accessToken, String userId) {
        this.accessToken = accessToken;
        this.userId = userId;
        HttpClientFactory.registerAppVersion(context);
    }

    /**
     * Maps each entry of the server's alert array to an Alert whose did is the uid argument and
     * whose uid is the entry's own "uid". A null array gives an empty list. The display status
     * starts at the default and is then chosen from the type and subtype, and from whether
     * getImageUrl is empty.
     */
    private List<Alert> parseAlertList(String uid, JSONArray result) {
        List<Alert> alertList = new ArrayList<>();
        if (result == null) return alertList;
        for (int i = 0; i < result.length(); i++) {
            Alert alert = new Alert();
            JSONObject object = result.optJSONObject(i);
            alert.setDid(uid);
            alert.setUid(object.optString("uid"));
            alert.setTime(object.optLong("time"));
            alert.setType(object.optInt("type"));
            alert.setSubType(object.optInt("sub_type"));
            alert.setPicUrls(object.optString("pic_urls"));
            alert.setVideoUrls(object.optString("video_urls"));
            alert.setPicPwd(object.optString("pic_pwd"));
            alert.setVideoPwd(object.optString("video_pwd"));
            alert.setPushType(object.optInt("push_type"));
            // Category 0 marks an alert from the user's own device; any other value is treated as
            // not own.
            alert.setOwn(object.optInt("category") == 0);
            // Set before the branches so that any type or subtype combination not matched below
            // keeps the default status.
            alert.setStatus(Alert.STATUS.getDefaultStatus());
            // For the face type, each known subtype has a pair of statuses: the plain one when
            // getImageUrl is empty, the image one otherwise. A subtype outside the six listed
            // keeps the default status.
            if (alert.getType() == Alert.STATUS.getTypeFace()) {
                if (alert.getSubType() == Alert.STATUS.getSubTypeHuman()) {
                    if (alert.getImageUrl().equals("")) {
                        alert.setStatus(Alert.STATUS.getStatusHuman());
                    } else {
                        alert.setStatus(Alert.STATUS.getStatusHumanImage());
                    }
                } else if (alert.getSubType() == Alert.STATUS.getSubTypePet()) {
                    if (alert.getImageUrl().equals("")) {
                        alert.setStatus(Alert.STATUS.getStatusPet());
                    } else {
                        alert.setStatus(Alert.STATUS.getStatusPetImage());
                    }
                } else if (alert.getSubType() == Alert.STATUS.getSubTypeVehicle()) {
                    if (alert.getImageUrl().equals("")) {
                        alert.setStatus(Alert.STATUS.getStatusVehicle());
                    } else {
                        alert.setStatus(Alert.STATUS.getStatusVehicleImage());
                    }
                } else if (alert.getSubType() == Alert.STATUS.getSubTypePackage()) {
                    if (alert.getImageUrl().equals("")) {
                        alert.setStatus(Alert.STATUS.getStatusPackage());
                    } else {
                        alert.setStatus(Alert.STATUS.getStatusPackageImage());
                    }
                } else if (alert.getSubType() == Alert.STATUS.getSubTypeDoor()) {
                    if (alert.getImageUrl().equals("")) {
                        alert.setStatus(Alert.STATUS.getStatusDoor());
                    } else {
                        alert.setStatus(Alert.STATUS.getStatusDoorImage());
                    }
                } else if (alert.getSubType() == Alert.STATUS.getSubTypeCall()) {
                    if (alert.getImageUrl().equals("")) {
                        alert.setStatus(Alert.STATUS.getStatusCall());
                    } else {
                        alert.setStatus(Alert.STATUS.getStatusCallImage());
                    }
                }
            } else if (alert.getType() == Alert.STATUS.getTypeOther()) {
                //nothing here
            } else if (alert.getType() == Alert.STATUS.getTypeMotion()) {
                if (alert.getType() == Alert.STATUS.getSubTypeMotion()) {
                    if (alert.getImageUrl().equals("")) {
                        alert.setStatus(Alert.STATUS.getStatusMotion());
                    } else {
                        alert.setStatus(Alert.STATUS.getStatusMotionImage());
                    }
                }
            } else if (alert.getType() == Alert.STATUS.getTypeSound()) {
                if (alert.getSubType() == Alert.STATUS.getSubTypeFace()) {
                    alert.setStatus(Alert.STATUS.getStatusFace());
                }
            }

            // Every freshly parsed alert starts as unread.
            alert.setReadState(0);
            alert.setTextImageRes(Alert.STATUS.getDefaultTextImageRes());
            // Expiry is now plus (defaultCount - 1) minutes in milliseconds; with a default count
            // of 3 that is now plus 120000 ms. The int product is widened to long only when added
            // to currentTimeMillis.
            alert.setExpireTime(System.currentTimeMillis() + (Alert.STATUS.getDefaultCount() - 1) * 60 * 1000);
            // The alert id joins did, timezone and start timestamp with underscores, so two
            // entries for the same device with equal timezone and start timestamp get the same id.
            alert.setAlertId(alert.getDid() + "_" + alert.getTimezone() + "_" + alert.getStartTimestamp());
            alertList.add(alert);
        }
        return alertList;
    }

    /**
     * Each array entry is parsed inside its own try, so a malformed entry is logged and skipped
     * while the remaining devices are still returned. The devices parameter must not be null,
     * since length() is called on it directly.
     */
    private List<DeviceInfo> parseDeviceList(JSONArray devices) {
        List<DeviceInfo> deviceInfoList = new ArrayList<>();
        for (int i = 0; i < devices.length(); i++) {
            try {
                JSONObject item = devices.getJSONObject(i);
                // A missing "model" defaults to 1, which fails the filter below unless the China
                // server is active.
                int serverModel = item.optInt("model", 1);
                // Outside the China server, only entries whose model is 10000 or 55 are kept;
                // every entry passes when RegionConfig.isChinaServer() is true.
                if (RegionConfig.isChinaServer() || serverModel == 10000 || serverModel == 55) {
                    DeviceInfo deviceInfo = new DeviceInfo();
                    deviceInfo.UID = item.optString("uid");
                    // DID and P2PID are both copied from UID, so the three identifiers are equal
                    // for devices from this list.
                    deviceInfo.DID = deviceInfo.UID;
                    deviceInfo.P2PID = deviceInfo.UID;
                    deviceInfo.nickName = item.optString("name");
                    deviceInfo.description = item.optString("message");
                    deviceInfo.isPublic = item.optBoolean("flag");
                    // isPrivate is derived, always the inverse of the "flag" field.
                    deviceInfo.isPrivate = !deviceInfo.isPublic;
                    deviceInfo.isShare = item.optBoolean("share");
                    // The boolean "hasPincode" is stored as 1 or 0 because isSetPincode is
                    // compared as an int below.
                    deviceInfo.isSetPincode = item.optBoolean("hasPincode") ? 1 : 0;
                    deviceInfo.showDid = item.optString("did");
                    deviceInfo.serverModel = serverModel;
                    // serverModel keeps the raw number from the server, while model holds the
                    // value mapped by DeviceInfo.getDeviceModel.
                    deviceInfo.model = DeviceInfo.getDeviceModel(serverModel);
                    deviceInfo.shareType = item.optInt("category", 0);
                    deviceInfo.shareCount = item.optInt("count", 0);
                    deviceInfo.fromUser = item.optString("nickname", "");
                    deviceInfo.type = item.optInt("type", 0);
                    deviceInfo.xp2pInfo = item.optString("p2pInfo");
                    // A non-empty "p2pInfo" overrides whatever "type" the server sent and forces
                    // type 3.
                    if (!TextUtils.isEmpty(deviceInfo.xp2pInfo)) {
                        deviceInfo.type = 3;
                    }

                    // The TNP server string, licence key and UTC flag are not read from the reply;
                    // they are reset to blank or false for every device in this list.
                    deviceInfo.tnpServerString = "";
                    deviceInfo.tnpLicenseKey = "";
                    deviceInfo.isUtc = false;
                    // A device counts as the user's own only when its category (shareType) is 0.
                    deviceInfo.isMy = deviceInfo.shareType == 0;
                    deviceInfo.online = item.optBoolean("online");
                    deviceInfo.lastOnlineTime = item.optLong("downTime");
                    deviceInfo.interestsGetState = item.optInt("interestsGetState", 0);
                    deviceInfo.accessRight = item.optInt("accessRight");
                    deviceInfo.accessCount = item.optInt("accessCount");
                    deviceInfo.sharedBy = item.optInt("sharedBy");
                    deviceInfo.sharedTime = item.optInt("sharedTime");
                    deviceInfo.lastAccessTime = item.optInt("lastAccessTime");
                    deviceInfo.firmwareVersion = item.optString("interVersion");
                    // A device behind a hub (N10) names the hub's uid, as the Xiaomi list does.
                    deviceInfo.parentDid = item.optString("parent_id", null);
                    deviceInfo.parentModel = item.optString("parent_model", null);

                    deviceInfo.viewAccount = "admin";
                    String passwordBak = item.optString("password");
                    // An empty "password" falls back to CameraUtil's fixed password for the UID.
                    // Otherwise the value is decrypted with the first 16 characters of the UID as
                    // key; a UID shorter than 16 characters makes substring throw, and the outer
                    // catch drops that device from the result.
                    String pwd = TextUtils.isEmpty(passwordBak) ? CameraUtil.getFixedPassword(deviceInfo.UID) : CameraUtil.decrypt(deviceInfo.UID.substring(0, 16), passwordBak);
                    // When a pincode is set, viewPassword is left empty even though pwd was
                    // computed; the decrypted value is used only for devices without a pincode.
                    if (deviceInfo.isSetPincode == 1) {
                        deviceInfo.viewPassword = "";
                    } else {
                        deviceInfo.viewPassword = pwd;
                    }
                    deviceInfo.isGroupBindable = item.optInt("groupBindable") == 1;
                    deviceInfo.forceRelay = item.optInt("relayFlag", 0) == 1;
                    // "ipcParam" holds a nested JSON string. If it does not parse, the failure is
                    // logged and the network fields keep their defaults, but the device is still
                    // added to the list.
                    String ipcParam = item.optString("ipcParam");
                    if (!TextUtils.isEmpty(ipcParam)) {
                        try {
                            JSONObject ipcParamObject = new JSONObject(ipcParam);
                            // Media encryption is assumed on when "p2p_encrypt" is absent, whereas
                            // getDeviceDetail starts from false.
                            deviceInfo.isMediaEncrypted = ipcParamObject.optBoolean("p2p_encrypt", true);
                            deviceInfo.ssid = ipcParamObject.optString("ssid", "");
                            deviceInfo.mac = ipcParamObject.optString("mac", "");
                            deviceInfo.localIp = ipcParamObject.optString("ip", "");
                            deviceInfo.rssi = ipcParamObject.optInt("rssi", 0);
                            deviceInfo.signalQuality = ipcParamObject.optString("signal_quality", "");
                            deviceInfo.isApMode = ipcParamObject.optBoolean("ap_mode");
                            deviceInfo.wakeup = ipcParamObject.optBoolean("wakeup", false);
                        } catch (Exception e) {
                            AntsLog.d(logTag, "ipcParam is not json format:" + ipcParam);
                            e.printStackTrace();
                        }
                    }
                    deviceInfoList.add(deviceInfo);
                }
            } catch (Exception e) {
                AntsLog.d(logTag, "fail to parse json string to DeviceInfo object");
                e.printStackTrace();
            }
        }
        return deviceInfoList;
    }

    /**
     * Deletes alerts in batches of at most MAX_ALERT_BATCH, one request after another. After a
     * 20000 reply it recurses on the remaining tail with a fresh retry count. After a transport
     * failure it resends the same batch while retryCount is above zero. Any other server code
     * stops the chain with -10002, so later batches are never sent. The callback fires once:
     * 20000/true after the last batch, or -10002 on the first unrecoverable failure. With 45
     * alerts the calls see lists of 45, 25 and 5.
     */
    private void uploadAlertBatch(final String uid, final List<Alert> alerts, final int retryCount, final ResultCallback<Boolean> callback) {
        // Takes the smaller of the list size and 20.
        int batch = alerts.size() < MAX_ALERT_BATCH ? alerts.size() : MAX_ALERT_BATCH;
        // The batch is the last one when the whole remaining list fits into it; an empty list also
        // counts as last and sends an empty array.
        final boolean isLastBatch = batch == alerts.size();
        final int batchSize = batch;
        // subList is a view over the caller's list; structurally changing that list while requests
        // are still pending invalidates the view.
        List<Alert> subList = alerts.subList(0, batchSize);
        JSONArray uploadArray = new JSONArray();
        for (Alert alert : subList) {
            JSONObject object = new JSONObject();
            try {
                object.accumulate("uid", alert.getTimezone());
                object.accumulate("time", alert.getStartTimestamp());
                uploadArray.put(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // A new client is built for every batch and every retry, reading the current token fields
        // each time.
        CloudApiClient cloudApiClient = new CloudApiClient(accessToken, userId);
        cloudApiClient.deleteEvents(uid, uploadArray.toString(), new JsonResponseHandler() {
            @Override
            public void onJsonResult(int requestCode, JSONObject response) {
                int code = response.optInt("code");
                if (code == 20000) {
                    if (isLastBatch) {
                        callback.onResult(20000, true);
                    } else {
                        // The tail passed on is a further subList view over the same backing list,
                        // not a copy.
                        uploadAlertBatch(uid, alerts.subList(batchSize, alerts.size()), DEFAULT_RETRY_COUNT, callback);
                    }
                } else {
                    // A non-20000 server code is not retried, unlike the transport failure below.
                    callback.onResult(-10002, (Bundle) null);
                }
            }

            @Override
            public void onResult(int requestCode, String msg) {
                // The retry resends the whole current list, whose first 20 elements are the failed
                // batch.
                if (retryCount > 0) {
                    // 重试当前这一批
                    uploadAlertBatch(uid, alerts, retryCount - 1, callback);
                } else {
                    callback.onResult(-10002, (Bundle) null);
                }
            }
        });
    }

    /**
     * Sends every alert in one request (no batching here), each entry taken from getUid and
     * getTime. retry(3) resubscribes up to three more times after an error. defaultIfEmpty turns
     * an empty stream into an empty JSONObject, and the map treats a reply with code 20000 or with
     * no "code" key at all as success.
     */
    public Single<Boolean> uploadAlertsSingle(final String uid, List<Alert> alerts) {
        int batch = alerts.size() < MAX_ALERT_BATCH ? alerts.size() : MAX_ALERT_BATCH;
        final boolean isLastBatch = batch == alerts.size();
        final int batchSize = batch;
        JSONArray uploadArray = new JSONArray();
        List<Alert> subList = alerts;
        for (Alert alert : subList) {
            JSONObject object = new JSONObject();
            try {
                object.accumulate("uid", alert.getUid());
                object.accumulate("time", alert.getTime());
                uploadArray.put(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Single.fromObservable expects one item; the empty case is covered by defaultIfEmpty. An
        // error that survives the retries reaches the subscriber as an error, not as false.
        Single<Boolean> single = Single.fromObservable(CloudApi.deleteAlertEvents(uid, uploadArray.toString(), accessToken, userId).retry(3L).defaultIfEmpty(new JSONObject()).map(new Function<JSONObject, Boolean>() {
            @Override
            public Boolean apply(JSONObject response) throws Exception {
                // An empty JSONObject has no "code", so an empty stream yields true; a reply of
                // {"code":500} yields false.
                return response != null && (response.optInt("code") == 20000 || !response.has("code"));
            }
        }));
        return single;
    }

    /**
     * Refetches an alert by querying a window of 5 seconds on each side of its millisecond time,
     * converted to seconds. A time of 12345 ms gives start 7 and end 17. Request errors, non-20000
     * codes, parse errors and a missing match all emit the original alert, so the stream does not
     * error because of the request.
     */
    public Observable<Alert> refreshAlert(final Alert alert, int count) {
        // 以报警时间为中心前后各5秒查询，单位秒
        long startTime = (alert.getTime() - 5000L) / 1000L;
        long endTime = (alert.getTime() + 5000L) / 1000L;
        // Up to 100 alerts from the window are fetched, and the caller's count is passed as the
        // second numeric argument instead of the default count.
        return CloudApi.getAlertList(alert.getDeviceUid(), startTime, endTime, 100, true, count, accessToken, userId)
                .onErrorReturn(new Function<Throwable, JSONObject>() {
                    @Override
                    public JSONObject apply(Throwable throwable) throws Exception {
                        AntsLog.e(logTag, "get alert list error: " + throwable.getMessage());
                        throwable.printStackTrace();
                        return new JSONObject();
                    }
                })
                .map(new Function<JSONObject, Alert>() {
                    @Override
                    public Alert apply(JSONObject response) throws Exception {
                        if (response == null) {
                            return alert;
                        }
                        int code = response.optInt("code");
                        if (code == 20000) {
                            try {
                                JSONArray items = response.optJSONArray("data");
                                List<Alert> alerts = Alert.parseList(alert.getDeviceUid(), items);
                                for (Alert result : alerts) {
                                    // A fetched alert replaces the original only when both uid and
                                    // millisecond time match exactly; otherwise the loop falls
                                    // through and the original is returned.
                                    if (result.getUid().equals(alert.getUid()) &&
                                            result.getTime() == alert.getTime()) {
                                        return result;
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                AntsLog.e(logTag, "update alert failed : " + e.getMessage());
                                return alert;
                            }
                        } else {
                            AntsLog.e(logTag, "get alert list error: " + code);
                            return alert;
                        }
                        return alert;
                    }
                });
    }

    @Override
    public Observable<List<Alert>> getAlerts(final String uid, long startTime, long endTime, int count) {
        // Fetches alerts for uid through the reactive client. Any request error becomes an empty
        // object, which reads as code 0 and yields an empty list. The map runs on an io thread, so
        // subscribers that update views must switch threads themselves.
        return CloudApi.getAlertList(uid, startTime, endTime, count, true, Alert.STATUS.getDefaultCount(), accessToken, userId)
                .onErrorReturn(new Function<Throwable, JSONObject>() {
                    @Override
                    public JSONObject apply(Throwable throwable) throws Exception {
                        AntsLog.e(logTag, "get alert list error: " + throwable.getMessage());
                        throwable.printStackTrace();
                        return new JSONObject();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map(new Function<JSONObject, List<Alert>>() {
                    @Override
                    public List<Alert> apply(JSONObject response) throws Exception {
                        if (response == null) {
                            return new ArrayList<>();
                        }
                        int code = response.optInt("code");
                        if (code == 20000) {
                            JSONArray result = response.optJSONArray("data");
                            // Alert.parseList is used here, not the private parseAlertList, so
                            // status and expiry are set by that method rather than by the rules
                            // above.
                            return Alert.parseList(uid, result);
                        } else {
                            AntsLog.e(logTag, "get alert list error: " + code);
                            return new ArrayList<>();
                        }
                    }
                });
    }

    /**
     * 获取报警列表
     *
     * @param beginTime 开始时间
     */
    public Observable<List<Alert>> getAlertListPaged(final String uid, long beginTime, long endTime, int page, int pageSize) {
        // Same flow as getAlerts, with pageSize sent as the count. The page argument is not passed
        // to the request.
        return CloudApi.getAlertList(uid, beginTime, endTime, pageSize, true, Alert.STATUS.getDefaultCount(), accessToken, userId)
                .onErrorReturn(new Function<Throwable, JSONObject>() {
                    @Override
                    public JSONObject apply(Throwable throwable) throws Exception {
                        AntsLog.e(logTag, "get alert list error: " + throwable.getMessage());
                        throwable.printStackTrace();
                        return new JSONObject();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map(new Function<JSONObject, List<Alert>>() {
                    @Override
                    public List<Alert> apply(JSONObject response) throws Exception {
                        if (response == null) {
                            return new ArrayList<Alert>();
                        }
                        int code = response.optInt("code");
                        if (code == 20000) {
                            JSONArray result = response.optJSONArray("data");
                            return Alert.parseList(uid, result);
                        } else {
                            AntsLog.e(logTag, "get alert list error: " + code);
                            return new ArrayList<>();
                        }
                    }
                });
    }

    @Override
    public void getServerInfo(int region, String mac, final ResultCallback<HelpGroup> callback) {
        CloudApiClient2 cloudApiClient = new CloudApiClient2(accessToken, userId);
        cloudApiClient.queryQuestionList(region, mac, new JsonResponseHandler() {
            @Override
            public void onJsonResult(int statusCode, JSONObject response) {
                int validStatusCode = response.optInt("code");
                AntsLog.e("===", "==getQuestionList=" + response.toString());
                JSONArray result = response.optJSONArray("data");
                try {
                    // An empty array is treated like missing data here, while getRegionInfo and
                    // getServerConfig turn it into a single catch-all entry.
                    if (validStatusCode == 20000 && result != null && result.length() > 0) {
                        List<HelpGroup.FaqQuestion> faqQuestions = new ArrayList<>();
                        for (int i = 0; i < result.length(); i++) {
                            // getJSONObject throws for a non-object element, which the catch below
                            // reports as 20200.
                            faqQuestions.add(HelpGroup.FaqQuestion.fromJson(result.getJSONObject(i)));
                        }
                        HelpGroup helpGroup = new HelpGroup();
                        if (region == 0 && TextUtils.isEmpty(mac)) {
                            helpGroup.setType(HelpGroup.MODE_NONE);
                            HelpGroup.FaqQuestion faqQuestion = new HelpGroup.FaqQuestion();
                            faqQuestion.id = HelpGroup.FaqQuestion.ERROR_NETWORK;
                            faqQuestion.question = AntsApplication.getAntsApplication().getString(R.string.profile_faq_shop_service);
                            faqQuestions.add(faqQuestion);
                        }
                        helpGroup.setQuestions(faqQuestions);
                        callback.onResult(validStatusCode, helpGroup);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("key_error_response", "data == null");
                        callback.onResult(20200, bundle);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Bundle bundle = new Bundle();
                    bundle.putString("key_error_response", "data == null");
                    callback.onResult(20200, bundle);
                }
            }

            @Override
            public void onResult(int statusCode, String responseString) {
                AntsLog.e("===", "==getQuestionList=error:" + responseString);
                Bundle bundle = new Bundle();
                bundle.putString("key_error_response", "data == null");
                callback.onResult(statusCode, bundle);
            }
        });
    }

    @Override
    public void fetchAlerts(final String uid, long startTime, long endTime, int count, final ResultCallback<List<Alert>> callback) {
        AccountHttpClient accountHttpClient = new AccountHttpClient(accessToken, userId);
        accountHttpClient.getAlertList(uid, startTime, endTime, count, true, Alert.STATUS.getDefaultCount(), new JsonResponseHandler() {
            @Override
            public void onJsonResult(int requestCode, JSONObject response) {
                AntsLog.e("===", "==报警 getAlertList=" + response.toString());
                int code = response.optInt("code");
                if (code == 20000) {
                    JSONArray result = response.optJSONArray("data");
                    List<Alert> alertList = parseAlertList(uid, result);
                    callback.onResult(20000, alertList);
                } else {
                    callback.onResult(-10002, (Bundle) null);
                }
            }

            @Override
            public void onResult(int requestCode, String msg) {
                callback.onResult(-10002, (Bundle) null);
            }
        });
    }

    @Override
    public void updateDevice(String did, DeviceInfo deviceInfo, final ResultCallback<Boolean> callback) {
        AccountApi apiClient = new AccountApi(accessToken, userId);
        apiClient.editDevice(did, deviceInfo.UID, deviceInfo.nickName, deviceInfo.description,
                new JsonResponseHandler() {
                    @Override
                    public void onJsonResult(int requestCode, JSONObject response) {
                        int code = response.optInt("code", -1);
                        callback.onResult(code, (Boolean) null);
                    }

                    @Override
                    public void onResult(int requestCode, String msg) {
                        callback.onResult(-10002, (Bundle) null);
                    }

                });
    }

    @Override
    public void updateVideoBackup(String uid, VideoBackupInfo videoBackupInfo, ResultCallback<Boolean> callback) {
        callback.onResult(-10002, (Bundle) null);
    }

    @Override
    public void getBindKey(String didWrong, final ResultCallback<String> callback) {
        AccountHttpClient accountHttpClient = new AccountHttpClient(accessToken, userId);
        accountHttpClient.getBindKey(didWrong, new JsonResponseHandler() {
            @Override
            public void onResult(int requestCode, String msg) {
                callback.onResult(-10002, (Bundle) null);
            }

            @Override
            public void onJsonResult(int requestCode, JSONObject response) {
                int code = response.optInt("code", -1);
                JSONObject object = response.optJSONObject("data");
                if (object != null) {
                    String token = object.optString("bindkey");
                    callback.onResult(code, token);
                } else {
                    callback.onResult(-10002, (Bundle) null);
                }
            }
        });
    }

    @Override
    public void setAlertSwitch(final String token, final String uid, final AlertSwitchInfo switchInfo, boolean isV4, final ResultCallback<Void> callback) {
        String pushVideo = "0";
        if (!TextUtils.isEmpty(switchInfo.mIsVideo) && !switchInfo.mIsVideo.equals("1")) {
            pushVideo = "1";
        }
        if (("1".equals(switchInfo.pushFlagVideo) || "1".equals(switchInfo.pushFlagAudio)) && "0".equals(switchInfo.mFlag)) {
            switchInfo.mFlag = "1";
        }
        // The non-V4 endpoint takes a start and end hour. An end hour not after the start is moved
        // to the next day: start 22 and end 6 send end 30, and start 8 and end 8 send 32. The V4
        // endpoint sends separate audio and video flags, the interval and the time periods
        // instead.
        if (!isV4) {
            // 结束时间不晚于开始时间时按次日计算
            int end = switchInfo.mEnd <= switchInfo.mStart ? switchInfo.mEnd + 24 : switchInfo.mEnd;
            CloudApiClient cloudApiClient = new CloudApiClient(accessToken, userId);
            cloudApiClient.setPushProp(token, uid, switchInfo.mFlag, "", pushVideo, switchInfo.mStart + "", end + "", new JsonResponseHandler() {
                @Override
                public void onJsonResult(int requestCode, JSONObject response) {
                    callback.onResult(20000, (Void) null);
                }

                @Override
                public void onResult(int requestCode, String msg) {
                    callback.onResult(-10002, (Bundle) null);
                }
            });
        } else {
            CloudApiClient2 cloudApiClient = new CloudApiClient2(accessToken, userId);
            cloudApiClient.updatePushProp(token, uid, switchInfo.mFlag, switchInfo.pushFlagVideo, switchInfo.pushFlagAudio, "", pushVideo, "", "", switchInfo.pushinterval, switchInfo.timePeriods, new JsonResponseHandler() {
                @Override
                public void onJsonResult(int requestCode, JSONObject response) {
                    callback.onResult(20000, (Void) null);
                }

                @Override
                public void onResult(int requestCode, String msg) {
                    callback.onResult(-10002, (Bundle) null);
                }
            });
        }
    }

    @Override
    public void deleteDevice(String did, String uid, final ResultCallback<Void> callback) {
        AccountApi apiClient = new AccountApi(accessToken, userId);
        apiClient.deleteDevice(did, "", uid, new JsonResponseHandler() {
            @Override
            public void onJsonResult(int requestCode, JSONObject response) {
                int code = response.optInt("code", -1);
                callback.onResult(code, (Void) null);
            }

            @Override
            public void onResult(int requestCode, String msg) {
                callback.onResult(-10002, (Bundle) null);
            }

        });
    }

    @Override
    public void getDeviceList(String token, String did, String uid, final ResultCallback<List<DeviceInfo>> callback) {
        AntsLog.e("===", "111");
        CloudApiClient cloudApiClient = new CloudApiClient(accessToken, userId);
        cloudApiClient.getMyDeviceList(uid, new JsonResponseHandler() {
            @Override
            public void onJsonResult(int requestCode, JSONObject response) {
                int code = response.optInt("code");
                AntsLog.d(logTag, "getMyDeviceList  onYiSuccess response v4 code=" + code);
                List<DeviceInfo> items = new ArrayList<>();
                JSONArray devices = response.optJSONArray("data");
                if (devices != null) {
                    items = parseDeviceList(devices);
                }
                callback.onResult(code, items);
            }

            @Override
            public void onResult(int requestCode, String msg) {
                callback.onResult(-10002, (Bundle) null);
            }
        });
    }

    @Override
    public void shareDevice(String token, String uid, String showDid, String did, final ResultCallback<Boolean> callback) {
        AccountApi apiClient = new AccountApi(accessToken, userId);
        apiClient.checkDevice(showDid, did, new JsonResponseHandler() {
            @Override
            public void onJsonResult(int requestCode, JSONObject response) {
                int code = response.optInt("code", -1);
                boolean isOwnDevice = false;
                if (code == 20000) {
                    JSONObject resultData = response.optJSONObject("data");
                    if (resultData != null && resultData.optBoolean("isMy", false)) {
                        isOwnDevice = true;
                    }
                    callback.onResult(20000, isOwnDevice);
                } else if (code == 20243) {
                    callback.onResult(20243, (Bundle) null);
                } else {
                    callback.onResult(-10002, (Bundle) null);
                }
            }

            @Override
            public void onResult(int requestCode, String msg) {
                callback.onResult(-10002, (Bundle) null);
            }
        });
    }

    @Override
    public void addDevice(String token, String uid, String did, String name, String password, final ResultCallback<Boolean> callback) {
        CloudApiClient2 cloudApiClient = new CloudApiClient2(accessToken, userId);
        cloudApiClient.addDevice(token, uid, did, name, password, new JsonResponseHandler() {
            @Override
            public void onJsonResult(int requestCode, JSONObject response) {
                AntsLog.D("register result " + response.toString());
                int code = response.optInt("code");
                if (code == 20000) {
                    callback.onResult(code, true);
                } else {
                    callback.onResult(-10002, (Bundle) null);
                }
            }

            @Override
            public void onResult(int requestCode, String msg) {
                callback.onResult(-10002, (Bundle) null);
                AntsLog.E("request failed " + msg);
            }
        });
    }

    @Override
    public void getDeviceDetail(String token, String did, String uid, String showDid, String pwd, String ipcParam, final ResultCallback<DeviceInfo> callback) {
        AccountApi apiClient = new AccountApi(accessToken, userId);
        apiClient.queryDeviceDetail(token, did, showDid, pwd, ipcParam, new JsonResponseHandler() {
            @Override
            public void onJsonResult(int requestCode, JSONObject response) {
                DeviceInfo deviceInfo = new DeviceInfo();
                deviceInfo.isMediaEncrypted = false;
                deviceInfo.viewPassword = "";
                try {
                    String dataString = response.optString("data");
                    String ipcParamString=new JSONObject(dataString).optString("ipcParam");
                    String mediaEncrypted=new JSONObject(ipcParamString).optString("p2p_encrypt");
                    // Boolean.valueOf yields true only for "true" in any letter case, so an empty
                    // or missing value becomes false.
                    deviceInfo.isMediaEncrypted =Boolean.valueOf(mediaEncrypted);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                int code = response.optInt("code", -1);
                callback.onResult(code, deviceInfo);
            }

            @Override
            public void onResult(int requestCode, String msg) {
                callback.onResult(-10002, (Bundle) null);
            }
        });
    }

    @Override
    public void checkDeviceUpdate(String did, final String firmBranch, String mac, String pwd, String firmType, String model, final String uid, final ResultCallback<DeviceUpdateInfo> callback) {
        boolean tempOperation = firmBranch != null && firmBranch.startsWith("A");
        DevicesManager.getInstance().forwardRequest(uid, pwd, firmType, tempOperation ? firmBranch : model,
                new JsonResponseHandler() {
                    @Override
                    public void onJsonResult(int requestCode, JSONObject response) {
                        AntsLog.E("update info result = " + response.toString());
                        int code = response.optInt("code");
                        // Recomputed inside the handler with the same test as tempOperation, so
                        // the request and the reply parsing always take the same branch.
                        boolean isTempOperation = firmBranch != null && firmBranch.startsWith("A");
                        if (code == 1 && isTempOperation) {
                            JSONObject result = response.optJSONObject("result");
                            if (result != null) {
                                DeviceUpdateInfo upgradeInfo = new Gson().fromJson(result.toString(), DeviceUpdateInfo.class);
                                // The download address is the server's url joined directly with
                                // its path, with no separator added.
                                upgradeInfo.url = upgradeInfo.url + upgradeInfo.path;
                                AntsLog.E("update gson result = " + upgradeInfo.toString());
                                if (!upgradeInfo.needUpdate) {
                                    if (TextUtils.isEmpty(upgradeInfo.deviceUid)) {
                                        upgradeInfo.deviceUid = uid;
                                    }
                                }
                                callback.onResult(20000, upgradeInfo);
                            } else {
                                callback.onResult(-10002, (Bundle) null);
                            }
                        } else if (code == 20000 && !isTempOperation) {
                            DeviceUpdateInfo upgradeInfo = new Gson().fromJson(response.toString(), DeviceUpdateInfo.class);
                            if (upgradeInfo != null) {
                                if (!upgradeInfo.needUpdate) {
                                    if (TextUtils.isEmpty(upgradeInfo.deviceUid)) {
                                        upgradeInfo.deviceUid = uid;
                                    }
                                }
                                callback.onResult(20000, upgradeInfo);
                            } else {
                                callback.onResult(-10002, (Bundle) null);
                            }
                        } else {
                            callback.onResult(-10002, (Bundle) null);
                        }
                    }

                    @Override
                    public void onResult(int requestCode, String msg) {
                        callback.onResult(-10002, (Bundle) null);
                    }
                });
    }

    @Override
    public void registerAccount(String account, String pwd, String token, String phoneModel, String appOs, String appId, String android_id, String language, String orientation, String countryInfo, ResultCallback callback) {
        CloudApiClient2 cloudApiClient = new CloudApiClient2(accessToken, userId);
        cloudApiClient.loginWithAuth(
                account,
                pwd,
                token,
                phoneModel,
                appOs,
                appId,
                android_id,
                language,
                orientation,
                countryInfo,
                new JsonResponseHandler() {
                    @Override
                    public void onJsonResult(int requestCode, JSONObject response) {
                        Log.i("TAG", "========onSafeResponse: " + response);
                        int code = response.optInt("code");
                        callback.onResult(code, response);
                    }

                    @Override
                    public void onResult(int requestCode, String msg) {
                        callback.onResult(requestCode, (Bundle) null);
                    }
                }
        );
    }

    @Override
    public void deleteAlerts(String uid, List<Alert> alerts, ResultCallback<Boolean> callback) {
        if (alerts == null || alerts.size() == 0) {
            callback.onResult(-10002, (Bundle) null);
        } else {
            List<Alert> tmpList = new ArrayList<>();
            for (int i = 0; i < alerts.size(); i++) {
                Alert alert = alerts.get(i);
                Alert tmp = new Alert();
                tmp.setUid(alert.getTimezone());
                tmp.setTime(alert.getStartTimestamp());
                tmpList.add(tmp);
            }
            uploadAlertBatch(uid, tmpList, DEFAULT_RETRY_COUNT, callback);
        }
    }

    @Override
    public void getVerifyCode(boolean isEmail, int bussinessKey, ResultCallback<String> callback) {
        CloudApi.getFeedbackUploadUrl(isEmail, bussinessKey).subscribe(new HttpObserver<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                AntsLog.d("getFeedbackUploadUrl", "onSafeResponse : " + response.toString());
                int code = response.optInt("code");
                JSONObject result = response.optJSONObject("data");
                try {
                    if (code == 20000 && result != null) {
                        String url = result.optString("url", "");
                        callback.onResult(20000, url);
                    } else {
                        callback.onResult(-10002, "");
                    }
                } catch (Exception e) {
                    Bundle bundle = new Bundle();
                    bundle.putString("key_error_response", e.getMessage());
                    callback.onResult(-10002, bundle);
                }
            }

            @Override
            public void onFailure(OkHttpException e) {
                AntsLog.d("getFeedbackUploadUrl", "onSafeFailure : " + e.getEmsg());
                Bundle bundle = new Bundle();
                bundle.putString("key_error_response", e.getEmsg());
                callback.onResult(e.getEcode(), bundle);
            }
        });
    }

    @Override
    public void getRegionInfo(int type, String mac, final ResultCallback<HelpGroup> callback) {
        CloudApiClient2 cloudApiClient = new CloudApiClient2(accessToken, userId);
        cloudApiClient.queryQuestionList(type, mac, new JsonResponseHandler() {
            @Override
            public void onJsonResult(int requestCode, JSONObject response) {
                int code = response.optInt("code");
                AntsLog.e("===", "==getQuestionList=" + response.toString());
                JSONArray result = response.optJSONArray("data");
                try {
                    if (code == 20000 && result != null && result.length() > 0) {
                        List<HelpGroup.FaqQuestion> faqQuestions = new ArrayList<>();
                        for (int i = 0; i < result.length(); i++) {
                            faqQuestions.add(HelpGroup.FaqQuestion.fromJson(result.getJSONObject(i)));
                        }
                        HelpGroup helpGroup = new HelpGroup();
                        if (type == 0 && TextUtils.isEmpty(mac)) {
                            helpGroup.setType(HelpGroup.MODE_NONE);
                            HelpGroup.FaqQuestion faqQuestion = new HelpGroup.FaqQuestion();
                            faqQuestion.id = HelpGroup.FaqQuestion.ERROR_UNKNOWN;
                            faqQuestion.question = "没有我想问的问题";
                            faqQuestions.add(faqQuestion);

                        } else if (!TextUtils.isEmpty(mac)) {
                            HelpGroup.FaqQuestion faqQuestion = new HelpGroup.FaqQuestion();
                            faqQuestion.id = HelpGroup.FaqQuestion.ERROR_UNKNOWN;
                            faqQuestion.question = "没有我想问的问题";
                            faqQuestions.add(faqQuestion);

                        }
                        helpGroup.setQuestions(faqQuestions);
                        callback.onResult(code, helpGroup);
                    } else if (code == 20000 && result != null && result.length() == 0) {
                        List<HelpGroup.FaqQuestion> faqQuestions = new ArrayList<>();
                        HelpGroup.FaqQuestion faqQuestion = new HelpGroup.FaqQuestion();
                        faqQuestion.id = HelpGroup.FaqQuestion.ERROR_UNKNOWN;
                        faqQuestion.question = "没有我想问的问题";
                        faqQuestions.add(faqQuestion);

                        HelpGroup helpGroup = new HelpGroup();
                        helpGroup.setQuestions(faqQuestions);
                        callback.onResult(code, helpGroup);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("key_error_response", "data == null");
                        callback.onResult(20200, bundle);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Bundle bundle = new Bundle();
                    bundle.putString("key_error_response", "data == null");
                    callback.onResult(20200, bundle);
                }
            }

            @Override
            public void onResult(int statusCode, String responseString) {
                AntsLog.e("===", "==getQuestionList=error:" + responseString);
                Bundle bundle = new Bundle();
                bundle.putString("key_error_response", "data == null");
                callback.onResult(statusCode, bundle);
            }
        });
    }

    @Override
    public void fetchAlertSummary(final String uid, long startTime, long endTime, int count, final ResultCallback<List<Alert>> callback) {
        CloudApiClient2 cloudApiClient = new CloudApiClient2(accessToken, userId);
        cloudApiClient.queryAlertDeleteList(uid, startTime, endTime, count, new JsonResponseHandler() {
            @Override
            public void onJsonResult(int requestCode, JSONObject response) {
                int code = response.optInt("code");
                if (code == 20000) {
                    JSONArray result = response.optJSONArray("data");
                    List<Alert> alertList = parseAlertList(uid, result);
                    callback.onResult(20000, alertList);
                } else {
                    callback.onResult(-10002, (Bundle) null);
                }
            }

            @Override
            public void onResult(int requestCode, String msg) {
                callback.onResult(-10002, (Bundle) null);
            }
        });
    }

    @Override
    public void getDeviceName(String serverToken, final ResultCallback<String> callback) {
        AccountHttpClient accountHttpClient = new AccountHttpClient(accessToken, userId);
        accountHttpClient.checkBindKey(serverToken, new JsonResponseHandler() {
            @Override
            public void onResult(int requestCode, String msg) {
                callback.onResult(-10002, (Bundle) null);
            }

            @Override
            public void onJsonResult(int requestCode, JSONObject response) {
                int code = response.optInt("code", -1);
                JSONObject object = response.optJSONObject("data");
                if (object != null) {
                    String token = object.optString("bindkey");
                    callback.onResult(code, token);
                } else {
                    callback.onResult(-10002, (Bundle) null);
                }
            }
        });
    }


    @Override
    public void queryBindKey(String did, String uid, final ResultCallback<String> callback) {
        AccountHttpClient mHttpClient = new AccountHttpClient(accessToken, userId);
        mHttpClient.queryDeviceSetting(did, uid, new JsonResponseHandler() {
            @Override
            public void onJsonResult(int requestCode, JSONObject response) {
                AntsLog.i("TAG", "response：" + response);
                callback.onResult(requestCode, response.toString());

            }

            @Override
            public void onResult(int requestCode, String msg) {
                callback.onResult(-10002, (Bundle) null);
            }
        });
    }


    @Override
    public void getShareCode(String token, String uid, String password, final ResultCallback<String> callback) {
        String encryptPwd = EncryptUtil.encrypt(password, uid);
        CloudApiClient2 cloudApiClient = new CloudApiClient2(accessToken, userId);
        cloudApiClient.queryShareCode(token, uid, encryptPwd, new JsonResponseHandler() {
            @Override
            public void onJsonResult(int requestCode, JSONObject response) {
                int code = response.optInt("code");
                if (code == 20000) {
                    JSONObject data = response.optJSONObject("data");
                    String pwd = "";
                    if (data != null) {
                        String passwordBak = data.optString("password");
                        pwd = TextUtils.isEmpty(passwordBak) ? CameraUtil.getFixedPassword(uid) : CameraUtil.decrypt(uid.substring(0, 16), passwordBak);
                    }
                    callback.onResult(20000, pwd);
                } else if (code == 51125) {
                    callback.onResult(51125, "");
                } else {
                    callback.onResult(-10002, (Bundle) null);

                }
            }

            @Override
            public void onResult(int requestCode, String msg) {
                callback.onResult(-10002, (Bundle) null);
            }
        });
    }

    @Override
    public void changePassword(String token, String uid, String newPwd, String oldPwd, final ResultCallback<Boolean> callback) {
        // Both passwords are encrypted with the uid. Callers give the new one first, then the old.
        newPwd = EncryptUtil.encrypt(newPwd, uid);
        oldPwd = EncryptUtil.encrypt(oldPwd, uid);
        CloudApiClient cloudApiClient = new CloudApiClient(accessToken, userId);
        // changePincode takes the old password before the new one, the reverse of this method's
        // parameter order.
        cloudApiClient.changePincode(token, uid, oldPwd, newPwd, new JsonResponseHandler() {
            @Override
            public void onResult(int requestCode, String msg) {
                callback.onResult(-10002, (Bundle) null);
            }

            @Override
            public void onJsonResult(int requestCode, JSONObject response) {
                int code = response.optInt("code");
                if (code == 20000) {
                    callback.onResult(20000, true);
                } else {
                    callback.onResult(-10002, (Bundle) null);
                }
            }
        });
    }

    @Override
    public void resetDevice(String token, String didType, String ssid, String deviceId, String password, String uid, final ResultCallback<Void> callback) {
        CloudApi.submitFeedback(token, didType, ssid, deviceId, password, uid).subscribe(new HttpObserver<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                AntsLog.d("feedback", "onSafeResponse : " + response.toString());
                callback.onResult(20000, (Void) null);
            }

            @Override
            public void onFailure(OkHttpException e) {
                AntsLog.d("feedback", "onSafeFailure : " + e.getEcode());
                AntsLog.d("feedback", "onSafeFailure : " + e.getEmsg());
                AntsLog.d("getFeedbackUploadUrl", "onSafeFailure : " + e.getEmsg());
                Bundle bundle = new Bundle();
                bundle.putString("key_error_response", e.getEmsg());
                callback.onResult(e.getEcode(), bundle);
            }
        });
    }

    @Override
    public void getServerConfig(int type, String mac, final ResultCallback<HelpGroup> callback) {
        CloudApiClient2 cloudApiClient = new CloudApiClient2(accessToken, userId);
        cloudApiClient.queryQuestionList(type, mac, new JsonResponseHandler() {
            @Override
            public void onJsonResult(int requestCode, JSONObject response) {
                int code = response.optInt("code");
                AntsLog.e("===", "==getQuestionList=" + response.toString());
                JSONArray result = response.optJSONArray("data");
                try {
                    if (code == 20000 && result != null && result.length() > 0) {
                        List<HelpGroup.FaqQuestion> faqQuestions = new ArrayList<>();
                        for (int i = 0; i < result.length(); i++) {
                            faqQuestions.add(HelpGroup.FaqQuestion.fromJson(result.getJSONObject(i)));
                        }
                        HelpGroup helpGroup = new HelpGroup();
                        HelpGroup.FaqQuestion faqQuestion = new HelpGroup.FaqQuestion();

                        faqQuestion.id = HelpGroup.FaqQuestion.ERROR_NOT_FOUND;
                        faqQuestion.question = "宝宝摄像机问题";
                        faqQuestions.add(0, faqQuestion);

                        if (type == 0) {
                            helpGroup.setType(HelpGroup.MODE_NONE);
                            HelpGroup.FaqQuestion faqQuestionNetWork = new HelpGroup.FaqQuestion();
                            faqQuestionNetWork.id = HelpGroup.FaqQuestion.ERROR_NETWORK;
                            faqQuestionNetWork.question = AntsApplication.getAntsApplication().getString(R.string.customer_question_default_customer);
                            faqQuestions.add(faqQuestionNetWork);
                        }


                        // The condition reduces to type being 0 or mac being non-empty.
                        if ((type == 0 && TextUtils.isEmpty(mac)) || !TextUtils.isEmpty(mac)) {
                            HelpGroup.FaqQuestion faqQuestionUnknown = new HelpGroup.FaqQuestion();
                            faqQuestionUnknown.id = HelpGroup.FaqQuestion.ERROR_UNKNOWN;
                            faqQuestionUnknown.question = "没有我想问的问题";
                            faqQuestions.add(faqQuestionUnknown);
                        }


                        helpGroup.setQuestions(faqQuestions);
                        callback.onResult(code, helpGroup);
                    } else if (code == 20000 && result != null && result.length() == 0) {
                        List<HelpGroup.FaqQuestion> faqQuestions = new ArrayList<>();
                        HelpGroup.FaqQuestion faqQuestion = new HelpGroup.FaqQuestion();
                        faqQuestion.id = HelpGroup.FaqQuestion.ERROR_UNKNOWN;
                        faqQuestion.question = "没有我想问的问题";
                        faqQuestions.add(faqQuestion);

                        HelpGroup helpGroup = new HelpGroup();
                        helpGroup.setQuestions(faqQuestions);
                        callback.onResult(code, helpGroup);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("key_error_response", "data == null");
                        callback.onResult(20200, bundle);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Bundle bundle = new Bundle();
                    bundle.putString("key_error_response", "data == null");
                    callback.onResult(20200, bundle);
                }
            }

            @Override
            public void onResult(int statusCode, String responseString) {
                AntsLog.e("===", "==getQuestionList=error:" + responseString);
                Bundle bundle = new Bundle();
                bundle.putString("key_error_response", "data == null");
                callback.onResult(statusCode, bundle);
            }
        });
    }

    @Override
    public void checkBindKey(String uid, final ResultCallback<CheckResult> callback) {
        AccountHttpClient accountHttpClient = new AccountHttpClient(accessToken, userId);
        accountHttpClient.checkBindKey(uid, new JsonResponseHandler() {
            @Override
            public void onResult(int requestCode, String msg) {
                callback.onResult(-10002, (Bundle) null);
            }

            @Override
            public void onJsonResult(int requestCode, JSONObject response) {
                int code = response.optInt("code", -1);
                JSONObject object = response.optJSONObject("data");
                if (object != null) {
                    CheckResult checkResult = new CheckResult();
                    checkResult.checkAfter = object.optInt("check_after", 0);
                    checkResult.ret = object.optInt("ret", 0);
                    checkResult.uid = object.optString("uid");
                    callback.onResult(code, checkResult);
                    AntsLog.d(logTag, "============check onSuccess BindKey=========");
                } else if (code == 55501) {
                    callback.onResult(55501, (Bundle) null);
                    AntsLog.d(logTag, "============1.北辰南星设备绑定区分（返回码：55501）；=========");
                } else if (code == 55500) {
                    callback.onResult(55500, (Bundle) null);
                    AntsLog.d(logTag, "============ 2.北辰设备区域限制（返回码：55500）；=========");
                } else {
                    AntsLog.d(logTag, "============checkBindKey=========");
                    callback.onResult(-10002, (Bundle) null);
                }
            }
        });
    }

    @Override
    public void getAlertSwitch(String token, final String uid, final ResultCallback<AlertSwitchInfo> callback) {
        AccountHttpClient accountHttpClient = new AccountHttpClient(accessToken, userId);
        accountHttpClient.getPushConfig(token, uid, new JsonResponseHandler() {
            @Override
            public void onResult(int requestCode, String msg) {
                callback.onResult(-10002, (Bundle) null);
            }

            @Override
            public void onJsonResult(int requestCode, JSONObject response) {
                int code = response.optInt("code");
                if (code == 20000) {
                    JSONObject object = response.optJSONObject("data");
                    if (object != null) {
                        try {
                            AlertSwitchInfo switchInfo = new AlertSwitchInfo();
                            // getString throws when "pushflag" is missing, and the JSONException
                            // catch below turns that into -10002; "uploadflag" is required in the
                            // same way.
                            switchInfo.mFlag = object.getString("pushflag");
                            if (switchInfo.mFlag.equals("2")) {
                                switchInfo.mStart = Integer.valueOf(object.getString("starttime"));
                                switchInfo.mEnd = Integer.valueOf(object.getString("endtime"));
                                if (switchInfo.mStart >= 24) {
                                    switchInfo.mStart -= 24;
                                }
                                if (switchInfo.mEnd >= 24) {
                                    switchInfo.mEnd -= 24;
                                }
                            }
                            if (object.has("pushflagaudio")) {
                                switchInfo.pushFlagAudio = object.getString("pushflagaudio");
                            } else {
                                if (switchInfo.mFlag.equals("0")) {
                                    switchInfo.pushFlagAudio = "0";
                                } else {
                                    switchInfo.pushFlagAudio = "1";
                                }
                            }
                            if (object.has("pushflagvideo")) {
                                switchInfo.pushFlagVideo = object.getString("pushflagvideo");
                            } else {
                                if (switchInfo.mFlag.equals("0")) {
                                    switchInfo.pushFlagVideo = "0";
                                } else {
                                    switchInfo.pushFlagVideo = "1";
                                }
                            }
                            if (object.has("pushflagaudio")) {
                                switchInfo.pushFlagAudio = object.getString("pushflagaudio");
                            } else {
                                if (switchInfo.mFlag.equals("0")) {
                                    switchInfo.pushFlagAudio = "0";
                                } else {
                                    switchInfo.pushFlagAudio = "1";
                                }
                            }
                            if (object.has("pushinterval")) {
                                switchInfo.pushinterval = object.getInt("pushinterval");
                            }
                            if (object.has("timeperiod")) {
                                switchInfo.timePeriods = object.getString("timeperiod");
                            }
                            // mIsVideo is the inverse of uploadflag: an empty or "0" uploadflag
                            // gives "1", and anything else gives "0". setAlertSwitch reads
                            // mIsVideo with the same inversion.
                            String uploadFlag = object.getString("uploadflag");
                            if (TextUtils.isEmpty(uploadFlag) || uploadFlag.equals("0")) {
                                switchInfo.mIsVideo = "1";
                            } else {
                                switchInfo.mIsVideo = "0";
                            }
                            callback.onResult(code, switchInfo);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callback.onResult(-10002, (Bundle) null);
                        }
                    } else {
                        callback.onResult(-10002, (Bundle) null);
                    }
                } else if (code == 20200) {
                    AlertSwitchInfo switchInfo = new AlertSwitchInfo();
                    switchInfo.mFlag = "0"; // 默认关,  0:关，1:开，2:日程
                    callback.onResult(20000, switchInfo);
                } else {
                    callback.onResult(code, (Bundle) null);
                }

            }
        });
    }

    @Override
    public void checkDeviceBound(String token, String uid, String password, final ResultCallback<Boolean> callback) {
        password = EncryptUtil.encrypt(password, uid);
        CloudApiClient cloudApiClient = new CloudApiClient(accessToken, userId);
        cloudApiClient.checkPassword(token, uid, password, new JsonResponseHandler() {
            @Override
            public void onResult(int requestCode, String msg) {
                callback.onResult(requestCode, (Bundle) null);
            }

            @Override
            public void onJsonResult(int requestCode, JSONObject response) {
                int code = response.optInt("code");
                if (code == 20000) {
                    boolean result = response.optBoolean("match");
                    callback.onResult(20000, result);
                } else {
                    callback.onResult(code, false);
                }
            }
        });
    }

    @Override
    public void checkDidBindKey(String token, final ResultCallback<CheckResult> callback) {
        CloudApiClient2 cloudApiClient = new CloudApiClient2(accessToken, userId);
        cloudApiClient.checkBindKey(token, UserManager.getInstance().getUser().getUserAccount(), new JsonResponseHandler() {
            @Override
            public void onResult(int requestCode, String msg) {
                callback.onResult(-10002, (Bundle) null);
            }

            @Override
            public void onJsonResult(int requestCode, JSONObject response) {
                int code = response.optInt("code", -1);
                JSONObject object = response.optJSONObject("data");
                if (object != null) {
                    CheckResult checkResult = new CheckResult();
                    checkResult.checkAfter = object.optInt("check_after", 0);
                    checkResult.ret = object.optInt("ret", 0);
                    checkResult.uid = object.optString("uid");
                    callback.onResult(code, checkResult);
                } else {
                    callback.onResult(-10002, (Bundle) null);
                }
            }
        });

    }

    @Override
    public void getDeviceOwner(String did, String uid, ResultCallback<String> callback) {
        callback.onResult(-10002, (Bundle) null);
    }

    @Override
    public void getDeviceSecret(String did, String uid, String password, final ResultCallback<String> callback) {
        if (!(did != null && did.startsWith("A"))) {
            DeviceInfo info = DevicesManager.getInstance().getDeviceByShowDid(did);
            if (info != null) {
                callback.onResult(20000, info.firmwareBranch);
                return;
            }
        }

        CloudApiClient2 cloudApiClient = new CloudApiClient2(accessToken, userId);
        cloudApiClient.queryFirmwareBranch(did, uid, password, new JsonResponseHandler() {
            @Override
            public void onResult(int requestCode, String msg) {
                callback.onResult(-10002, (Bundle) null);
            }

            @Override
            public void onJsonResult(int requestCode, JSONObject response) {
                AntsLog.D("get firmware branch " + response.toString());
                int code = response.optInt("code");
                if (code == 20000) {
                    try {
                        JSONObject resultObject = response.getJSONObject("data");
                        // getJSONObject and getString throw when data or "firm_branch" is missing,
                        // and the catch reports -10002.
                        String firmware = resultObject.getString("firm_branch");
                        callback.onResult(code, firmware);
                    } catch (Exception e) {
                        e.printStackTrace();
                        AntsLog.E("get firmware branch error " + e.toString());
                        callback.onResult(-10002, (Bundle) null);
                    }
                } else {
                    callback.onResult(-10002, (Bundle) null);
                }
            }
        });
    }

    @Override
    public void getVideoBackup(String uid, ResultCallback<VideoBackupInfo> callback) {
        callback.onResult(-10002, (Bundle) null);
    }

    @Override
    public void cancelShare(String did, String uid, final ResultCallback callback) {
        CloudApiClient2 cloudApiClient = new CloudApiClient2(accessToken, userId);
        cloudApiClient.deleteInviteeDevice(did, uid, new JsonResponseHandler() {
            @Override
            public void onResult(int requestCode, String msg) {
                AntsLog.E("get app version fail " + msg);
                callback.onResult(requestCode, (Bundle) null);
            }

            @Override
            public void onJsonResult(int requestCode, JSONObject response) {
                Log.i("TAG", "get app version result " + response.toString());
                int code = response.optInt("code");
                if (code == 20000) {
                    JSONObject result = response.optJSONObject("data");
                    callback.onResult(code, code);
                }
            }
        });
    }

    @Override
    public void unshareDevice(String token, String did, String uid, final ResultCallback<Boolean> callback) {
        CloudApiClient2 cloudApiClient = new CloudApiClient2(accessToken, userId);
        cloudApiClient.deleteDevice(token, did, uid, new JsonResponseHandler() {
            @Override
            public void onJsonResult(int requestCode, JSONObject response) {
                AntsLog.D("unregister result " + response.toString());
                int code = response.optInt("code");
                if (code == 20000) {
                    callback.onResult(20000, true);
                } else {
                    callback.onResult(-10002, (Bundle) null);
                }
            }

            @Override
            public void onResult(int requestCode, String msg) {
                callback.onResult(-10002, (Bundle) null);
                AntsLog.E("request failed " + msg);

            }
        });
    }

    @Override
    public void bindByScan(String uid, final ResultCallback<String> callback) {
        CloudApiClient2 cloudApiClient = new CloudApiClient2(accessToken, userId);
        cloudApiClient.bindScanDevice(uid, new JsonResponseHandler() {
            @Override
            public void onResult(int requestCode, String msg) {
                if (callback != null) {
                    callback.onResult(requestCode, (Bundle) null);
                }
            }

            @Override
            public void onJsonResult(int requestCode, JSONObject response) {
                AntsLog.d(logTag, "scan result = " + response.toString());
                if (callback != null) {
                    int code = response.optInt("code");
                    // This local uid hides the method parameter and holds the server's "data"
                    // value, which may be empty.
                    String uid = response.optString("data");
                    callback.onResult(code, uid);
                }
            }
        });
    }

    @Override
    public void getFirmwareVersion(String model, String mac, final ResultCallback callback) {
        AccountApi apiClient = new AccountApi(accessToken, userId);
        apiClient.queryFirmwareVersion(model, mac, new JsonResponseHandler() {

            @Override
            public void onResult(int requestCode, String msg) {
                AntsLog.E("get app version fail " + msg);
                callback.onResult(requestCode, (Bundle) null);
            }

            @Override
            public void onJsonResult(int requestCode, JSONObject response) {
                Log.i("TAG", "get app version result " + response.toString());
                int code = response.optInt("code");
                if (code == 20000) {

                    callback.onResult(code, response);
                }
            }
        });
    }

    @Override
    public void sendFeedback(String email, String content, String contact, final ResultCallback callback) {
        CloudApiClient2 cloudApiClient = new CloudApiClient2(accessToken, userId);
        cloudApiClient.sendFeedback(email, content, contact, new JsonResponseHandler() {

            @Override
            public void onResult(int requestCode, String msg) {
                AntsLog.E("get app version fail " + msg);
                callback.onResult(requestCode, (Bundle) null);
            }

            @Override
            public void onJsonResult(int requestCode, JSONObject response) {
                Log.i("TAG", "get app version result " + response.toString());
                int code = response.optInt("code");
                if (code == 20000) {
                    callback.onResult(code, response);
                }
            }
        });
    }

    @Override
    public void getDeviceSettingsMap(String did, String uid, final ResultCallback<Map<String, ItemInfo>> callback) {
        AccountHttpClient httpClient = new AccountHttpClient(accessToken, userId);
        httpClient.getDeviceOwners(did, uid, new JsonResponseHandler() {
            @Override
            public void onResult(int requestCode, String msg) {
                AntsLog.d(logTag, " queryDeviceBindInfo:error: " + msg);
                Bundle bundle = new Bundle();
                bundle.putString("key_error_response", "data == null");
                callback.onResult(requestCode, bundle);
            }

            @Override
            public void onJsonResult(int requestCode, JSONObject response) {
                AntsLog.d(logTag, " queryDeviceBindInfo: " + response);
                int code = response.optInt("code");
                JSONArray array = response.optJSONArray("data");
                if (code == 20000 && array != null) {
                    Map<String, ItemInfo> map = new HashMap<>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.optJSONObject(i);
                        if (object != null) {
                            ItemInfo info = new ItemInfo();
                            info.key = object.optString("user_id"); //user id
                            info.value = object.optString("did");
                            JSONObject item = object.optJSONObject("user_info");
                            if (item != null) {
                                info.hint = item.optString("email");
                                info.label = item.optString("mobile");
                            }
                            map.put(info.value, info);
                        }
                    }
                    callback.onResult(code, map);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("key_error_response", "data == null");
                    callback.onResult(code, bundle);
                }
            }
        });
    }

    @Override
    public void getDeviceStatus(String token, String didType, String wifi, final ResultCallback<DeviceItem> callback) {
        AccountHttpClient httpClient = new AccountHttpClient(accessToken, userId);
        httpClient.requestBindCode(token, didType, wifi, new JsonResponseHandler() {
            @Override
            public void onResult(int requestCode, String msg) {
                AntsLog.d(logTag, " getBindKeyWithStatusCheck:onSafeFailure: " + msg);
                Bundle bundle = new Bundle();
                bundle.putString("key_error_response", "data == null");
                callback.onResult(requestCode, bundle);
            }

            @Override
            public void onJsonResult(int requestCode, JSONObject response) {
                AntsLog.d(logTag, " getBindKeyWithStatusCheck:onSafeResponse: " + response);
                int code = response.optInt("code");
                JSONObject object = response.optJSONObject("data");
                if (code == 20000 && object != null) {
                    DeviceItem info = new DeviceItem();
                    info.bindKey = object.optString("bindKey");
                    info.status = object.optInt("status");
                    info.uid = object.optString("uid");
                    info.bindUser = object.optString("bindUser");
                    callback.onResult(code, info);
                } else if (code == 54011) {
                    callback.onResult(code, (Bundle) null);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("key_error_response", "data == null");
                    callback.onResult(code, bundle);
                }
            }
        });
    }

    @Override
    public void reportEvent(String model, String version, final ResultCallback callback) {
        CloudApiClient2 cloudApiClient = new CloudApiClient2(accessToken, userId);
        cloudApiClient.query4gCard(model, version, new JsonResponseHandler() {

            @Override
            public void onResult(int requestCode, String msg) {
                AntsLog.E("get4GCardContent fail " + msg);
                callback.onResult(requestCode, (Bundle) null);
            }

            @Override
            public void onJsonResult(int requestCode, JSONObject response) {
                AntsLog.D("get4GCardContent result " + response.toString());
                int code = response.optInt("code");
                if (code == 20000) {
                    JSONObject dataObject = response.optJSONObject("data");
                    if (dataObject != null) {
                        String iccid = dataObject.optString("iccid");
                        long flowSize = dataObject.optLong("flowSize");
                        if (TextUtils.isEmpty(iccid) || flowSize < 0) {
                            Bundle bundle = new Bundle();
                            bundle.putString("key_error_response", "");
                            callback.onResult(requestCode, bundle);
                        } else {
                            SimInfo simInfo = new SimInfo();
                            simInfo.uid = version;
                            simInfo.iccid = iccid;
                            simInfo.usedFlowSize = dataObject.optLong("usedFlowSize");
                            simInfo.flowSize = flowSize;
                            simInfo.endTime = dataObject.optLong("endTime");
                            simInfo.mealCycle = dataObject.optLong("mealCycle");
                            simInfo.iccidSource = dataObject.optInt("iccidSource");
                            String payUrl = dataObject.optString("payUrl");
                            simInfo.payUrl = "null".equalsIgnoreCase(payUrl) ? "" : payUrl;
                            simInfo.qrcode = dataObject.optString("qrcode");
                            simInfo.isSystemCard = dataObject.optInt("isSystemCard");
                            callback.onResult(code, simInfo);
                        }
                    }
                } else {
                    Bundle bundle = new Bundle();
                    // The server's own "msg" is passed on when present, otherwise the fixed "data
                    // == null" text.
                    bundle.putString("key_error_response", response.optString("msg", "data == null"));
                    callback.onResult(code, bundle);
                }
            }
        });
    }

    @Override
    public void reportUsage(String model, String version, final ResultCallback callback) {
        CloudApiClient2 cloudApiClient = new CloudApiClient2(accessToken, userId);
        cloudApiClient.query4gCard2(model, version, new JsonResponseHandler() {

            @Override
            public void onResult(int requestCode, String msg) {
                AntsLog.E("get4GCardNewContent fail " + msg);
                callback.onResult(requestCode, (Bundle) null);
            }

            @Override
            public void onJsonResult(int requestCode, JSONObject response) {
                AntsLog.D("get4GCardNewContent result " + response.toString());
                int code = response.optInt("code");
                if (code == 20000) {
                    JSONObject dataObject = response.optJSONObject("data");
                    if (dataObject != null) {
                        String iccid = dataObject.optString("iccid");
                        long flowSize = dataObject.optLong("flowSize");
                        if (TextUtils.isEmpty(iccid) || flowSize < 0) {
                            callback.onResult(code, (Bundle) null);
                        }
                        else {
                            SimInfo simInfo = new SimInfo();
                            simInfo.uid = version;
                            simInfo.iccid = "null".equalsIgnoreCase(iccid) ? "" : iccid;
                            simInfo.usedFlowSize = dataObject.optLong("usedFlowSize");
                            simInfo.flowSize = flowSize;
                            simInfo.endTime = dataObject.optLong("endTime");
                            simInfo.mealCycle = dataObject.optLong("mealCycle");
                            simInfo.iccidSource = dataObject.optInt("iccidSource");
                            String payUrl = dataObject.optString("payUrl");
                            simInfo.payUrl = "null".equalsIgnoreCase(payUrl) ? "" : payUrl;
                            simInfo.qrcode = dataObject.optString("qrcode");
                            simInfo.isSystemCard = dataObject.optInt("isSystemCard");
                            simInfo.originalCard = dataObject.optInt("originalCard");
                            simInfo.cycleForDays = dataObject.optInt("cycleForDays");
                            simInfo.buyNum = dataObject.optInt("buyNum");
                            simInfo.mealName = dataObject.optString("mealName");
                            String popupTitle = dataObject.optString("popupTitle");
                            popupTitle = "null".equalsIgnoreCase(popupTitle) ? "" : popupTitle;
                            String popupContent = dataObject.optString("popupContent");
                            popupContent = "null".equalsIgnoreCase(popupContent) ? "" : popupContent;
                            simInfo.supportAlarm = dataObject.optInt("supportAlarm", 0);
                            simInfo.supportCloud = dataObject.optInt("supportCloud", 0);
                            simInfo.supportFlow = dataObject.optInt("supportFlow", 0);
                            simInfo.alarmValid = dataObject.optInt("alarmValid", 0);
                            simInfo.popupTitle = popupTitle;
                            simInfo.popupContent = popupContent;
                            // The popup type defaults to 2 when absent, while the other flags
                            // default to 0 or false.
                            simInfo.popupType = dataObject.optInt("popupType", 2);
                            simInfo.liveFlag = dataObject.optBoolean("liveFlag", false);
                            simInfo.paymentPage = dataObject.optInt("paymentPage", 0);
                            callback.onResult(code, simInfo);

                            // The cached DeviceInfo is updated only after the callback has
                            // returned, so code inside the callback still sees the device's
                            // previous SimInfo; a uid not in the cache is skipped.
                            DeviceInfo deviceInfo = DevicesManager.getInstance().getDeviceByUid(version);
                            if (deviceInfo != null) {
                                deviceInfo.setSimInfo(simInfo);
                            }
                        }
                    }
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("key_error_response", response.optString("msg", "data == null"));
                    callback.onResult(code, bundle);
                }
            }
        });
    }

    /**
     * Unbinds the push channel of this phone from the account on the server.
     */
    @Override
    public void unregisterPush(String channel, String pushAccount, String appVersion, final ResultCallback<Boolean> callback) {
        // Sends the push channel, push account and app version through bindPush. Code 20000 gives
        // true, other server codes are forwarded with a null Bundle, and a transport failure gives
        // -10002.
        CloudApiClient2 cloudApiClient = new CloudApiClient2(accessToken, userId);
        cloudApiClient.bindPush(channel, pushAccount, appVersion, new JsonResponseHandler() {
            @Override
            public void onJsonResult(int requestCode, JSONObject response) {
                int code = response.optInt("code");
                if (code == 20000) {
                    callback.onResult(code, true);
                } else {
                    callback.onResult(code, (Bundle) null);
                }
            }

            @Override
            public void onResult(int requestCode, String msg) {
                callback.onResult(-10002, (Bundle) null);
            }
        });
    }

    /**
     * Binds this phone's push registration to the account on the server; status "1" when the push
     * service registered the account, "0" when not.
     */
    @Override
    public void reportPushInfo(String channel, String registerId, String pushAccount, String appVersion, String status, final ResultCallback<Boolean> callback) {
        // Sends channel, registration id, push account, app version and status through bindPushV8.
        // Code 20000 gives true, other server codes are forwarded with a null Bundle, and a
        // transport failure gives -10002.
        CloudApiClient2 cloudApiClient = new CloudApiClient2(accessToken, userId);
        cloudApiClient.bindPushV8(channel, registerId, pushAccount, appVersion, status, new JsonResponseHandler() {
            @Override
            public void onJsonResult(int requestCode, JSONObject response) {
                int code = response.optInt("code");
                if (code == 20000) {
                    callback.onResult(code, true);
                } else {
                    callback.onResult(code, (Bundle) null);
                }
            }

            @Override
            public void onResult(int requestCode, String msg) {
                callback.onResult(-10002, (Bundle) null);
            }
        });
    }
}
