/*
 * Builds analytics events as JSON, adds a map of common device, app and user parameters, and posts
 * the events over HTTP in batches of five. trackEvent and trackValueEvent each wrap one event from
 * buildEvent, then call initCommonParams, which must succeed before uploadEvents runs.
 * uploadEvents stops when there is no connected network, splits the events into batches, and posts
 * each batch from the main thread through LogHttpClient. The singleton builds commonParams once
 * and reuses it afterwards, and it holds the pendingEvents list that flushPendingEvents sends and
 * clears. The file helpers read the cached stats file, creating it empty if it is absent, and
 * check the shape of its JSON.
 */
package com.dorvania.yicamera.base;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dorvania.yicamera.bean.User;
import com.dorvania.yicamera.http.LogHttpClient;
import com.dorvania.yicamera.util.DensityUtil;
import com.dorvania.yicamera.util.FileHashUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.Base64;
import com.syvolin.log.AntsLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import cz.msebera.android.httpclient.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 统计事件上传管理
 */
public class UploadStatsManager {
    /**
     * Sent as the app-name common parameter. It is public and non-final, so a caller can change
     * it, but only before initCommonParams first succeeds; after that the cached map keeps the old
     * value.
     */
    public static String APP_NAME = "yunyicamera";
    private final static String LOG_TAG = "UploadStatsManager";

    //统计上传到服务器的每条日志的字段名
    private final static String KEY_VERSION = "v";   //请求版本
    private final static String KEY_CID    = "cid"; //cid
    private final static String KEY_UID    = "uid"; //用户id
    private final static String KEY_UID2   = "uid2";//用户id的Base64编码
    private final static String KEY_SCREEN_RESOLUTION = "sr"; //屏幕分辨率
    private final static String KEY_PLATFORM = "p"; //平台，目前只有安卓
    private final static String KEY_OS_VERSION = "ov"; //操作系统版本
    private final static String KEY_DEVICE_NAME = "dn"; //设备名
    private final static String KEY_LANGUAGE    = "ul"; //应用语言
    private final static String KEY_APP_NAME = "an"; //客户端名
    private final static String KEY_APP_ID   = "aid";//程序标识
    private final static String KEY_APP_VERSION = "av"; //客户端版本

    //统计上传到服务器的每条日志的字段内部字段名
    private final static String KEY_CATEGORY = "c"; //log category
    /**
     * Uses the same "v" string as KEY_VERSION, but this key goes inside each event object and
     * KEY_VERSION goes in the common parameters, so they never meet in one map.
     */
    private final static String KEY_VALUE    = "v"; //log value
    private final static String KEY_TYPE     = "t"; //log type can be 'e': event, 'n': number
    private final static String KEY_TIMESTAMP = "ts";//timestamp

    //统计日志数据存储文件
    private final static String STATS_LOG_FILE = "stats_log";

    //统计上传到服务器的每条日志的字段内部字段值
    private final static String PLATFORM_ANDROID = "android";

    private final static String KEY_CSN  = "csn"; //摄像机标识
    private final static String KEY_DATA = "data"; //所有事件
    private final static String TYPE_EVENT = "e"; //事件类型
    private final static String TYPE_NUMBER = "n";
    /**
     * Put in front of the account or platform id before hashing and encoding in initCommonParams,
     * so ids from different login sources give different uid values.
     */
    private final static String SYVOLIN_PREFIX = "syvolin_";
    private final static String XIAOMI_PREFIX = "xiaomi_";
    private final static String FACEBOOK_PREFIX = "facebook_";
    /**
     * Created on the first getInstance call and kept for the rest of the process.
     */
    private static UploadStatsManager INSTANCE;
    /**
     * Events waiting for flushPendingEvents. A Vector makes single add and clear calls
     * synchronized, and uploadEvents copies the list before batching it.
     */
    private List<JSONObject> pendingEvents = new Vector<>();
    /**
     * Null until initCommonParams succeeds, then reused as it is, so a later change of logged-in
     * user does not update uid.
     */
    private ConcurrentHashMap<String, String> commonParams;

    private UploadStatsManager() {
    }

    public static UploadStatsManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new UploadStatsManager();
        }
        return INSTANCE;
    }

    /**
     * Returns the parsed object only when isValidResponse accepts it. Null input, malformed JSON
     * (a stack trace is printed) or a missing "p" or "data" field all give null.
     */
    private JSONObject parseValidJson(String readFileContent) {
        if (readFileContent == null) {
            return null;
        }
        try {
            JSONObject responseJson = new JSONObject(readFileContent);
            if (isValidResponse(responseJson)) {
                return responseJson;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds one event: the category, then either a numeric value with type "n" or just type "e",
     * then the current time in ms, then each property as a top-level string field. Properties go
     * in last, so a property named "ts" overwrites the timestamp. For example, ("open",
     * {"page":"home"}, 3L) gives {"c":"open","v":3,"t":"n","ts":<now>,"page":"home"}. Any
     * exception returns null, and uploadEvents later drops that null.
     */
    private JSONObject buildEvent(String event, HashMap<String, String> propertyMap, Long valueLong) {
        JSONObject eventObject = new JSONObject();
        try {
            eventObject.put(KEY_CATEGORY, event);
            if (valueLong != null) {
                eventObject.put(KEY_VALUE, valueLong);
                eventObject.put(KEY_TYPE, TYPE_NUMBER);
            } else {
                eventObject.put(KEY_TYPE, TYPE_EVENT);
            }
            eventObject.put(KEY_TIMESTAMP, System.currentTimeMillis());
            if (propertyMap != null) {
                for (String key : propertyMap.keySet()) {
                    eventObject.put(key, propertyMap.get(key));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return eventObject;
    }

    private void persistEvent(Context context, JSONObject event) {
        event.toString();
        parseValidJson(readFileContent(getCacheDirPath(context) + "/" + STATS_LOG_FILE));
    }

    /**
     * Accepts the object only if "p" is a non-empty string and "data" is a JSON array. optString
     * gives "" for a missing key, and TextUtils.isEmpty rejects that.
     */
    private boolean isValidResponse(JSONObject json) {
        if (null == json) return false;
        String toCompare = json.optString("p");
        if (TextUtils.isEmpty(toCompare)) return false;
        if (null == json.optJSONArray(KEY_DATA)) return false;
        return true;
    }

    /**
     * Reads the file as UTF-8 and joins its lines with no separator, creating an empty file first
     * if none exists. On an IOException it returns whatever was read so far, possibly "", and
     * never null.
     */
    private String readFileContent(String filename) {
        BufferedReader reader = null;
        StringBuilder builder = new StringBuilder();
        try {
            File file = new File(filename);
            if (!file.exists()) {
                file.createNewFile();
            }
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(filename), "UTF-8"));
            String tempString;
            while ((tempString = reader.readLine()) != null) {
                builder.append(tempString);
            }
            return builder.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on both the success and the failure path; a failure to close is only logged.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return builder.toString();
    }

    private String getCacheDirPath(Context context) {
        // Uses the external cache directory, or the internal one when getExternalCacheDir returns
        // null.
        return context.getExternalCacheDir() != null ? context.getExternalCacheDir().getAbsolutePath() : context.getCacheDir().getAbsolutePath();
    }

    /**
     * Sends pendingEvents with the common parameters only. If initCommonParams fails, nothing is
     * sent and the events stay in the list.
     */
    public void flushPendingEvents(Context context) {
        if (!initCommonParams(context)) return;
        HashMap<String, String> fullProperties = new HashMap<>();
        fullProperties.putAll(commonParams);
        uploadEvents(context, pendingEvents, fullProperties);
    }

    /**
     * Sends one numeric event right away without queueing it. If the common parameters can't be
     * built, or uploadEvents finds no network, the event is dropped.
     */
    public void trackValueEvent(final Context context, String eventName, HashMap<String, String> properties, long value) {
        final CopyOnWriteArrayList<JSONObject> eventArray = new CopyOnWriteArrayList<>();
        // buildEvent runs under the instance lock, the same lock that initCommonParams takes.
        synchronized (this) {
            eventArray.add(buildEvent(eventName, properties, value));
        }
        if (!initCommonParams(context)) return;
        HashMap<String, String> fullProperties = new HashMap<>();
        fullProperties.putAll(commonParams);
        uploadEvents(context, eventArray, fullProperties);
    }

    /**
     * Works like trackValueEvent for a plain event, and also adds the camera serial as "csn" when
     * it is not empty.
     */
    public void trackEvent(final Context context, String eventName, HashMap<String, String> properties, String cameraSN) {
        final CopyOnWriteArrayList<JSONObject> eventArray = new CopyOnWriteArrayList<>();
        synchronized (this) {
            eventArray.add(buildEvent(eventName, properties, null));
        }
        if (!initCommonParams(context)) return;
        // Copies the map so that the per-call csn never goes into commonParams for later uploads.
        HashMap<String, String> fullProperties = new HashMap<>(commonParams);
        if (!TextUtils.isEmpty(cameraSN)) {
            fullProperties.put(KEY_CSN, cameraSN);
        }
        uploadEvents(context, eventArray, fullProperties);
    }

    /**
     * Posts events five per request, with properties passed next to the JSON body. It returns
     * early, leaving the caller's list unchanged, on an empty list, a null context or no connected
     * network. For example, 12 events give batches of indexes 0-4, 5-9 and 10-11, so three posts.
     */
    public void uploadEvents(final Context context, List<JSONObject> allLogEvents, final HashMap<String, String> properties) {
        if (allLogEvents.isEmpty()) {
            AntsLog.d(LOG_TAG, "no event");
            return;
        }
        if (context == null) {
            AntsLog.e(LOG_TAG, "context is null");
            return;
        }
        // getActiveNetworkInfo returns null when there is no active network, so both checks are
        // needed before isConnected is trusted.
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnected()) {
            return;
        }
        // Takes a snapshot so that changes to the caller's list do not affect the loop, then drops
        // the null entries left by failed buildEvent calls.
        final CopyOnWriteArrayList<JSONObject> eventRef = new CopyOnWriteArrayList<>(allLogEvents);
        List<JSONObject> allEvents = new ArrayList<>();
        for (JSONObject getEvent : eventRef) {
            if (null != getEvent) allEvents.add(getEvent);
        }
        final int oncePostEventCount = 5;
        try {
            int indexEventPosted = 0;
            while (indexEventPosted < allEvents.size()) {
                JSONObject jsonRequest = new JSONObject();
                JSONArray eventArray = new JSONArray();
                // Stops at whichever comes first, five items or the end of the list, so the last
                // batch can be shorter.
                for (int i = indexEventPosted; i < indexEventPosted + oncePostEventCount && i < allEvents.size(); i++) {
                    eventArray.put(allEvents.get(i));
                }
                indexEventPosted += oncePostEventCount;
                jsonRequest.put(KEY_DATA, eventArray);
                final JSONObject finalJsonRequest = jsonRequest;
                // Each post is queued on the main looper, so the request starts only after this
                // method returns. Results are only logged and no batch is retried.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        LogHttpClient client = new LogHttpClient();
                        String sendData = finalJsonRequest.toString();
                        client.reportInfo(properties, sendData, new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] byteResponse) {
                                AntsLog.d(LOG_TAG, "onSuccess " + statusCode + "\t" + (byteResponse == null ? "null" : new String(byteResponse)));
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] byteResponse, Throwable error) {
                                AntsLog.d(LOG_TAG, "onFailure " + statusCode + "\t" + (byteResponse == null ? "null" : new String(byteResponse)));
                            }
                        });
                    }
                });
            }
            // Clears the caller's list once every batch is queued, before any server answer
            // arrives.
            allLogEvents.clear();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds commonParams once, and returns true at once while it exists; it is synchronized so
     * that two threads don't both build it. uid is FileHashUtil.hash of the prefixed id bytes and
     * uid2 is their Base64 form. Both are left out when there is no user or no id branch applies.
     * Any exception, for example from getPackageInfo, resets the map to null and returns false, so
     * the next call tries again.
     */
    public synchronized boolean initCommonParams(Context context) {
        //初始化公共参数
        if (commonParams != null) {
            return true;
        }
        String uid = "";
        String uid2 = "";
        try {
            final User user = UserManager.getInstance().getUser();
            byte[] userBytes = null;
            if (user != null) {
                // Type "1" uses the platform id even when it is empty, type "9" uses it only when
                // it is non-empty, and any other case falls back to a non-empty account name.
                if (user.getUserType().equals("1")) {
                    String xiaomiId = XIAOMI_PREFIX + user.getUserPlatformId();
                    userBytes = xiaomiId.getBytes();
                } else if (user.getUserType().equals("9") && !TextUtils.isEmpty(user.getUserPlatformId())) {
                    //Facebook
                    String facebookId = FACEBOOK_PREFIX + user.getUserPlatformId();
                    userBytes = facebookId.getBytes();
                } else if (!TextUtils.isEmpty(user.getUserAccount())) {
                    String cid = SYVOLIN_PREFIX + user.getUserAccount();
                    userBytes = cid.getBytes();
                }
                if (userBytes != null) {
                    uid = FileHashUtil.hash(userBytes);
                    uid2 = Base64.encodeToString(userBytes, 10); // NO_WRAP | URL_SAFE
                }
            }
            commonParams = new ConcurrentHashMap<>();
            commonParams.put(KEY_VERSION, "1");
            // A new random UUID each time the map is built, so it changes with each new process.
            String cid = UUID.randomUUID().toString();
            commonParams.put(KEY_CID, cid);
            if (!TextUtils.isEmpty(uid)) {
                commonParams.put(KEY_UID, uid);
                commonParams.put(KEY_UID2, uid2);
            }
            // Formatted as width*height; for example, 1080 and 1920 give "1080*1920".
            commonParams.put(KEY_SCREEN_RESOLUTION, DensityUtil.screenWidth + "*" + DensityUtil.screenHeight);
            commonParams.put(KEY_PLATFORM, PLATFORM_ANDROID);
            commonParams.put(KEY_OS_VERSION, "" + Build.VERSION.RELEASE);
            commonParams.put(KEY_DEVICE_NAME, Build.MANUFACTURER + " " + Build.BRAND + " " + Build.MODEL);
            commonParams.put(KEY_LANGUAGE, context.getResources().getConfiguration().locale.getLanguage());
            commonParams.put(KEY_APP_NAME, APP_NAME);
            String packageName = context.getPackageName();
            commonParams.put(KEY_APP_ID, packageName);
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            commonParams.put(KEY_APP_VERSION, packageInfo.versionName);
        } catch (Exception e) {
            AntsLog.e(LOG_TAG, e.toString());
            commonParams = null;
            return false;
        }
        return true;
    }
}
