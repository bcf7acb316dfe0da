/*
 * Wraps the open device HTTP API in one asynchronous method per endpoint. Each public method packs
 * its arguments into a JSON object, sends that text as the "data" parameter, and hands a parser
 * and the caller's callback to baseAsyncRequest. baseAsyncRequest adds the client id and access
 * token given at construction, sends a GET or POST through one shared AsyncHttpClient, and routes
 * the reply to handleHttpSuccess or handleHttpFailure. handleHttpSuccess reads the {code, result}
 * envelope and runs the endpoint's parser only when code is 0; every other outcome becomes an
 * onFailure code. No method returns a value, and results arrive only through MiHomeCallback.
 */
package com.xiaomi.mihome.sdk.internal;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.mihome.sdk.api.MiHomeCallback;
import com.xiaomi.mihome.sdk.api.model.Alert;
import com.xiaomi.mihome.sdk.api.model.Device;
import com.xiaomi.mihome.sdk.api.model.Scene;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.xiaomi.mihome.sdk.internal.util.DeviceUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import cz.msebera.android.httpclient.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields hold no per-request state; each call's parser and callback travel inside its own
 * anonymous response handler.
 */
public class MiHomeRemoteApi {

    /**
     * Prefix joined with each relative path passed to baseAsyncRequest, such as
     * "/user/device_list".
     */
    public static final String MI_HOME_OPEN_API = "https://openapp.io.mi.com/openapp";

    /**
     * Turns the text of the envelope's result field into the endpoint's result type. A
     * JSONException thrown here makes the call fail with -1001, and a null parser makes a
     * successful call deliver onSuccess(null).
     */
    private interface JSONParser<T> {
        public T parse(String jsonResponse) throws JSONException;
    }

    private Context mContext;
    private String TAG ="mihome-sdk";
    /**
     * Shared by every request of this instance, so headers added through setHeader stay on all
     * later requests.
     */
    AsyncHttpClient mAsyncClient;
    /**
     * Sent as clientId on every request; it is set only in the constructor.
     */
    private long mClientId;
    /**
     * Sent as accessToken on every request; it is set only in the constructor.
     */
    private String mAccessToken;

    public MiHomeRemoteApi(Context context, long clientId, String accessToken) {
        this.mContext = context;
        this.mClientId = clientId;
        this.mAccessToken = accessToken;
        mAsyncClient = new AsyncHttpClient();
    }

    /**
     * Adds the header to the shared client, so it applies to every request sent afterwards and not
     * only the next one.
     */
    public void setHeader(String key, String value)
    {
        mAsyncClient.addHeader(key, value);
    }

    /**
     * Requests the user's device list, optionally narrowed by product ids and local device ids. A
     * null array leaves its key out of data. ssid and bssid are sent only when both are non-empty,
     * and bssid is upper-cased, so "aa:bb" is sent as "AA:BB".
     */
    public void getDeviceList(int[] devPids, String[] localdids, String ssid, String bssid, MiHomeCallback<List<Device>> handler) {
        JSONObject jsonData = new JSONObject();
        try {
            if (devPids != null) {
                JSONArray jsonArray = new JSONArray();
                for (int i : devPids) {
                    jsonArray.put(i);
                }
                jsonData.put("pid", jsonArray);
            }

            if (localdids != null) {
                JSONArray jsonDidArray = new JSONArray();
                for (String did : localdids) {
                    jsonDidArray.put(did);
                }
                jsonData.put("localDidList", jsonDidArray);
            }

            if (!TextUtils.isEmpty(ssid) && !TextUtils.isEmpty(bssid)) {
                jsonData.put("ssid", ssid);
                jsonData.put("bssid", bssid.toUpperCase());
            }
        } catch (Exception e) {
            // A JSON error is only printed, and the request still goes out with whatever fields
            // were added before it.
            e.printStackTrace();
        }

        RequestParams params = new RequestParams();
        params.put("data", jsonData.toString());
        baseAsyncRequest("/user/device_list",
                HttpMethod.POST,
                null,
                params,
                new JSONParser<List<Device>>() {
                    @Override
                    public List<Device> parse(String jsonResponse) throws JSONException {
                        List<Device> deviceList = new ArrayList<Device>();
                        JSONObject jsonObject = new JSONObject(jsonResponse);
                        // A result without "list" (no devices) gives an empty list.
                        JSONArray jsonArray = jsonObject.optJSONArray("list");
                        int size = jsonArray != null ? jsonArray.length() : 0;
                        for (int i = 0; i < size; i++) {
                            // Each element must be a JSON object. An entry that
                            // DeviceUtil.parseFromJSON maps to null is skipped and does not fail
                            // the list.
                            JSONObject json = (JSONObject) jsonArray.get(i);
                            Device device = DeviceUtil.parseFromJSON(json);
                            if (device != null) {
                                deviceList.add(device);
                            }
                        }

                        return deviceList;
                    }

                },
                handler);
    }

    /**
     * Sends a method call to one device, with did as the last path segment. The callback gets the
     * result text unparsed. With a null params array, org.json's put removes the key, so data
     * carries only method.
     */
    public void rpcDevice(String did, String method, JSONArray params, MiHomeCallback<String> handler) {
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("method", method);
            jsonData.put("params", params);
        } catch (Exception e) {
        }

        RequestParams rParams = new RequestParams();
        rParams.put("data", jsonData.toString());
        baseAsyncRequest("/device/rpc/" + did, HttpMethod.POST, null, rParams,
                new JSONParser<String>() {
                    @Override
                    public String parse(String jsonResponse) throws JSONException {
                        return jsonResponse;
                    }
                },
                handler);
    }

    /**
     * did is always sent, while token and verify_code are sent only when non-empty. The callback
     * gets the result text unparsed.
     */
    public void bindDevice(String did, String verify_code,String token, MiHomeCallback<String> handler) {
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("did", did);
            if (!TextUtils.isEmpty(token)) {
                jsonData.put("token", token);
            }
            if (!TextUtils.isEmpty(verify_code)) {
                jsonData.put("verify_code", verify_code);
            }
        } catch (Exception e) {
        }

        RequestParams rParams = new RequestParams();
        rParams.put("data", jsonData.toString());
        baseAsyncRequest("/device/bind",
                HttpMethod.POST,
                null,
                rParams,
                new JSONParser<String>() {
                    @Override
                    public String parse(String jsonResponse) throws JSONException {
                        return jsonResponse;
                    }
                },
                handler);
    }

    /**
     * Sends only the did, and the callback gets the result text unparsed.
     */
    public void unbindDevice(String did, MiHomeCallback<String> handler) {
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("did", did);
        } catch (Exception e) {
        }

        RequestParams rParams = new RequestParams();
        rParams.put("data", jsonData.toString());
        baseAsyncRequest("/device/unbind",
                HttpMethod.POST,
                null,
                rParams,
                new JSONParser<String>() {
                    @Override
                    public String parse(String jsonResponse) throws JSONException {
                        return jsonResponse;
                    }
                },
                handler);
    }

    /**
     * Sent as GET, so data travels as a query parameter and not in a body. ssid and bssid are sent
     * as given, and a null value removes its key.
     */
    public void getNewDevice(String ssid, String bssid, MiHomeCallback<List<Device>> handler) {
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("ssid", ssid);
            jsonData.put("bssid", bssid);
        } catch (Exception e) {
        }

        RequestParams params = new RequestParams();
        params.put("data", jsonData.toString());

        baseAsyncRequest("/user/device_new",
                HttpMethod.GET,
                null,
                params,
                new JSONParser<List<Device>>() {
                    @Override
                    public List<Device> parse(String jsonResponse) throws JSONException {
                        List<Device> deviceList = new ArrayList<Device>();
                        JSONObject jsonObject = new JSONObject(jsonResponse);
                        // Handled as in getDeviceList: a missing list gives an empty result, and
                        // devices DeviceUtil maps to null are skipped.
                        JSONArray jsonArray = jsonObject.optJSONArray("list");
                        int size = jsonArray != null ? jsonArray.length() : 0;
                        for (int i = 0; i < size; i++) {
                            JSONObject json = (JSONObject) jsonArray.get(i);
                            Device device = DeviceUtil.parseFromJSON(json);
                            if (device != null) {
                                deviceList.add(device);
                            }
                        }

                        return deviceList;
                    }

                },
                handler);
    }

    /**
     * Fetches a password for a device, and pincode is sent only when it is non-null and non-empty.
     * handler must be non-null, because a JSON error calls onFailure(-32700) on it directly and
     * sends nothing.
     */
    public void getCameraPasswd(String did, String pincode,
            MiHomeCallback<String> handler) {
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("did", did);
            if(pincode != null && !pincode.equals(""))
            {
                jsonData.put("pincode",pincode);
            }
        }
        catch(JSONException e)
        {
            handler.onFailure(-32700, null);
            return;
        }

        RequestParams params = new RequestParams();
        params.put("data", jsonData.toString());

        baseAsyncRequest("/device/yunyi", HttpMethod.GET, null, params,
                new JSONParser<String>() {

                    @Override
                    public String parse(String jsonResponse)
                            throws JSONException {
                        JSONObject jsonObject = new JSONObject(jsonResponse);
                        // optString yields an empty string, not null, when result has no password
                        // field.
                        return jsonObject.optString("password");
                    }

                }
                , handler);
    }

    /**
     * Sends the device's did, token, model and pid together with the new name, nested under
     * "param" beside type "modDevice". device must be non-null. On this method's early failure
     * path handler may be null.
     */
    public void modifyDeviceName(Device device, String newName, MiHomeCallback<String> handler)
    {
        JSONObject jsonData = new JSONObject();
        try {
            JSONObject json = new JSONObject();
            json.put("did", device.mDid);
            json.put("token", device.mToken);
            json.put("name", newName);
            json.put("model", device.mModel);
            json.put("pid", device.mProductId);
            jsonData.put("param",json);
            jsonData.put("type", "modDevice");
        } catch (JSONException e) {
            if(handler != null)
            {
                handler.onFailure(-32700, null);
            }
            return;
        }
        
        RequestParams params = new RequestParams();
        params.put("data", jsonData.toString());

        baseAsyncRequest("/device/mdata", HttpMethod.POST, null, params, new JSONParser<String>(){

            @Override
            public String parse(String jsonResponse) throws JSONException {
                return jsonResponse;
            }
            
        }, handler);
    }
    
    /**
     * Checks a pincode, and the callback gets the result's ret field as an Integer.
     */
    public void pincodeCheck(String did, String pincode, MiHomeCallback<Integer> handler)
    {
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("did", did);
            jsonData.put("pincode", pincode);
        } catch (JSONException e2) {
            handler.onFailure(-32700, null);
            return;
        }
        RequestParams rp = new RequestParams();
        rp.put("data", jsonData.toString());
        baseAsyncRequest("/pincode/check", HttpMethod.POST, null, rp, new JSONParser<Integer>(){

            @Override
            public Integer parse(String jsonResponse) throws JSONException {
                // An empty result text counts as 0, the same value optInt gives when ret is
                // missing.
                if(TextUtils.isEmpty(jsonResponse))
                {
                    return 0;
                }
                JSONObject jsonObject = new JSONObject(jsonResponse);
                return jsonObject.optInt("ret");
            }
            
        }, handler);
    }
    
    /**
     * Request and reply have the same shape as in pincodeCheck, with oldpincode added. A null
     * oldpincode removes that key.
     */
    public void pincodeSet(String did, String pincode,String oldpincode, MiHomeCallback<Integer> handler)
    {
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("did", did);
            jsonData.put("pincode", pincode);
            jsonData.put("oldpincode", oldpincode);
        } catch (JSONException e2) {
            handler.onFailure(-32700, null);
            return;
        }
        RequestParams rp = new RequestParams();
        rp.put("data", jsonData.toString());
        baseAsyncRequest("/pincode/set", HttpMethod.POST, null, rp, new JSONParser<Integer>(){

            @Override
            public Integer parse(String jsonResponse) throws JSONException {
                if(TextUtils.isEmpty(jsonResponse))
                {
                    return 0;
                }
                JSONObject jsonObject = new JSONObject(jsonResponse);
                return jsonObject.optInt("ret");
            }
            
        }, handler);
    }


    /**
     * Sends no data parameter, only the clientId and accessToken that baseAsyncRequest adds. The
     * callback gets the result's bindkey, or an empty string if that field is absent.
     */
    public void getBindKey(MiHomeCallback<String> handler) {
        RequestParams params = new RequestParams();
        baseAsyncRequest("/user/get_bindkey",
                HttpMethod.GET,
                null,
                params,
                new JSONParser<String>() {

                    @Override
                    public String parse(String jsonResponse) throws JSONException {
                        JSONObject jsonObject = new JSONObject(jsonResponse);
                        return jsonObject.optString("bindkey");
                    }
                },
                handler);
    }

    /**
     * The callback gets the whole result object to read itself. A result that is not a JSON object
     * fails with -1001.
     */
    public void checkBindKey(String bindKey, MiHomeCallback<JSONObject> handler) {
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("bindkey", bindKey);
        } catch (Exception e) {
        }

        RequestParams params = new RequestParams();
        params.put("data", jsonData.toString());
        baseAsyncRequest("/user/check_bindkey",
                HttpMethod.POST,
                null,
                params,
                new JSONParser<JSONObject>() {

                    @Override
                    public JSONObject parse(String jsonResponse) throws JSONException {
                        JSONObject jsonObject = new JSONObject(jsonResponse);
                        return jsonObject;
                    }
                },
                handler);
    }

    /**
     * Fetches stored device data entries for a model, type and key between two times. limit is
     * sent only when number is positive, so a number of 0 or less leaves it out.
     */
    public void getAlertList(String model, String type , String key, long startTime, long endTime, int number, MiHomeCallback<List<Alert>> handler) {
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("model", model);
            jsonData.put("time_start", startTime);
            jsonData.put("time_end", endTime);
            jsonData.put("type", type);
            jsonData.put("key", key);

            if (number > 0) {
                jsonData.put("limit", number);
            }
        } catch (JSONException e) {
            handler.onFailure(-32700, null);
            return;
        }

        RequestParams params = new RequestParams();
        params.put("data", jsonData.toString());

        baseAsyncRequest("/user/get_user_device_data",
                HttpMethod.POST,
                null,
                params,
                new JSONParser<List<Alert>>() {

                    @Override
                    public List<Alert> parse(String jsonResponse) throws JSONException {
                        List<Alert> alerts = new ArrayList<Alert>();
                        // The result must be a JSON array holding one object per entry. Any other
                        // shape fails the whole call with -1001.
                        JSONArray jsonArray = new JSONArray(jsonResponse);
                        if(jsonArray != null)
                        {
                            for (int index = 0;index < jsonArray.length();index++){
                                JSONObject jsonObject = jsonArray.optJSONObject(index);
                                Alert mAlert = new Alert();
                                mAlert.mUid = jsonObject.optString("uid");
                                mAlert.mTime = jsonObject.optLong("time");
                                mAlert.mDid = jsonObject.optString("did");
                                mAlert.mType = jsonObject.optString("type");
                                mAlert.mKey = jsonObject.optString("key");
                                // urls maps file names to objects holding get_url and out_time.
                                // Names ending in .mp4 fill the video fields, names ending in .jpg
                                // or .png fill the image fields, and other names are ignored. When
                                // several names match, the one iterated last wins.
                                JSONObject urlList = jsonObject.optJSONObject("urls");
                                if(urlList != null)
                                {
                                    Iterator<String> iter = urlList.keys();
                                    while (iter.hasNext()) {
                                        String key = iter.next(); 
                                        JSONObject object = urlList.optJSONObject(key);
                                        if (key.endsWith(".mp4")) {
                                            mAlert.mVideoUrl = object.optString("get_url");
                                            mAlert.mVideoOutTime = object.optLong("out_time");
                                        }
                                        else if(key.endsWith(".jpg") || key.endsWith(".png"))
                                        {
                                            mAlert.mImageUrl = object.optString("get_url");
                                            mAlert.mImageOutTime = object.optLong("out_time");
                                        }
                                    }
                                }

                                // value is a JSON array stored as a string. Text that is not an
                                // array throws and fails the whole list. An empty array also fails
                                // it when a video URL is present, through getString(0).
                                JSONArray alertValue = new JSONArray(jsonObject.optString("value"));
                                if(alertValue != null) {
                                    // Category 1 marks entries that have a video URL. Element 0
                                    // becomes the value name, and elements 2 and 3 become the
                                    // video and photo passwords only when the array has at least 4
                                    // items. All other entries get category 0.
                                    if(!TextUtils.isEmpty(mAlert.mVideoUrl)) {
                                        mAlert.mCategory = 1;
                                        mAlert.mValueName = alertValue.getString(0);
                                        if(alertValue.length() >= 4) {
                                            mAlert.videoPassword = alertValue.getString(2);
                                            mAlert.photoPassword = alertValue.getString(3);
                                        }
                                    } else {
                                        mAlert.mCategory = 0;
                                    }
                                } else {
                                    mAlert.mCategory = -1;
                                }

                                alerts.add(mAlert);
                            }
                        }
                        return alerts;
                    }
                },
                handler);
    }

    /**
     * Deletes entries in one batch request. A null or empty list fails at once with
     * Integer.MIN_VALUE and sends nothing. Each entry is identified by the did, type, key and time
     * fields that getAlertList fills.
     */
    public void deleteAlerts(List<Alert> alerts, MiHomeCallback<Void> handler) {
        if (alerts == null || alerts.size() == 0) {
            handler.onFailure(Integer.MIN_VALUE, null);
            return;
        }

        JSONArray jsonList = new JSONArray();
        try {
            for (int i = 0; i < alerts.size(); i++) {
                Alert alert = alerts.get(i);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("did", alert.mDid);
                jsonObject.put("type", alert.mType);
                jsonObject.put("key",alert.mKey);
                jsonObject.put("time",alert.mTime);

                jsonList.put(jsonObject);
            }
        } catch (JSONException e) {
            handler.onFailure(-32700, null);
            return;
        }

        RequestParams params = new RequestParams();
        // Here data is a JSON array, not an object.
        params.put("data", jsonList.toString());
        // No parser is given, so on code 0 the callback gets onSuccess(null), which matches Void.
        baseAsyncRequest("/user/del_user_device_data_batch", HttpMethod.POST, null, params, null, handler);
    }

    /**
     * Lists scenes matching a template id, device and identify value. name is added only when
     * non-empty.
     */
    public void listScene(String did, String stid, String identify, String name,MiHomeCallback<List<Scene>> handler) {
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("st_id", stid);
            jsonData.put("did", did);
            jsonData.put("identify", identify);
            if (!TextUtils.isEmpty(name)) {
                jsonData.put("name", name);
            }
        } catch (Exception e) {
        }

        RequestParams params = new RequestParams();
        params.put("data", jsonData.toString());
        baseAsyncRequest("/scene/list",
                HttpMethod.POST,
                null,
                params,
                new JSONParser<List<Scene>>() {

                    @Override
                    public List<Scene> parse(String jsonResponse) throws JSONException {
                        // The result is an object keyed per scene. The keys are not kept; each
                        // value becomes one Scene, in the order the object's keys iterate.
                        JSONObject jsonObject = new JSONObject(jsonResponse);
                        List<Scene> sceneList = new ArrayList<Scene>();
                        Iterator<String> iter = jsonObject.keys();
                        while (iter.hasNext()) {
                            String key = iter.next();
                            JSONObject object = jsonObject.optJSONObject(key);
                            Scene scene = new Scene();
                            scene.mUsId = object.optString("us_id");
                            scene.mHomeId = object.optString("home_id");
                            scene.mUid = object.optString("uid");
                            scene.mStId = object.optString("st_id");
                            scene.mName = object.optString("name");
                            scene.mIdentify = object.optString("identify");
                            scene.mSetting = object.optJSONObject("setting");
                            scene.mAuthed = object.optJSONArray("authed");
                            sceneList.add(scene);
                        }

                        return sceneList;
                    }
                },
                handler);
    }

    /**
     * Saves a scene, sending setting and authed only when they are non-null. The callback gets the
     * result's us_id, or an empty string if it is absent.
     */
    public void setScene(Scene scene, MiHomeCallback<String> handler) {
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("us_id", scene.mUsId);
            jsonData.put("identify", scene.mIdentify);
            jsonData.put("name", scene.mName);
            jsonData.put("st_id", scene.mStId);
            if (scene.mSetting != null) {
                jsonData.put("setting", scene.mSetting);
            }

            if (scene.mAuthed != null) {
                jsonData.put("authed", scene.mAuthed);
            }
        } catch (Exception e) {
        }

        RequestParams params = new RequestParams();
        params.put("data", jsonData.toString());
        baseAsyncRequest("/scene/edit",
                HttpMethod.POST,
                null,
                params,
                new JSONParser<String>() {

                    @Override
                    public String parse(String jsonResponse) throws JSONException {
                        JSONObject jsonObject = new JSONObject(jsonResponse);
                        return jsonObject.optString("us_id");
                    }
                },
                handler);
    }

    /**
     * The two verbs that baseAsyncRequest branches on.
     */
    private static enum HttpMethod {
        GET, POST
    }

    /**
     * Builds the full URL and adds clientId and accessToken to params. params is changed in place,
     * so it must not be null. Both branches wrap the parser and callback in a response handler
     * that forwards to the shared success and failure paths. header goes straight to the client,
     * and every caller here passes null.
     */
    private <T> void baseAsyncRequest(String relativePath, HttpMethod httpMethod, Header[] header,
            RequestParams params, final JSONParser<T> parser, final MiHomeCallback<T> handler) {
        String url = MI_HOME_OPEN_API + relativePath;
        params.add("clientId", Long.toString(mClientId));
        params.add("accessToken", mAccessToken);
        if (httpMethod == HttpMethod.GET) {
            // params are not logged because they carry the access token
            Log.d(TAG, url + " GET");
            mAsyncClient.get(mContext,
                    url,
                    header,
                    params,
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            handleHttpSuccess(statusCode, headers, responseBody, parser, handler);
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                Throwable error) {
                            handleHttpFailure(statusCode, headers, responseBody, error, handler);
                        }

                    });
        }
        else if(httpMethod == HttpMethod.POST)
        {
            // For POST, params go in the request body and not in the URL.
            Log.d(TAG, url + " POST");
            mAsyncClient.post(mContext, url, header, params, null, new AsyncHttpResponseHandler(){
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    handleHttpSuccess(statusCode, headers, responseBody, parser, handler);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                        Throwable error)
                {
                    handleHttpFailure(statusCode, headers, responseBody, error, handler);
                }
            });
        }
    }

    /**
     * A successful HTTP reply can still carry an API error. Example:
     * {"code":0,"result":{"list":[]}} hands the parser the text {"list":[]}, while
     * {"code":-8,"result":"bad"} becomes onFailure(-8, "bad"). A missing code reads as 0. A body
     * that is not a JSON object, or a parser that throws JSONException, gives onFailure(-1001,
     * null).
     */
    private <T> void handleHttpSuccess(int statusCode, Header[] headers, byte[] responseBody,
            JSONParser<T> parser, MiHomeCallback<T> handler) {
        // Decoded with the platform default charset.
        String resposne = new String(responseBody);
        Log.d(TAG, "status:" + statusCode);
        try {
            JSONObject json = new JSONObject(resposne);
            int code = json.optInt("code");
            Object rawResult = json.opt("result");
            switch (code) {
            case 0:
                if (handler != null) {
                    Object result = null;
                    if (parser != null) {
                        // A missing "result" is reported like a reply the parser rejected.
                        if (rawResult == null) {
                            throw new JSONException("no result");
                        }
                        result = parser.parse(rawResult.toString());
                    }
                    // This unchecked cast holds because each parser is typed to the callback's T.
                    // With no parser, the callback gets null.
                    handler.onSuccess((T) result);
                }
                break;
            default:
                if (handler != null) {
                    if (rawResult != null) {
                        handler.onFailure(code, rawResult.toString());
                    } else {
                        handler.onFailure(code, null);
                    }
                }
                break;
            }
        } catch (JSONException e) {
            if (handler != null) {
                handler.onFailure(-1001, null);
            }
        }
    }

    /**
     * Handles failures the client reports: the callback gets the HTTP status as its code and a
     * null message, and the body is only logged.
     */
    private <T> void handleHttpFailure(int statusCode, Header[] headers, byte[] responseBody,
            Throwable error, MiHomeCallback<T> handler) {
        String temp = "";
        if (responseBody != null) {
            temp += new String(responseBody);
        }
        Log.d(TAG, "error:" + temp);
        if (handler != null) {
            handler.onFailure(statusCode, null);
        }
    }

}
