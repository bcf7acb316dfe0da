/*
 * Client for a cloud HTTP API where each public method builds a JSON payload, names an api path
 * and supplies a ResponseParser that turns the server's "result" into the callback's type.
 * sendRequest adds clientId and accessToken, builds either a GET query string or a POST form, runs
 * the blocking OkHttp call on the RxJava io scheduler and delivers a ResponseHolder on the Android
 * main thread. There, an HTTP success goes to parseResponse, which checks the JSON "code" and
 * calls onSuccess or onFailure, and any other outcome goes to handleFailure. Callbacks for sent
 * requests therefore run on the main thread after the public method has returned, while
 * payload-building failures are reported at once on the caller's thread.
 */
package com.dorvania.yicamera.mihome;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.dorvania.yicamera.alert.Alert;
import com.loopj.android.http.RequestParams;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MiHomeRemoteApi
{
    /**
     * Api paths are appended to this directly, so each path passed to sendRequest begins with a
     * slash.
     */
    public static final String BASE_URL = "https://openapp.io.mi.com/openapp";
    private String LOG_TAG = "mihome-sdk";

    private Context context;
    private String clientId;
    /**
     * Sent with every request, in the query string for GET and in the form body for POST.
     */
    private String accessToken;
    String userId;
    String userToken;
    /**
     * One client shared by every request made through this instance.
     */
    OkHttpClient httpClient;

    public MiHomeRemoteApi(Context context, String clientId, String accessToken)
    {
        this.context = context;
        this.clientId = clientId;
        this.accessToken = accessToken;
        this.httpClient = new OkHttpClient();
    }

    public void setCredentials(String id, String token)
    {
        this.userId = id;
        this.userToken = token;
    }

    /**
     * Turns a 2xx body into a callback. The body must be a JSON object whose "code" is 0 for
     * success, and whose "result" (object, array or string) is handed to the parser as text.
     * Example: {"code":0,"result":{"bindkey":"k1"}} gives the parser {"bindkey":"k1"}, while
     * {"code":-5,"result":"denied"} calls onFailure(-5, "denied").
     */
    private <T> void parseResponse(int httpCode, byte[] response, ResponseParser<T> parser, final Callback2<T> responseHandler)
    {
        // A null body becomes an empty string, which fails JSON parsing below and ends as -1001.
        String res = response == null ? "" : new String(response);
        Log.d(LOG_TAG, "status:" + httpCode);
        try {
            JSONObject res_json = new JSONObject(res);
            // optInt gives 0 when "code" is missing, so a body without it is treated as a success.
            int code = res_json.optInt("code");
            Object result = res_json.opt("result");
            if (code != 0)
            {
                if (responseHandler != null)
                    if (result != null)
                        responseHandler.onFailure(code, result.toString());
                    else
                        responseHandler.onFailure(code, null);
            }
            else
            {
                if (responseHandler != null)
                    responseHandler.onSuccess(parser == null || result == null ? null : parser.parse(result.toString()));
            }
        } catch (JSONException e) {
            // Reached both for a body that is not JSON and for a JSONException thrown by the
            // parser itself, so a result of the wrong shape is reported as -1001 rather than
            // crashing.
            if (responseHandler != null)
                responseHandler.onFailure(-1001, null);
        }
    }

    /**
     * Reports a non-2xx status or a failed call. The body text and exception message are only
     * logged; the callback receives just the code (the HTTP status, or -1 when no response
     * arrived) and a null message.
     */
    private <T> void handleFailure(int httpResultCode, byte[] httpResponse, Throwable throwable, final Callback2<T> responseHandler)
    {
        String mError = "";

        if (httpResponse != null)
            mError = "failure:" + new String(httpResponse);
        if (throwable != null)
            mError += ", exception:" + throwable.getMessage();

        Log.d(LOG_TAG, "error:" + mError);

        if (responseHandler != null)
            responseHandler.onFailure(httpResultCode, null);
    }

    /**
     * Gets the string form of the server's "result"; throwing JSONException makes parseResponse
     * report -1001.
     */
    interface ResponseParser<T> {
        T parse(String response) throws JSONException;
    }

    /**
     * GET sends every parameter in the query string, while POST sends them as a url-encoded form
     * body.
     */
    enum HttpMethod
    {
        GET,
        POST
    }

    /**
     * Builds the HTTP request for one api call and runs it off the main thread. data is the JSON
     * payload as text and may be null, in which case no "data" parameter is sent at all.
     */
    private <T> void sendRequest(String api, HttpMethod method, String data, final ResponseParser<T> parser, final Callback2<T> resHandler)
    {
        final String url = BASE_URL + api;

        // only used for logging, so the access token is left out
        RequestParams params = new RequestParams();
        params.put("clientId", clientId);
        if(data != null)
        {
            params.put("data", data);
        }

        final Request request;

        if (method == HttpMethod.GET)
        {
            Log.d(LOG_TAG, url + " GET " + params.toString());
            // Each value is url-encoded because it goes into the query string. Example: clientId
            // "42" and data {"did":"7"} give
            // clientId=42&accessToken=...&data=%7B%22did%22%3A%227%22%7D.
            StringBuilder apiParams = new StringBuilder();
            try {
                apiParams.append(String.format("%s=%s", "clientId", URLEncoder.encode(clientId, "utf-8")));
                apiParams.append(String.format("&%s=%s", "accessToken", URLEncoder.encode(accessToken, "utf-8")));
                if(data != null)
                {
                    apiParams.append(String.format("&%s=%s", "data", URLEncoder.encode(data, "utf-8")));
                }
            } catch (Exception e) {}

            // The path and query are joined with "?", so data travels inside the URL for GET calls
            // such as getBindKey and getYunyiPassword.
            request = new Request.Builder()
                    .url(url + "?" + apiParams.toString())
                    .get()
                    .build();
        }
        else
        {
            Log.d(LOG_TAG, url + " POST " + params.toString());

            // FormBody encodes the fields itself, so no manual encoding is needed on this branch.
            FormBody.Builder builder = new FormBody.Builder();
            builder.add("clientId", clientId);
            builder.add("accessToken", accessToken);
            if(data != null)
            {
                builder.add("data", data);
            }
            request = new Request.Builder()
                    .url(url)
                    .post(builder.build())
                    .build();
        }


        // The request is wrapped in an Observable so that the blocking execute runs on the io
        // scheduler and the result is observed on the main thread, where callers can touch UI.
        Observable.just(request)
                .map(new Function<Request, ResponseHolder>() {
                    @Override
                    public ResponseHolder apply(Request request) {
                        try {
                            // execute blocks until the response arrives, which is why this map
                            // runs under subscribeOn(Schedulers.io()).
                            Response response = httpClient.newCall(request).execute();
                            // The body bytes are read here, on the io thread, for both outcomes; a
                            // non-2xx body goes on to handleFailure, where it is only logged.
                            if(response.isSuccessful())
                                return new ResponseHolder(MiHomeRemoteApi.this, true, response.code(), response.body().bytes(), parser, resHandler);
                            else
                                return new ResponseHolder(MiHomeRemoteApi.this, false, response.code(), response.body().bytes(), parser, resHandler);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Reached after any exception from the call or from reading the body; the
                        // code -1 with a null body marks that no usable response exists.
                        return new ResponseHolder(MiHomeRemoteApi.this, false, -1, null, parser, resHandler);

                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseHolder>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ResponseHolder responseHolder) {
                        // success is true only for a 2xx status; the JSON "code" inside the body
                        // is checked later by parseResponse.
                        if(responseHolder.success)
                            parseResponse(responseHolder.code, responseHolder.body, responseHolder.parser, responseHolder.callback);
                        else
                            handleFailure(responseHolder.code, responseHolder.body, null, responseHolder.callback);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Covers errors raised in the stream itself, as opposed to HTTP failures,
                        // which arrive through onNext with success false.
                        handleFailure(-1, null, e, resHandler);
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    /**
     * Asks the server to upgrade a device; the model argument is sent under the "pid" key, and the
     * raw result text is passed through unchanged.
     */
    public void upgradeDevice(String did, String model, final Callback2<String> resHandler) {
        JSONObject data = new JSONObject();
        try {
            data.put("did", did);
            data.put("pid", model);
        } catch (Exception e) {
        }

        RequestParams params = new RequestParams();
        params.put("data", data.toString());
        sendRequest("/home/devupgrade", HttpMethod.POST, data.toString(), new ResponseParser<String>() {
            @Override
            public String parse(String response) throws JSONException {
                return response;
            }
        }, resHandler);
    }


    /**
     * Queries firmware state for a device and copies the result fields into a MiHomeDeviceUpdate.
     */
    public void checkFirmwareVersion(String model, String did, String pid, final Callback2<MiHomeDeviceUpdate> resHandler) {
        JSONObject data = new JSONObject();
        try {
            data.put("model", model);
            data.put("did", did);
            data.put("pid", pid);
        } catch (Exception e) {
        }

        RequestParams params = new RequestParams();
        params.put("data", data.toString());
        sendRequest("/home/checkversion", HttpMethod.POST, data.toString(), new ResponseParser<MiHomeDeviceUpdate>() {

            @Override
            public MiHomeDeviceUpdate parse(String response) throws JSONException {
                MiHomeDeviceUpdate result = new MiHomeDeviceUpdate();
                JSONObject json = new JSONObject(response);

                boolean updating = json.optBoolean("updating");
                if(updating)
                    result.isUpdating = false;
                else
                    result.isUpdating = !json.optBoolean("isLatest");

                // The opt* getters give "" for missing strings, 0 for missing numbers and false
                // for missing booleans, so an absent field never fails the parse.
                result.curr = json.optString("curr");
                result.latest = json.optString("latest");
                result.description = json.optString("description");
                result.force = json.optInt("force");
                result.updating = json.optBoolean("updating");
                result.ota_progress = json.optInt("ota_progress");
                result.ota_status = json.optString("ota_status");
                result.ota_failed_code = json.optInt("ota_failed_code");
                result.ota_failed_reason = json.optString("ota_failed_reason");

                return result;
            }
        }, resHandler);
    }

    /**
     * Verifies a pin for a device; the callback receives the server's "ret" value.
     */
    public void checkPinCode(String did, String pin, final Callback2<Integer> resHandler) {
        JSONObject data = new JSONObject();
        try {
            data.put("did", did);
            data.put("pincode", pin);

        } catch (JSONException e) {
            resHandler.onFailure(-32700, null);
            return;
        }

        RequestParams params = new RequestParams();
        params.put("data", data.toString());
        sendRequest("/pincode/check", HttpMethod.POST, data.toString(), new ResponseParser<Integer>() {


            @Override
            public Integer parse(String response) throws JSONException {
                // Stays 0 when the result text is empty or has no "ret", so 0 also covers a result
                // that carries no answer.
                int pinCode = 0;
                if (!TextUtils.isEmpty(response)) {
                    JSONObject json = new JSONObject(response);
                    pinCode = json.optInt("ret");
                }
                return pinCode;
            }
        }, resHandler);
    }

    /**
     * Changes a device pin; the old pin is sent alongside the new one, and the callback gets the
     * server's "ret" (0 when absent).
     */
    public void setPinCode(String did, String pin, String oldPin, final Callback2<Integer> resHandler) {
        JSONObject data = new JSONObject();
        try {
            data.put("did", did);
            data.put("pincode", pin);
            data.put("oldpincode", oldPin);

        } catch (JSONException e) {
            resHandler.onFailure(-32700, null);
            return;
        }

        RequestParams params = new RequestParams();
        params.put("data", data.toString());
        sendRequest("/pincode/set", HttpMethod.POST, data.toString(), new ResponseParser<Integer>() {


            @Override
            public Integer parse(String response) throws JSONException {
                int ret = 0;
                if (!TextUtils.isEmpty(response)) {
                    JSONObject json = new JSONObject(response);
                    ret = json.optInt("ret");
                }
                return ret;
            }
        }, resHandler);
    }

    /**
     * Fetches a password for the device over GET, so the payload travels in the URL; the callback
     * gets "" when the result has no "password".
     */
    public void getYunyiPassword(String did, String pincode, final Callback2<String> resHandler) {

        JSONObject data = new JSONObject();
        try {
            data.put("did", did);
            // The pincode key is omitted for a null or empty pin, while pinCheck is sent as true
            // either way.
            if (pincode != null && !pincode.equals(""))
                data.put("pincode", pincode);
            data.put("pinCheck", true);
        } catch (JSONException e) {
            resHandler.onFailure(-32700, null);
            return;
        }

        RequestParams params = new RequestParams();
        params.put("data", data.toString());

        sendRequest("/device/yunyi", HttpMethod.GET, data.toString(), new ResponseParser<String>() {
            @Override
            public String parse(String response) throws JSONException {
                String password = "";
                JSONObject json = new JSONObject(response);
                password = json.optString("password");
                return password;
            }
        }, resHandler);
    }

    /**
     * Sends an RPC to one device; the did goes into the path and only method and params go into
     * the payload. The result text is returned unparsed.
     */
    public void callDeviceRpc(String did, final String methodName, JSONArray params, final Callback2<String> resHandler) {
        JSONObject data = new JSONObject();
        try {
            data.put("method", methodName);
            data.put("params", params);
        } catch (Exception e) {
        }

        RequestParams params1 = new RequestParams();
        params1.put("data", data.toString());
        sendRequest("/device/rpc/" + did, HttpMethod.POST, data.toString(), new ResponseParser<String>() {

            @Override
            public String parse(String response) throws JSONException {

                return response;
            }
        }, resHandler);
    }

    /**
     * Checks a bind key and hands the result back as a JSONObject; a result that is not an object
     * fails with -1001.
     */
    public void checkBindKey(String bindKey, final Callback2<JSONObject> resHandler) {
        JSONObject data = new JSONObject();
        try {
            data.put("bindkey", bindKey);
        } catch (Exception e) {
        }

        RequestParams params = new RequestParams();
        params.put("data", data.toString());
        sendRequest("/user/check_bindkey", HttpMethod.POST, data.toString(), new ResponseParser<JSONObject>() {

            @Override
            public JSONObject parse(String response) throws JSONException {

                return new JSONObject(response);
            }
        }, resHandler);
    }

    /**
     * Needs no payload, so the GET query carries only clientId and accessToken; optString yields
     * "" when "bindkey" is absent.
     */
    public void getBindKey(final Callback2<String> resHandler) {
        RequestParams params = new RequestParams();
        sendRequest("/user/get_bindkey", HttpMethod.GET, null, new ResponseParser<String>() {

            @Override
            public String parse(String response) throws JSONException {
                JSONObject json = new JSONObject(response);
                return json.optString("bindkey");
            }
        }, resHandler);
    }

    /**
     * Unbinds a device by did and passes the raw result text back unchanged.
     */
    public void unbindDevice(String did, final Callback2<String> resHandler) {
        JSONObject data = new JSONObject();
        try {
            data.put("did", did);
        } catch (Exception e) {
        }

        RequestParams params = new RequestParams();
        params.put("data", data.toString());
        sendRequest("/device/unbind", HttpMethod.POST, data.toString(), new ResponseParser<String>() {

            @Override
            public String parse(String response) throws JSONException {
                return response;
            }
        }, resHandler);
    }

    /**
     * Binds a device; token and verify_code are added only when non-empty, so a call may send just
     * the did.
     */
    public void bindDevice(String did, String code, String devToken, final Callback2<String> resHandler) {
        JSONObject data = new JSONObject();
        try {
            data.put("did", did);
            if(!TextUtils.isEmpty(devToken))
                data.put("token", devToken);
            if(!TextUtils.isEmpty(code))
                data.put("verify_code", code);
        } catch (Exception e) {
        }

        RequestParams params = new RequestParams();
        params.put("data", data.toString());

        sendRequest("/device/bind", HttpMethod.POST, data.toString(), new ResponseParser<String>() {

            @Override
            public String parse(String response) throws JSONException {
                return response;
            }
        }, resHandler);
    }

    /**
     * Requests event records for a time range and turns each entry into an Alert carrying its
     * media URLs and event details.
     */
    public void getAlerts(String _id, String alertType, final String timezone, long startTimestamp, long endTimestamp, final int MAX_ALERTS_SINGLE_REQUEST, final Callback2<List<Alert>> resHandler) {
        JSONObject params1 = new JSONObject();

        try {
            params1.put("model", _id);
            params1.put("time_start", startTimestamp);
            params1.put("time_end", endTimestamp);
            params1.put("type", alertType);
            params1.put("key", timezone);
            // A limit of 0 or less sends no "limit" key, leaving the count to the server.
            if (MAX_ALERTS_SINGLE_REQUEST > 0)
                params1.put("limit", MAX_ALERTS_SINGLE_REQUEST);
        } catch (JSONException e) {
            resHandler.onFailure(-32700, null);
            return;
        }

        RequestParams params = new RequestParams();
        params.put("data", params1.toString());

        sendRequest("/user/get_user_device_data", HttpMethod.POST, params1.toString(), new ResponseParser<List<Alert>>() {

            @Override
            public List<Alert> parse(String response) throws JSONException {
                List<Alert> result = new ArrayList<Alert>();
                // The result must be a JSON array of entries; any other shape ends as -1001.
                JSONArray list = new JSONArray(response);

                for (int i = 0; i < list.length(); i++) {
                    JSONObject item = list.optJSONObject(i);
                    Alert alert = new Alert();
                    alert.setMDid(item.optString("uid"));
                    alert.setMTime(item.optLong("time"));
                    alert.setDeviceId(item.optString("did"));
                    alert.setType(item.optInt("type"));

                    // Each key of "urls" names one media file, and its file extension decides
                    // whether it is the video or the image.
                    JSONObject urls = item.optJSONObject("urls");
                    if (urls != null) {
                        Iterator<?> itKeys = urls.keys();
                        while (itKeys.hasNext()) {
                            String key = (String) itKeys.next();
                            JSONObject value = urls.optJSONObject(key);

                            if (key.endsWith(".mp4")) { // video
                                alert.setVideoUrl(value.optString("get_url"));
                                // Both media branches write the out time, so when an entry has a
                                // video and an image, the one iterated last sets it.
                                alert.setOutTime(value.optLong("out_time"));
                            } else if (key.endsWith(".jpg") || key.endsWith(".png")) {
                                alert.setImageUrl(value.optString("get_url"));
                                alert.setOutTime(value.optLong("out_time"));
                            }
                        }
                    }

                    // "value" holds a JSON array encoded as text; if it is missing or not an array
                    // this throws, and the whole request fails with -1001.
                    JSONArray value = new JSONArray(item.optString("value"));
                    // Both branches read value the same way and differ only in the status they
                    // set.
                    if (!TextUtils.isEmpty(alert.getIpAddress())) {
                        alert.setStatus(Alert.AlertStatus.getVideoStatus());

                        // Index 2 becomes the event value and index 3 the detail, but only when
                        // the array has at least five items; a three-item array leaves both unset.
                        if (value.length() >= 5) {
                            alert.setEventValue(value.getString(2));
                            alert.setEventDetail(value.getString(3));
                        }

                    } else {
                        alert.setStatus(Alert.AlertStatus.getImageStatus());

                        if (value.length() >= 5) {
                            alert.setEventValue(value.getString(2));
                            alert.setEventDetail(value.getString(3));
                        }
                    }

                    result.add(alert);
                }

                return result;
            }
        }, resHandler);
    }

    /**
     * Saves a scene; setting and authed are sent only when present, and the callback gets the
     * "us_id" the server returns.
     */
    public void editScene(Scene scene, final Callback2<String> resHandler) {
        JSONObject postBody = new JSONObject();
        try {
            postBody.put("us_id", scene.mUsId);
            postBody.put("identify", scene.mIdentify);
            postBody.put("name", scene.mName);
            postBody.put("st_id", scene.mStId);
            if (scene.mSetting != null)
                postBody.put("setting", scene.mSetting);
            if (scene.mAuthed != null)
                postBody.put("authed", scene.mAuthed);

        } catch (Exception e) {
        }

        RequestParams params = new RequestParams();
        params.put("data", postBody.toString());

        sendRequest("/scene/edit", HttpMethod.POST, postBody.toString(), new ResponseParser<String>() {
            @Override
            public String parse(String response) throws JSONException {
                JSONObject ret = new JSONObject(response);
                return ret.optString("us_id");
            }
        }, resHandler);
    }

    /**
     * Lists the user's devices, optionally filtered by product ids, with known local dids and the
     * current network attached.
     */
    public void listDevices(int[] pids, String[] local_dids, String currSsid, String currBssid, final Callback2<List<DeviceInfo2>> resHandler) {
        JSONObject postBody = new JSONObject();
        try {
            if (pids != null) {
                JSONArray jsonPids = new JSONArray();
                for (int i : pids) {
                    jsonPids.put(i);
                }
                postBody.put("pid", jsonPids);
            }

            if (local_dids != null){
                JSONArray jsonLocal_dids = new JSONArray();
                for (String i : local_dids) {
                    jsonLocal_dids.put(i);
                }
                postBody.put("localDidList", jsonLocal_dids);
            }
            // ssid and bssid are sent only as a pair; the bssid is upper-cased first, so
            // "aa:bb:cc" is sent as "AA:BB:CC".
            if (!TextUtils.isEmpty(currSsid) && !TextUtils.isEmpty(currBssid)){
                postBody.put("ssid", currSsid);
                postBody.put("bssid", currBssid.toUpperCase());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        RequestParams params = new RequestParams();
        params.put("data", postBody.toString());

        sendRequest("/user/device_list", HttpMethod.POST, postBody.toString(), new ResponseParser<List<DeviceInfo2>>() {
            @Override
            public List<DeviceInfo2> parse(String response) throws JSONException {
                List<DeviceInfo2> ret = new ArrayList<DeviceInfo2>();
                JSONObject json = new JSONObject(response);
                // A result without "list" (no devices) gives an empty list. Entries that
                // DeviceUtil cannot parse (null) are skipped.
                JSONArray list = json.optJSONArray("list");
                int count = list != null ? list.length() : 0;
                for (int i = 0; i < count; i++) {
                    DeviceInfo2 deviceInfo = DeviceUtil.parseDeviceInfo((JSONObject) list.get(i));
                    if (deviceInfo != null)
                        ret.add(deviceInfo);
                }

                return ret;
            }
        }, resHandler);
    }

    /**
     * Lists new devices seen on the given network; it uses GET, so ssid and bssid go into the URL
     * as part of the data parameter.
     */
    public void listNewDevices(String ssid, String bssid, final Callback2<List<DeviceInfo2>> resHandler) {
        JSONObject postBody = new JSONObject();
        try {
            postBody.put("ssid", ssid);
            postBody.put("bssid", bssid);

        } catch (Exception e) {
        }

        RequestParams params = new RequestParams();
        params.put("data", postBody.toString());

        sendRequest("/user/device_new", HttpMethod.GET, postBody.toString(), new ResponseParser<List<DeviceInfo2>>() {
            @Override
            public List<DeviceInfo2> parse(String response) throws JSONException {
                List<DeviceInfo2> ret = new ArrayList<DeviceInfo2>();
                JSONObject json = new JSONObject(response);
                JSONArray list = json.optJSONArray("list");
                // A result without "list" yields an empty list; entries the parser returns null
                // for are dropped.
                int count = list != null ? list.length() : 0;
                for (int i = 0; i < count; i++) {
                    DeviceInfo2 deviceInfo = DeviceUtil.parseDeviceInfo((JSONObject) list.get(i));
                    if (deviceInfo != null)
                        ret.add(deviceInfo);
                }

                return ret;
            }
        }, resHandler);
    }

    /**
     * Renames a device; the fields are nested under "param" alongside "type":"modDevice", so
     * device must have its did, token, model and productId filled in.
     */
    public void modifyDeviceName(DeviceInfo2 device, String name, final Callback2<String> resHandler) {
        JSONObject postBody = new JSONObject();
        try {
            JSONObject param = new JSONObject();
            param.put("did", device.did);
            param.put("token", device.token);
            param.put("name", name);
            param.put("model", device.model);
            param.put("pid", device.productId);
            postBody.put("param", param);
            postBody.put("type", "modDevice");
        } catch (JSONException e) {
            if (resHandler != null)
                resHandler.onFailure(-32700, null);
            return;
        }

        RequestParams params = new RequestParams();
        params.put("data", postBody.toString());

        sendRequest("/device/mdata", HttpMethod.POST, postBody.toString(), new ResponseParser<String>() {
            @Override
            public String parse(String response) throws JSONException {
                return response;
            }
        }, resHandler);
    }

    /**
     * Lists scenes for a device; a name filter is added only when sceneName is non-empty.
     */
    public void listScenes(String did, String st_id, String identify, String sceneName, final Callback2<List<Scene>> resHandler) {
        JSONObject postBody = new JSONObject();
        try {
            postBody.put("st_id", st_id);
            postBody.put("did", did);
            postBody.put("identify", identify);
            if (!TextUtils.isEmpty(sceneName))
                postBody.put("name", sceneName);
        } catch (Exception e) {
        }

        RequestParams params = new RequestParams();
        params.put("data", postBody.toString());

        sendRequest("/scene/list", HttpMethod.POST, postBody.toString(), new ResponseParser<List<Scene>>() {

            @Override
            public List<Scene> parse(String response) throws JSONException {
                JSONObject res = new JSONObject(response);
                List<Scene> ret = new ArrayList<Scene>();

                // The result is an object keyed by scene, so each top-level key yields one Scene
                // and the list follows the object's key order.
                Iterator<String> itKeys = res.keys();
                while (itKeys.hasNext()) {
                    String key = itKeys.next();
                    JSONObject scene_json = res.optJSONObject(key);

                    Scene scene = new Scene();
                    scene.mUsId = scene_json.optString("us_id");
                    scene.mHomeId = scene_json.optString("home_id");
                    scene.mUid = scene_json.optString("uid");
                    scene.mStId = scene_json.optString("st_id");
                    scene.mName = scene_json.optString("name");
                    scene.mIdentify = scene_json.optString("identify");
                    // setting arrives as JSON text; when it is missing, optString gives "" and the
                    // constructor throws, so the whole call fails with -1001.
                    scene.mSetting = new SettingJSONObject(scene_json.optString("setting"));
                    scene.mAuthed = new AuthedJSONArray(scene_json.optString("authed"));

                    ret.add(scene);
                }


                return ret;
            }
        }, resHandler);

    }

    /**
     * Deletes a batch of alerts in one request, sending a did, type and time for each of them.
     */
    public void deleteAlerts(List<Alert> alerts, final Callback2<Void> resHandler) {
        // A null or empty list fails at once with Integer.MIN_VALUE, before any request is sent.
        if(alerts == null || alerts.size() == 0)
        {
            resHandler.onFailure(Integer.MIN_VALUE, null);
            return;
        }

        JSONArray params = new JSONArray();
        try {
            Alert item;
            for (int i = 0; i < alerts.size(); i++) {
                item = alerts.get(i);
                JSONObject params1 = new JSONObject();
                params1.put("did", item.getTimezone());
                params1.put("type", item.getType());
                params1.put("time", item.getStartTimestamp());
                params.put(params1);
            }
        } catch (JSONException e) {
            resHandler.onFailure(-32700, null);
            return;
        }

        RequestParams params1 = new RequestParams();
        params1.put("data", params.toString());

        // No parser is given, so on success the callback receives null.
        sendRequest("/user/del_user_device_data_batch", HttpMethod.POST, params.toString(), null, resHandler);

    }
}
